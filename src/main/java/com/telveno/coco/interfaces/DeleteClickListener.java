package com.telveno.coco.interfaces;

/**
 * Told which row's delete button was pressed; index is the row position in the adapter.
 */
public interface DeleteClickListener {
    /**
     * index counts from 0, as adapter positions do.
     */
    void onClickDelete(int index);
}

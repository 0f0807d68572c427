package com.telveno.coco.interfaces;

/**
 * Marks the screen that follows an emergency (ECT) call; the application only keeps it.
 */
public interface EctCallListener {
}

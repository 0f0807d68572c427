package com.telveno.coco.interfaces;

import com.telveno.coco.view.FeedItemView;

/**
 * Told when the reply button of a feed card is pressed, with the card itself.
 */
public interface ReplyClickListener {
    /**
     * The capital R is part of the name; implementations must match it to override.
     */
    void Reply(FeedItemView itemView);
}

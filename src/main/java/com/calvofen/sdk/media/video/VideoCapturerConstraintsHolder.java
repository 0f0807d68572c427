/*
 * Mutable holder of a capture frame rate, width and height; the no-argument constructor leaves all
 * three at zero.
 */
package com.calvofen.sdk.media.video;

import android.support.annotation.NonNull;

public class VideoCapturerConstraintsHolder
{
    public int frameRate;
    public int width;
    public int height;

    public VideoCapturerConstraintsHolder()
    {

    }

    public VideoCapturerConstraintsHolder(int width, int height, int frameRate)
    {
        this();
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /**
     * Overwrites all three fields of this holder from origin and returns this same instance, not a
     * copy; a null origin throws NullPointerException.
     */
    public @NonNull VideoCapturerConstraintsHolder from(VideoCapturerConstraintsHolder origin)
    {
        this.frameRate = origin.frameRate;
        this.width = origin.width;
        this.height = origin.height;
        return this;
    }
}

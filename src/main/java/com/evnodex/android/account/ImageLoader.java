/*
 * Starts obtaining an image and reports the outcome to the given callback.
 */
package com.evnodex.android.account;

public interface ImageLoader {

    public void loadImage(ImageLoaderCallback loaderCallback);
    
}

/*
 * Receives an image request's outcome: the uploaded image's id, or a failure message.
 */
package com.evnodex.android.account;

public interface ImageLoaderCallback {

    public void onImageLoaded(String uuid);

    public void onImageFailed(String message);
    
}

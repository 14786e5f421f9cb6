/*
 * Shows an image gallery. The inherited resume fetch loads an ImageGallery for the asset path.
 * setObject logs its title and replaces the screen with an ImageGalleryView built from it and the
 * base style.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.ImageGallery;
import com.evnodex.android.account.view.ImageGalleryView;

public class ImageGalleryActivity extends AssetActivity<ImageGallery> {

	private static final String TAG = "ImageGalleryActivity";

	public ImageGalleryActivity() {
		super(ImageGallery.class);
	}

	@Override
	public void setObject(ImageGallery object) {
		Log.i(TAG, "Loaded gallery: " + object.getTitle());
		ImageGalleryView imageGalleryView = new ImageGalleryView(this, this.getAssetService(), this.getBaseStyle(), object);
		this.setContentView(imageGalleryView);
	}

}

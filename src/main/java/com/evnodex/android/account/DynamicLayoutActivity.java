/*
 * Shows a dynamic layout fetched for the asset, and acts as the layout view's image loader.
 * loadImage creates a temporary JPEG file in the public pictures "chat" album, records its URI and
 * starts the camera with that file as output. onActivityResult reads the file and uploads it.
 * ImageHandler then reports the returned id or a failure to the callback that loadImage saved. The
 * loadingImage flag ties this camera round trip to setObject.
 */
package com.evnodex.android.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.pelmerix.models.DynamicLayout;
import com.evnodex.android.account.view.DynamicLayoutView;
import com.evnodex.android.account.ws.AccountServiceError;
import com.evnodex.android.account.ws.PostHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DynamicLayoutActivity extends AssetActivity<DynamicLayout> implements ImageLoader {

	private static final String TAG = "DynamicLayoutActivity";
	/**
	 * True from the moment the camera is launched until the next setObject call.
	 */
	private boolean loadingImage;

	public DynamicLayoutActivity() {
		super(DynamicLayout.class);
		this.loadingImage = false;
	}

	@Override
	public void setObject(DynamicLayout dynamicLayout) {
		// Returning from the camera resumes the activity, and the inherited onResume fetches the
		// layout again. This branch drops that one result, so the view already on screen stays in
		// place while its image upload is pending.
		if(this.isLoadingImage()) {
			this.setLoadingImage(false);
		} else {
			Log.i(TAG, "Loaded dynamicLayout: " + dynamicLayout.getTitle());
			DynamicLayoutView dynamicLayoutView = new DynamicLayoutView(this, this.getAssetService(), this.getBaseStyle(),
					dynamicLayout);
			dynamicLayoutView.setImageLoader(this);
			this.setContentView(dynamicLayoutView);
		}
	}
	

    /**
     * Reads the whole file into memory. Example: a 3,000,000,000-byte file casts to a negative int
     * that differs from the long length, so the method throws instead of allocating. The file is
     * closed whether or not the read succeeds.
     */
    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }
	
    /**
     * Reads the photo the camera wrote to imageUri and posts its bytes to /images. A read error
     * reports through the same callback as a failed upload, and a cancelled camera sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancelled camera, reports a failure to the waiting
        // callback and skips the upload.
        if (resultCode != RESULT_OK) {
            this.getImageLoaderCallback().onImageFailed("No photo was taken.");
            return;
        }

        File image = new File(this.getImageUri().getPath());
        try {
            byte[] imageData = readFile(image);
            // Posts the raw JPEG bytes to /images and expects a String back.
            this.getAssetService().getAccountService().post(imageData, "/images", "image/jpeg", String.class, new ImageHandler());
        } catch (IOException e) {
            this.getImageLoaderCallback().onImageFailed("Upload Failed.  Please Try Again.");
        }

    }

    /**
     * Maps the upload outcome onto the stored callback. Success passes the returned string on as
     * the image uuid, and all four failure kinds give the same retry message.
     */
    public class ImageHandler implements PostHandler<String> {
        public void success(String resourcePath, String uuid) {
            DynamicLayoutActivity.this.getImageLoaderCallback().onImageLoaded(uuid);
        }

        public void networkFailure(String resourcePath) {
            DynamicLayoutActivity.this.getImageLoaderCallback().onImageFailed("Upload Failed.  Please Try Again.");
        }

        public void localFailure(String resourcePath) {
            DynamicLayoutActivity.this.getImageLoaderCallback().onImageFailed("Upload Failed.  Please Try Again.");
            
        }

        public void serverFailure(String resourcePath, int status, AccountServiceError error) {
            DynamicLayoutActivity.this.getImageLoaderCallback().onImageFailed("Upload Failed.  Please Try Again.");
        }

        public void userFailure(String resourcePath, int status) {
            DynamicLayoutActivity.this.getImageLoaderCallback().onImageFailed("Upload Failed.  Please Try Again.");
            
        }
    }

    private ImageLoaderCallback imageLoaderCallback;
    private static final String CHAT_ALBUM = "chat";
    private Uri imageUri;

    public void loadImage(final ImageLoaderCallback loaderCallback) {
        // Create the storage directory for images
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CHAT_ALBUM);
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                loaderCallback.onImageFailed("Could not create image directory: " + storageDir.getAbsolutePath());
                return;
            }
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The timestamp has one-second resolution. createTempFile adds a unique part between this
        // prefix and ".jpg", so two photos taken in the same second still get different files.
        String imageFileName = "image" + timeStamp + "_";

        // create Intent to take a picture and return control to the calling application
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        try {
            File image = File.createTempFile(imageFileName, ".jpg", storageDir);
            // Continue only if the File was successfully created
            this.setImageUri(Uri.fromFile(image));
            // The camera writes its photo to this URI, and onActivityResult later reads the same
            // path back from imageUri.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.getImageUri());
        } catch (IOException ex) {
            loaderCallback.onImageFailed("Internal Error: " + ex.getLocalizedMessage());
            return;
        }

        // start the image capture Intent
        this.setLoadingImage(true);
        this.startActivityForResult(takePictureIntent, 0);
        // Storing the callback after launch still works, because onActivityResult, the method that
        // reads it, runs only later.
        this.setImageLoaderCallback(loaderCallback);

    }

    public ImageLoaderCallback getImageLoaderCallback() {
        return imageLoaderCallback;
    }

    public void setImageLoaderCallback(ImageLoaderCallback imageLoaderCallback) {
        this.imageLoaderCallback = imageLoaderCallback;
    }

    public boolean isLoadingImage() {
        return loadingImage;
    }

    public void setLoadingImage(boolean loadingImage) {
        this.loadingImage = loadingImage;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

}

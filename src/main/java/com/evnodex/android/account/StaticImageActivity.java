/*
 * Shows an Image asset at its natural size inside nested vertical and horizontal scroll views.
 * setObject builds the view tree, stores the ImageView and requests the image bytes;
 * GetImageHandler decodes them into a Bitmap and sets it on the stored view when they arrive.
 */
package com.evnodex.android.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.pelmerix.models.Image;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

public class StaticImageActivity extends AssetActivity<Image> {
    
    private ImageView imageView;
    
    public StaticImageActivity() {
        super(Image.class);
    }

    @Override
    public void setObject(Image object) {
        ScrollView vert = new ScrollView(this);
        ImageView image = new ImageView(this);
        // Wrap-content bounds with CENTER scaling leave the bitmap unscaled, and the two scroll
        // views let the user pan across an image larger than the screen.
        image.setAdjustViewBounds(true);
        image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        image.setScaleType(ImageView.ScaleType.CENTER);
        // Kept in a field because the handler runs later and has no other reference to this view.
        setImageView(image);
        getAssetService().get(object.getImage(), byte[].class, new GetImageHandler());
        HorizontalScrollView horiz = new HorizontalScrollView(this);
        horiz.addView(image);
        vert.addView(horiz);
        setContentView(vert);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
    
    /*** Inner Classes ***/
    
    private class GetImageHandler extends BasicFailureHandler implements GetHandler<byte[]> {
        public void success(String resourcePath, byte[] result) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0 , result.length);
            getImageView().setImageBitmap(bitmap);
        }
    }
}

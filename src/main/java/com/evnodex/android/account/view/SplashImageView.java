/*
 * Lays a splash image over a main view and fades it away once the image has loaded. The
 * constructor adds the main view first and the splash image view second, so the image draws on
 * top. The image bytes are requested from the asset service, and the nested handler sets the
 * bitmap and then attaches a fade-out animation whose end removes the image view. Without a splash
 * image only the main view is added.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnodex.android.account.R;
import com.evnodex.android.account.ws.AssetService;

public class SplashImageView extends RelativeLayout {

    public static final String TAG = "SplashImageView";

    /**
     * Milliseconds: the fade starts one second after it begins running and lasts half a second.
     */
    private static final long FADE_OUT_DELAY = 1000;
    private static final long FADE_OUT_SPEED = 500;

    private AssetService assetService;

    private ImageView imageView;


    /**
     * Leaves the asset service and image view unset.
     */
    public SplashImageView(Context context) {
        super(context);
    }

    public SplashImageView(Context context, AssetService assetService, String splashImage, View mainView) {
        super(context);
        setAssetService(assetService);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        if (splashImage != null) {

            // Black background covers the main view until the splash image is loaded.
            final ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setImageResource(R.drawable.dot);
            getAssetService().get(splashImage, byte[].class, new ImageHandler(imageView));

            setImageView(imageView);
            addView(mainView, layoutParams);
            // Added after the main view so it covers it; both fill the parent.
            addView(imageView, layoutParams);
        }
        else {
            addView(mainView, layoutParams);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public AssetService getAssetService() {
        return assetService;
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }


    public class ImageHandler extends TableView.ImageHandler {

        public ImageHandler(ImageView imageView) {
            // No target height, so the base handler sets the bitmap without scaling.
            super(imageView, null);
        }

        @Override
        public void success(String resourcePath, byte[] result) {
            // The base class decodes the bytes and shows the bitmap before the fade is set up.
            super.success(resourcePath, result);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "Splash animation done.");
                    // Hiding and then removing the splash view leaves only the main view in this
                    // layout.
                    getImageView().setVisibility(GONE);
                    removeView(getImageView());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            alphaAnimation.setDuration(FADE_OUT_SPEED);
            alphaAnimation.setStartOffset(FADE_OUT_DELAY);
            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // With the start offset and duration above, the splash stays opaque for one second
            // after the animation begins and is gone half a second later.
            getImageView().setAnimation(alphaAnimation);
        }
    }
}

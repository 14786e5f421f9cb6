/*
 * onMeasure alone sets the size; without a drawable of known width, the usual ImageView measuring
 * applies.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A header image: as wide as it is allowed, its height following the picture's aspect ratio.
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // heightMeasureSpec is ignored here. Width 1080 with a 400 by 300 picture gives
        // 1080*300/400 = 810, and integer division rounds any remainder down.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}

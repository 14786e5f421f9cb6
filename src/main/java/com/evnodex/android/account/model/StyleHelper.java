/*
 * Applies server-described text styles to Android TextViews and turns model colors into packed
 * Android ARGB ints. configureTextView sets the typeface, color, size and gravity of one view.
 * Custom fonts are loaded from the app's assets through a process-wide cache, so each font file is
 * read once.
 */
package com.evnodex.android.account.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.pelmerix.models.Color;
import com.pelmerix.models.TextStyle;

import java.util.HashMap;
import java.util.Map;

public class StyleHelper {

	private static final String TAG = "StyleHelper";
	/**
	 * Cache of loaded typefaces, keyed by the font name as given in the style. It is shared by all
	 * callers and is touched only inside the synchronized typeface method.
	 */
	private static Map<String, Typeface> typefaceMap = new HashMap<String, Typeface>();
	
	private static synchronized Typeface typeface(Context context, String face) {
		
		Typeface typeface = typefaceMap.get(face);
		if (typeface == null) {
			String fontFileName = "fonts/" + face;
			Log.i(TAG, "Loading font: " + fontFileName);		
			typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
			typefaceMap.put(face, typeface);
		}
		return typeface;
	}
	
	static public void configureTextView(TextStyle textStyle, TextView textView) {
		if (textStyle.getFont().getName() != null) {
			textView.setTypeface(typeface(textView.getContext(), textStyle.getFont().getName()));
		}
		textView.setTextColor(color(textStyle.getColor()));
		Float fontSize = textStyle.getFont().getSize();
		if (fontSize == null) {
			fontSize = 12f;
		}
		// A missing size falls back to 12 density-independent pixels. When both alignment flags
		// are set, center wins because its setGravity call runs last.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);		
		if (textStyle.isAlignRight()) {
			textView.setGravity(Gravity.RIGHT);
		}
		if (textStyle.isAlignCenter()) {
			textView.setGravity(Gravity.CENTER);
		}
	}
	
	private static int toInt(Double value) {
		// Scales a 0..1 component to 0..255 and truncates the result, so 0.5 gives 127 and 1.0
		// gives 255.
		return (int) (255 * value);
	}
	
	static public int color(Color color) {
		return android.graphics.Color.argb(toInt(color.getAlpha()), toInt(color.getRed()), toInt(color.getGreen()), toInt(color.getBlue()));
	}
}

/*
 * Shows an image gallery as a vertical stack: a horizontal thumbnail strip, a 20 dp divider, a
 * large image area that fills the spare height, and a 20 dp title line. The constructor builds the
 * whole stack at once. ImageAdapter supplies the thumbnails and starts a download for each one
 * through the AssetService. Each ImageHandler decodes its bytes into the shared bitmaps array and
 * fills its thumbnail. Selecting a thumbnail fades in its title, and its large image if that image
 * has already loaded.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelmerix.models.ImageGallery;
import com.pelmerix.models.ImageGalleryItem;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.evnodex.android.account.model.StyleHelper;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

public class ImageGalleryView extends LinearLayout {
	private static String TAG = "ImageGalleryView";
	
	private AssetService assetService;
	private ImageGallery imageGallery;
	private Style style;
	private TextSwitcher titleTextSwitcher;
	private ImageSwitcher imageSwitcher;
	private Gallery gallery;

	
	/**
	 * One decoded image per gallery position, written by ImageHandler as downloads finish. A null
	 * slot means that image has not arrived yet. The length is fixed to the image count at
	 * construction.
	 */
	private Bitmap[] bitmaps;

	
	/**
	 * Rounds half up from density-scaled dp. For example, 20 dp at density 1.5 gives 20 * 1.5 +
	 * 0.5 = 30.5, which truncates to 30 px.
	 */
	public int convertToPixels(float dps){
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dps * scale + 0.5f);
	}
	
	/**
	 * Sets no fields and builds no child views; only the four-argument constructor creates the
	 * layout.
	 */
	protected ImageGalleryView(Context context) {
		super(context);
	}

	/**
	 * Expects the gallery to hold at least one image, because the first image's title is shown
	 * before any selection happens.
	 */
	public ImageGalleryView(Context context, AssetService assetService, Style baseStyle, ImageGallery imageGallery) {
		super(context);
		
		// Sized before the adapter is created so every ImageHandler has a slot to write into.
		setBitmaps(new Bitmap[imageGallery.getImages().size()]);
		
		setImageGallery(imageGallery);
		setAssetService(assetService);
		
		StyleStack styleStack = new StyleStack(baseStyle);
		// Every colour below comes from this style: a StyleStack started with the base style, with
		// the gallery's own style pushed onto it.
		setStyle(styleStack.push(imageGallery.getStyle()).style());
		
		setOrientation(VERTICAL);
		
		Gallery gallery = new Gallery(getContext());
		gallery.setAdapter(new ImageAdapter());
		
		gallery.setBackgroundColor(StyleHelper.color(getStyle().getBackgroundColor()));
		// Keeps unselected thumbnails fully opaque instead of dimmed.
		gallery.setUnselectedAlpha(1.0f);
		
		setTitleTextSwitcher(new TextSwitcher(getContext()));
		getTitleTextSwitcher().setFactory(new TitleTextSwitcherFactory());
		getTitleTextSwitcher().setText(getImageGallery().getImages().get(0).getTitle());
		
		getTitleTextSwitcher().setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		getTitleTextSwitcher().setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		
		setImageSwitcher(new ImageSwitcher(getContext()));
		getImageSwitcher().setFactory(new ImageSwitcherFactory());
		
		// Stored so ImageHandler can compare its position with the currently selected thumbnail.
		setGallery(gallery);
		
		
		
		getImageSwitcher().setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		getImageSwitcher().setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		
	
		
		// The title always changes on selection, but the large image changes only when that bitmap
		// has already loaded. If it has not, ImageHandler.success shows it on arrival, provided
		// the thumbnail is still selected.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				getTitleTextSwitcher().setText(getImageGallery().getImages().get(position).getTitle());
				

				
				if( getBitmaps()[position] != null) {
					getImageSwitcher().setImageDrawable(new BitmapDrawable(getBitmaps()[position]));
				}
			}
		
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		
		// Gallery on top
		addView(gallery);
		
		// Divider
		View divider = new View(getContext());
		divider.setBackgroundColor(StyleHelper.color(getStyle().getBackgroundColor()));
		// The divider is 20 dp tall, for example 30 px at density 1.5.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, convertToPixels(20.0f));
		addView(divider, dividerParams);
		
		// This layout
		LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setBackgroundColor(StyleHelper.color(getStyle().getBackgroundColor()));		
		setLayoutParams(myParams);
		
		
		// Weight 1 gives the image the height that the rows above and below leave.
		LinearLayout.LayoutParams imageSwitcherParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f);
		getImageSwitcher().setBackgroundColor(StyleHelper.color(getStyle().getBackgroundColor()));
		addView(getImageSwitcher(), imageSwitcherParams);
		
		// Text switcher below image switcher
		LinearLayout.LayoutParams textSwitcherParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, convertToPixels(20.0f));
		addView(getTitleTextSwitcher(), textSwitcherParams);
		
		
	}
	
	
	
	
	
	
	
	
	public AssetService getAssetService() {
		return assetService;
	}

	public void setAssetService(AssetService assetService) {
		this.assetService = assetService;
	}

	public ImageGallery getImageGallery() {
		return imageGallery;
	}

	public void setImageGallery(ImageGallery imageGallery) {
		this.imageGallery = imageGallery;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public TextSwitcher getTitleTextSwitcher() {
		return titleTextSwitcher;
	}

	public void setTitleTextSwitcher(TextSwitcher titleTextSwitcher) {
		this.titleTextSwitcher = titleTextSwitcher;
	}

	public ImageSwitcher getImageSwitcher() {
		return imageSwitcher;
	}

	public void setImageSwitcher(ImageSwitcher imageSwitcher) {
		this.imageSwitcher = imageSwitcher;
	}

	public Bitmap[] getBitmaps() {
		return bitmaps;
	}

	public void setBitmaps(Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
	}






	public Gallery getGallery() {
		return gallery;
	}






	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}










	/**
	 * Items are plain positions. getView builds a new ImageView on every call and starts a new
	 * fetch of that position's image bytes, which fill the view asynchronously.
	 */
	class ImageAdapter extends BaseAdapter{
		
		public int getCount() {
			return getImageGallery().getImages().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = new ImageView(getContext());
			// Each thumbnail is 100 x 50 dp and is scaled to fit inside that box.
			img.setLayoutParams(new Gallery.LayoutParams(convertToPixels(100.0f), convertToPixels(50.0f)));
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			getAssetService().get(getImageGallery().getImages().get(position).getImage(), byte[].class, new ImageHandler(position, img));
	
			return img;
		}

	}
	
	
	/**
	 * Ties one download to a gallery position and the thumbnail that asked for it; failures go to
	 * BasicFailureHandler.
	 */
	public class ImageHandler  extends BasicFailureHandler implements GetHandler<byte[]> {
		private ImageView imageView;
		private int position;
		
		public ImageHandler(int position, ImageView imageView) {
			setImageView(imageView);
			setPosition(position);
		}
		
		public void success(String path, byte[] data) {
			Log.d(TAG, "Got image");
			// The decoded bitmap is cached by position so a later selection can show it without
			// refetching. It reaches the large image only if its position is still the selected
			// one.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			getBitmaps()[getPosition()] = bitmap;
			
			if(getGallery().getSelectedItemPosition() == getPosition()) {
				getImageSwitcher().setImageDrawable(new BitmapDrawable(bitmap));
			}
			getImageView().setImageBitmap(bitmap);
		
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}
	
	/**
	 * The switcher calls makeView for each child it cycles between. Each child gets the title text
	 * and background colours from the style and centres its text horizontally.
	 */
	private class TitleTextSwitcherFactory implements ViewSwitcher.ViewFactory {

		public View makeView() {
			TextView textView = new TextView(getContext());

			textView.setBackgroundColor(StyleHelper.color(getStyle().getTitleText().getBackgroundColor()));
			textView.setTextColor(StyleHelper.color(getStyle().getTitleText().getColor()));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);

			return textView;
		}

	}
	
	private class ImageSwitcherFactory implements ViewSwitcher.ViewFactory {

		public View makeView() {
			ImageView imageView = new ImageView(getContext());
			// The image fills the whole switcher area and is scaled to fit without cropping.
			imageView.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			return imageView;
		}

	}
	
	

}

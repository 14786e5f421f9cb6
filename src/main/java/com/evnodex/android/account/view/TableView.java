/*
 * Builds a scrolling vertical list of rows from styled items, with row, section and click-listener
 * helpers for code that fills it. The constructor places one vertical LinearLayout inside the
 * scroll view, and subclasses add dividers and ItemRow children to it. Each ItemRow layers its
 * item's style over a base StyleStack, lays out icon, title, description and a disclosure
 * indicator, fetches the icon bytes through the AssetService into ImageHandler, and on click asks
 * IntentFactory for an activity to start. toPixels turns the dp sizes from styles into pixels for
 * both the row height and icon scaling.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmerix.models.Item;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.pelmerix.models.TextStyle;
import com.evnodex.android.account.R;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.model.StyleHelper;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

import java.util.List;

public class TableView extends ScrollView {

    static final String TAG = "TableView";

    /**
     * The single child of this scroll view; all rows go in here.
     */
    private LinearLayout linearLayout;
    private StyleStack styleStack;
    private AssetService assetService;

    /**
     * Highlights an ItemRow while a finger is down and clears it on release or cancel; touches on
     * other views are ignored. Returning false leaves the event unconsumed, so the view's own
     * click handling still runs.
     */
    class SelectionOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            ItemRow r = null;
            if (v instanceof ItemRow) {
                r = (ItemRow) v;
            }
            if (r != null) {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    r.selected(true);
                if ((e.getAction() == MotionEvent.ACTION_UP)
                        || (e.getAction() == MotionEvent.ACTION_CANCEL))
                    r.selected(false);
            }
            return false;
        }

    }

    /**
     * Plain data for a simple row: image, text, detail, a click listener and whether to show a
     * forward arrow.
     */
    static public class Row {
        Bitmap image;

        String detail;

        boolean forwardArrow = false;

        String text;

        View.OnClickListener onClickListener;

        public boolean isForwardArrow() {
            return forwardArrow;
        }

        public void setForwardArrow(boolean forwardArrow) {
            this.forwardArrow = forwardArrow;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            // Ties the arrow to the listener: a listener turns it on, null turns it off; call
            // setForwardArrow afterwards to override.
            setForwardArrow(this.onClickListener != null);
        }
    }

    /**
     * Groups a title with its rows; the no-argument constructor leaves both null.
     */
    public static class TableSection {
        List<Row> rows;
        String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Row> getRows() {
            return rows;
        }

        public void setRows(List<Row> rows) {
            this.rows = rows;
        }

        public TableSection(String title, List<Row> rows) {
            setTitle(title);
            setRows(rows);
        }

        public TableSection() {
        }
    }

    /**
     * Binds one data value at construction and hands it to process() on each click, so one
     * listener class serves many rows with different data. process() is package-private, so
     * implementations must sit in this package.
     */
    public abstract static class TableOnClickListener<T> implements View.OnClickListener {


        public T getData() {
            return data;
        }

        public TableOnClickListener(T data) {
            this.data = data;
        }

        T data;

        @Override
        public void onClick(View view) {
            process(getData());
        }

        abstract void process(T data);

    }

    /**
     * Section header: a single centred title styled by the style's title text, which must be
     * present since it is read without a null check.
     */
    class SectionTableRow extends LinearLayout {

        private Style style;

        private String title;

        public SectionTableRow(Context context, String title, Style style) {
            super(context);
            setTitle(title);
            setStyle(style);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);

            TextView titleView = new TextView(context);
            titleView.setText(getTitle());
            StyleHelper.configureTextView(style.getTitleText(), titleView);
            // A shadow of radius 1 offset one pixel right and down, in the title's own text color.
            titleView.setShadowLayer(1, 1, 1, StyleHelper.color(style.getTitleText().getColor()));
            addView(titleView);
            setBackgroundColor(StyleHelper.color(style.getTitleText().getBackgroundColor()));
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Style getStyle() {
            return style;
        }

        public void setStyle(Style style) {
            this.style = style;
        }

    }

    /**
     * Captures the item, its resolved style and the config when the row is built; a click asks
     * IntentFactory for an intent and starts it only when one comes back, so items with no intent
     * do nothing.
     */
    class ItemRowOnClickListener implements View.OnClickListener {

        private Item item;

        private Style style;

        private Config config;

        public ItemRowOnClickListener(Item item, Style style, Config config) {
            setItem(item);
            setStyle(style);
            setConfig(config);

        }

        @Override
        public void onClick(View view) {
            Intent intent = IntentFactory.intentForItem(getContext(), getItem(), getStyle(), getConfig());
            if (intent != null) {
                getContext().startActivity(intent);
            }
        }

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        public Style getStyle() {
            return style;
        }

        public void setStyle(Style style) {
            this.style = style;
        }

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }
    }

    /**
     * One tappable row for an Item, built once in the constructor by update().
     */
    class ItemRow extends LinearLayout {

        private TextView titleView;

        private TextView descriptionView;

        private Item item;

        /**
         * The item's style layered over baseStyleStack; set by setItem and null while no item has
         * been set.
         */
        private StyleStack styleStack;

        private StyleStack baseStyleStack;

        public ItemRow(Context context, Item item, StyleStack styleStack) {
            super(context);
            // The base stack must be set before setItem, because setItem builds this row's stack
            // on top of it.
            setBaseStyleStack(styleStack);
            setItem(item);
            update();
        }


        /**
         * Adds the row's children left to right: optional icon, title and description (directly,
         * or in a nested vertical layout when the style asks for over/under), then the disclosure
         * indicator, and installs the click listener. A null item leaves the row empty. It appends
         * to whatever children the row already has.
         */
        protected void update() {
            if (getItem() == null) {
                return;
            }
            Style style = getStyleStack().style();
            // Default row height of 44 dp; a style height of 60 gives toPixels(60), which is 120
            // px at density 2.
            float rowHeight = 44.0f;
            if ((style.getTableRow() != null) && (style.getTableRow().getHeight() != null)) {
                rowHeight = style.getTableRow().getHeight();
            }
            LinearLayout.LayoutParams mainLayout =
                    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            TableView.this.toPixels(rowHeight));

            setLayoutParams(mainLayout);

            // config for icons and text
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;


            // The dot drawable holds the place until the icon bytes arrive; the handler gets the
            // row height in dp and scales the bitmap by the screen density.
            if (item.getIcon() != null) {
                ImageView iconImageView = new ImageView(getContext());
                iconImageView.setPadding(10, 0, 0, 0);
                iconImageView.setImageResource(R.drawable.dot);
                ImageHandler imageHandler = new ImageHandler(iconImageView, rowHeight);
                getAssetService().get(getItem().getIcon(), byte[].class, imageHandler);

                addView(iconImageView, params);
            }

            boolean overUnder = false;
            if (style.getTableRow() != null) {
                overUnder = style.getTableRow().isOverUnder();
            }

            // In the default side-by-side mode the text views go straight into this horizontal
            // row; over/under stacks them in a vertical layout that is added to the row after both
            // are built.
            LinearLayout textLayout = this;
            if (overUnder) {
                textLayout = new LinearLayout(getContext());
                textLayout.setOrientation(VERTICAL);
            }

            // Missing primary or secondary styles fall back to a default TextStyle, so the
            // alignment checks below never see null.
            TextStyle primaryTextStyle = new TextStyle();
            if (style.getPrimaryText() != null) {
                primaryTextStyle = style.getPrimaryText();
            }

            TextStyle secondaryTextStyle = new TextStyle();
            if (style.getSecondaryText() != null) {
                secondaryTextStyle = style.getSecondaryText();
            }

            if (item.getTitle() != null) {

                setTitleView(new TextView(getContext()));
                StyleHelper.configureTextView(primaryTextStyle, getTitleView());
                getTitleView().setText(item.getTitle());
                getTitleView().setPadding(10, 0, 0, 0);


                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                params1.leftMargin = 5;
                params1.gravity = Gravity.CENTER_VERTICAL;

                // Alignment bits are OR'd onto CENTER_VERTICAL, so right alignment yields
                // RIGHT|CENTER_VERTICAL.
                if (primaryTextStyle.isAlignRight()) {
                    params1.gravity |= Gravity.RIGHT;
                }
                if (primaryTextStyle.isAlignCenter()) {
                    params1.gravity |= Gravity.CENTER_HORIZONTAL;
                    params1.weight = 1.0f;
                }

                // force it to center/right if it's not over/under
                if (!overUnder) {
                    // Weight 1 lets the title take the row's spare width, which gives right or
                    // centre gravity room to show.
                    params1.weight = 1.0f;
                }
                else {
                    // Stacked titles are cut to one line ending in an ellipsis.
                    getTitleView().setSingleLine();
                    getTitleView().setEllipsize(TextUtils.TruncateAt.END);
                }

                textLayout.addView(getTitleView(), params1);
            }

            if (item.getDescription() != null) {
                setDescriptionView(new TextView(getContext()));
                StyleHelper.configureTextView(secondaryTextStyle, getDescriptionView());
                getDescriptionView().setText(item.getDescription());
                getDescriptionView().setPadding(10, 0, 0, 0);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                params1.leftMargin = 5;
                params1.gravity = Gravity.CENTER_VERTICAL;

                // Unlike the title, the description gets weight only when centred.
                if (secondaryTextStyle.isAlignRight()) {
                    params1.gravity |= Gravity.RIGHT;
                }

                if (secondaryTextStyle.isAlignCenter()) {
                    params1.gravity |= Gravity.CENTER_HORIZONTAL;
                    params1.weight = 1.0f;
                }

                textLayout.addView(getDescriptionView(), params1);
            }

            if (overUnder) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // Weight 1 gives the stacked text the spare width, keeping the indicator at the
                // right edge.
                params1.weight = 1.0f;
                params1.gravity = Gravity.CENTER_VERTICAL;
                addView(textLayout, params1);
            }


            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            params1.leftMargin = 2;
            params1.rightMargin = 2;
            params1.gravity = Gravity.CENTER_VERTICAL;

            // Config is read from the asset service now, so the listener keeps that value for the
            // life of the row.
            setOnClickListener(new ItemRowOnClickListener(item, style, getAssetService().getConfig()));

            // A hidden indicator still adds an image view, using the no-disclosure drawable, so
            // rows with and without an arrow have the same children.
            boolean hideIndicator = false;
            if ((style.getTableRow() != null) && (style.getTableRow().getIndicator() != null)) {
                hideIndicator = style.getTableRow().getIndicator().isHidden();
            }
            if (hideIndicator) {
                addView(newDisclosureIndicator(false), params1);
            }
            else {
                addView(newDisclosureIndicator(true), params1);
            }
        }

        /**
         * Pressed state: blue background and white title; release restores the style's background
         * and primary text color. The description's color is left as it is in both cases.
         */
        public void selected(boolean selected) {
            Style style = getStyleStack().style();

            if (selected) {
                setBackgroundColor(Color.BLUE);
                if (getTitleView() != null) {
                    Log.i(TAG, "Selecting: " + getTitleView().getText());
                    getTitleView().setTextColor(Color.WHITE);
                }

            }
            else {
                setBackgroundColor(StyleHelper.color(style.getBackgroundColor()));
                if (getTitleView() != null) {
                    Log.i(TAG, "Unselecting: " + getTitleView().getText());
                    // A missing primary text style falls back to the default, as in update().
                    TextStyle primaryTextStyle = style.getPrimaryText() != null ? style.getPrimaryText() : new TextStyle();
                    getTitleView().setTextColor(StyleHelper.color(primaryTextStyle.getColor()));
                }
            }
        }

        public StyleStack getStyleStack() {
            return styleStack;
        }

        public void setStyleStack(StyleStack styleStack) {
            this.styleStack = styleStack;
        }

        public Item getItem() {
            return item;
        }

        /**
         * A null item leaves the previous style stack in place.
         */
        public void setItem(Item item) {
            this.item = item;
            if (item != null) {
                setStyleStack(new StyleStack(item.getStyle(), getBaseStyleStack()));
            }
        }

        public TextView getDescriptionView() {
            return descriptionView;
        }

        public void setDescriptionView(TextView descriptionView) {
            this.descriptionView = descriptionView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public StyleStack getBaseStyleStack() {
            return baseStyleStack;
        }

        public void setBaseStyleStack(StyleStack baseStyleStack) {
            this.baseStyleStack = baseStyleStack;
        }
    }

    protected TableView(Context context) {
        super(context);
    }

    /**
     * The style becomes the root of the stack that rows layer their own styles over.
     */
    protected TableView(Context context, AssetService assetService, Style style) {
        super(context);

        setAssetService(assetService);

        setStyleStack(new StyleStack(style));

        setLinearLayout(new LinearLayout(context));
        // Fill viewport stretches the list to the scroll view's height when its rows are shorter
        // than the view.
        setFillViewport(true);

        getLinearLayout().setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Full width, height set by the rows, so the list scrolls once they outgrow the view.
        getLinearLayout().setLayoutParams(params);

        addView(getLinearLayout());
    }

    protected int toPixels(float dip) {
        return toPixels(getContext(), dip);
    }

    /**
     * Both branches return an image view, so callers always get a view to add; only the drawable
     * differs.
     */
    ImageView newDisclosureIndicator(boolean forwardArrow) {
        ImageView disclosure = new ImageView(getContext());
        if (forwardArrow) {
            disclosure.setImageResource(R.drawable.disclosure_indicator);
        }
        else {
            disclosure.setImageResource(R.drawable.no_disclosure_indicator);
        }
        return disclosure;
    }

    /**
     * A dot stretched with FIT_XY; the layout params the caller passes decide the line's size.
     */
    ImageView newDivider() {
        ImageView v = new ImageView(getContext());
        v.setImageResource(R.drawable.dot);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        return v;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 44 dp at 1.5
     * gives 66 px, 45 dp at 1.5 gives 67.5 and so 67 px.
     */
    static public int toPixels(Context context, float dip) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    }

    public StyleStack getStyleStack() {
        return styleStack;
    }

    public void setStyleStack(StyleStack styleStack) {
        this.styleStack = styleStack;
    }

    public AssetService getAssetService() {
        return assetService;
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }

    /**
     * Decodes fetched image bytes into its ImageView, optionally scaling the bitmap by the ratio
     * between a height in dp and that height in pixels.
     */
    public static class ImageHandler extends BasicFailureHandler implements GetHandler<byte[]> {

        private ImageView imageView;

        /**
         * Row height in dp; null means the bitmap is shown at its decoded size.
         */
        private Float height;

        public ImageHandler(ImageView imageView) {
            this(imageView, null);
        }

        public ImageHandler(ImageView imageView, Float height) {
            setImageView(imageView);
            setHeight(height);
        }

        @Override
        public void success(String resourcePath, byte[] result) {

            Log.d(TAG, "Got image");
            Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
            // Bytes that are no image leave the placeholder.
            if (bitmap == null) {
                return;
            }

            if (getHeight() != null) {
                // The scale is pixels per dp, roughly the screen density: height 44 at density 2
                // gives 88 px and scale 2.0, so a 30x30 icon becomes 60x60. Truncation in toPixels
                // can make it slightly lower, for example 67/45 at density 1.5.
                int rowHeight = toPixels(getImageView().getContext(), getHeight());
                float scale = rowHeight / getHeight();
                // The filter flag true smooths the scaled bitmap.
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale),
                        true);

            }
            getImageView().setImageBitmap(bitmap);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public Float getHeight() {
            return height;
        }

        public void setHeight(Float height) {
            this.height = height;
        }
    }

}

/*
 * Robolectric tests that open the app's screens through AppHost with an asset name, then search
 * the view tree to check what each screen shows. The screens covered are a two-way scrolling
 * image, a gallery whose selection drives a title and a picture switcher, a segmented screen with
 * one tab per item, and a web screen that turns mapped links into screens. Two more cover a dial
 * intent and a splash overlay that removes itself when its fade ends. Every test starts from
 * setUp's host and identity. Wherever a screen changes later, the test waits with AppHost.settle.
 */
package com.evnodex.android.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evnodex.android.account.view.IntentFactory;
import com.evnodex.android.account.view.SplashImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // These tests do not use the returned identity; TablesTest keeps it so it can log a user
        // in.
        AppHost.identity();
    }

    @Test
    public void imageScreenShowsThePictureScrollableBothWays() throws Exception {
        Activity activity = AppHost.open("image", "image.json");
        ScrollView vertical = AppHost.find(activity.findViewById(android.R.id.content), ScrollView.class);
        ImageView image = AppHost.find(vertical, ImageView.class);

        // The vertical ScrollView found above holds a HorizontalScrollView, which holds the
        // ImageView, so the picture scrolls both ways.
        assertTrue(image.getParent() instanceof HorizontalScrollView);
        // A bitmap width of 32 shows that the screen's picture was decoded and set on the view.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void galleryShowsTheSelectedPictureAndTitle() throws Exception {
        View content = AppHost.open("imageGallery", "gallery.json").findViewById(android.R.id.content);
        Gallery gallery = AppHost.find(content, Gallery.class);
        TextSwitcher title = AppHost.find(content, TextSwitcher.class);
        ImageSwitcher picture = AppHost.find(content, ImageSwitcher.class);

        // gallery.json gives two entries, and the selection starts at 0, so the title and picture
        // show the first entry.
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals("The line", ((TextView) title.getCurrentView()).getText().toString());
        assertEquals(32, ((BitmapDrawable) ((ImageView) picture.getCurrentView()).getDrawable()).getBitmap().getWidth());
        // The title row under the picture is inside the screen.
        assertTrue(title.getBottom() <= ((View) title.getParent()).getHeight());

        gallery.setSelection(1);
        // The selection change reaches the switchers only after pending work runs, so the test
        // settles before checking. The switchers move their next view through the real
        // ViewAnimator that RealTabHost's empty shadow allows.
        AppHost.settle();
        assertEquals("The logo", ((TextView) title.getCurrentView()).getText().toString());
        // A width of 16 is the second entry's picture, a different bitmap from the first entry's
        // 32.
        assertEquals(16, ((BitmapDrawable) ((ImageView) picture.getCurrentView()).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void segmentedScreenHasATabPerItemWithLayeredStyles() throws Exception {
        SegmentedActivity segmented = (SegmentedActivity) AppHost.open("segmented", "segmented.json");

        // Its weather item has no screen, so it gets no tab.
        assertEquals(asList("About", "Map"), AppHost.titles(segmented));
        // Selecting the tab makes the TabHost start its activity through the TabActivityManager
        // shadow, so getActivity("Map") finds it after settle.
        segmented.getTabHost().setCurrentTabByTag("Map");
        AppHost.settle();
        MapAssetActivity map = (MapAssetActivity) segmented.getLocalActivityManager().getActivity("Map");
        // The item's own background over the base style, whose layouts stay.
        assertEquals(0.9, map.getBaseStyle().getBackgroundColor().getRed(), 0.0);
        assertNotNull(map.getBaseStyle().getLayout().get("map"));
        assertTrue(AppHost.page(map).contains("<h1>Map</h1>"));
    }

    @Test
    public void websiteLoadsTheUrlAndOpensMappedLinksAsScreens() throws Exception {
        Activity web = AppHost.open("website", "https://www.example.com/");
        WebView webView = AppHost.find(web.getWindow().getDecorView(), WebView.class);
        // getLastLoadedUrl is the shadow's record of the loadUrl call; no page is fetched.
        assertEquals("https://www.example.com/", shadowOf(webView).getLastLoadedUrl());

        // Calling the client directly stands for a tapped link. Returning true means the WebView
        // does not load the sponsor: URL and a screen is started instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sponsor:///sponsor.json"));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(SponsorActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("sponsor.json", opened.getStringExtra(BaseAssetActivity.ASSET));
    }

    @Test
    public void callDialsTheNumber() throws Exception {
        // IntentFactory builds the intent from the item type and its value alone; no activity is
        // opened.
        Intent call = IntentFactory.intent(AppHost.context(), "call", "5551234", AppHost.baseStyle(), AppHost.config());

        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        // The dial intent carries only its tel: URI, while asset screens get an ASSET extra.
        assertNull(call.getExtras());
    }

    @Test
    public void splashCoversTheMainViewUntilItFadesOut() throws Exception {
        // The html screen is opened only to have a live BaseAssetActivity whose asset service the
        // splash can use.
        BaseAssetActivity activity = (BaseAssetActivity) AppHost.open("html", "about.html");
        View main = new View(activity);
        SplashImageView splash = new SplashImageView(activity, activity.getAssetService(), "header.png", main);
        // There are two children at first: the main view, then the image overlay drawn above it at
        // index 1.
        assertEquals(2, splash.getChildCount());
        // The fade animation is attached later, so the test waits until it is set.
        AppHost.settle(() -> splash.getImageView().getAnimation() != null);
        ImageView overlay = splash.getImageView();
        assertSame(overlay, splash.getChildAt(1));

        Transformation transformation = new Transformation();
        // Drives the animation by hand. Time 0 starts it, and 2000 ms is expected to be past its
        // end, so the overlay is removed and hidden.
        overlay.getAnimation().getTransformation(0, transformation);
        overlay.getAnimation().getTransformation(2000, transformation);
        assertEquals(1, splash.getChildCount());
        assertSame(main, splash.getChildAt(0));
        assertFalse(overlay.getVisibility() == View.VISIBLE);
    }
}

/*
 * Robolectric tests of the table screens (menu, deals, alerts and tabs), checked through the texts
 * and rows found in their view trees. The row helper finds an item row by its first text, and
 * hasIcon looks at its first child. Both rely on the layout the table views build: a LinearLayout
 * row directly inside a LinearLayout, with the icon first. Live counts and login state arrive from
 * the server later, so those tests poll with AppHost.settle. setUp keeps the identity service so a
 * test can log a user in.
 */
package com.evnodex.android.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmerix.models.AlertHeader;
import com.pelmerix.models.DealHeader;
import com.evnodex.android.account.view.AlertsView;
import com.evnodex.android.account.view.AspectRatioImageView;
import com.evnodex.android.account.view.DealsView;
import com.evnodex.android.account.view.TableView;
import com.evnodex.android.account.view.TabsView;
import com.evnodex.android.account.ws.AccountServices;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.IdentityService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    /**
     * Kept from setUp so the login test can set a slug and wait for the user id.
     */
    private IdentityService identityService;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        identityService = AppHost.identity();
    }

    private static List<String> texts(Activity activity) {
        // Limited to android.R.id.content, the activity's own content view.
        return AppHost.texts(activity.findViewById(android.R.id.content));
    }

    /** The row (an item row of the table) whose first text is the title. */
    private static ViewGroup row(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<String> texts = AppHost.texts(group);
            // The check runs before descending, so the outermost matching group wins. A section
            // header whose first text is "Explore" matches the same way an item row does.
            if (group instanceof LinearLayout && group.getParent() instanceof LinearLayout
                    && !texts.isEmpty() && texts.get(0).equals(title)) {
                return group;
            }
            // Depth-first search in child order returns the first match. It returns null when
            // nothing matches, which the tabs test relies on for "Game".
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup found = row(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The icon of a row: an image view before its texts. */
    private static boolean hasIcon(ViewGroup row) {
        // A row without an icon starts with a text view, so the first child's type decides.
        return row.getChildAt(0) instanceof ImageView;
    }

    @Test
    public void menuShowsHeaderSectionsAndItemsAndOpensATappedItem() throws Exception {
        Activity menu = AppHost.open("menu", "menu.json");
        List<String> texts = texts(menu);

        assertNotNull(AppHost.find(menu.findViewById(android.R.id.content), AspectRatioImageView.class));
        assertTrue(texts.containsAll(asList("Explore", "Opening night", "The event screen", "Account", "Deals and alerts")));
        assertFalse(texts.contains("Weather"));
        assertFalse(texts.contains("Game"));
        // The section title takes the account style's title text: white, 18 dip.
        TextView section = (TextView) row(menu.findViewById(android.R.id.content), "Explore").getChildAt(0);
        assertEquals(Color.WHITE, section.getCurrentTextColor());
        // getTextSize is in pixels, so the expected 18 dip is converted with TableView.toPixels.
        // The int cast drops any fraction.
        assertEquals(TableView.toPixels(menu, 18), (int) section.getTextSize());
        assertTrue(hasIcon(row(menu.findViewById(android.R.id.content), "Opening night")));
        // Rows of a section are separated by dividers: the row before "Ada Park" is one.
        ViewGroup person = row(menu.findViewById(android.R.id.content), "Ada Park");
        ViewGroup table = (ViewGroup) person.getParent();
        // The child just before the person row in the same table must be an ImageView, the
        // divider.
        assertTrue(table.getChildAt(table.indexOfChild(person) - 1) instanceof ImageView);

        person.performClick();
        // The shadow records the intent the click started instead of launching it.
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("person.json", opened.getStringExtra(BaseAssetActivity.ASSET));
    }

    @Test
    public void menuShowsLiveCountsFromTheServer() throws Exception {
        Activity menu = AppHost.open("menu", "menu.json");
        // The counts arrive from the server after the menu opens. The test waits for the inbox
        // total of 3, which is Deals (2) plus Alerts (1).
        AppHost.settle(() -> texts(menu).contains("Inbox (3)"));

        // Deals and alerts items count this user's unread ones; the inbox adds up both of its
        // urls, whose ${installId} and ${userId} must name this install and user.
        assertTrue(texts(menu).containsAll(asList("Deals (2)", "Alerts (1)", "Inbox (3)")));
    }

    @Test
    public void loginRowShowsTheSlugOnceLoggedIn() throws Exception {
        Activity menu = AppHost.open("menu", "menu.json");
        ViewGroup login = row(menu.findViewById(android.R.id.content), "Not logged in");
        assertTrue(hasIcon(login));

        identityService.setUserSlug("123456");
        // Setting the slug leads to a user id later, so the test waits for it. It then opens a new
        // menu rather than re-reading the first one.
        AppHost.settle(() -> identityService.getIdentity().getUserId() != null);
        List<String> texts = texts(AppHost.open("menu", "menu.json"));
        assertTrue(texts.containsAll(asList("Logged in", "123456")));
        assertFalse(texts.contains("Not logged in"));
    }

    @Test
    public void dealsListMarksUnreadDealsAndSaysWhenThereAreNone() throws Exception {
        Activity deals = AppHost.open("deals", "deals.json");
        View content = deals.findViewById(android.R.id.content);

        // subList(0, 4) covers the title and the three deals in order; any later texts are not
        // checked.
        assertEquals(asList("Deals", "Two for one", "Free coffee", "Old deal"), texts(deals).subList(0, 4));
        assertTrue(hasIcon(row(content, "Two for one")));
        assertFalse(hasIcon(row(content, "Old deal")));
        row(content, "Free coffee").performClick();
        Intent opened = shadowOf(deals).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), opened.getComponent().getClassName());
        // A deal's asset extra is its id, d2, not a file name as menu items use.
        assertEquals("d2", opened.getStringExtra(BaseAssetActivity.ASSET));

        DealsView view = AppHost.find(content, DealsView.class);
        // An empty array replaces the list in place. The view must then show only its title and
        // the empty message.
        view.setDealHeaders(new DealHeader[0]);
        assertEquals(asList("Deals", "There are no deals currently available."), AppHost.texts(view));
    }

    @Test
    public void alertsListMarksUnreadAlertsAndSaysWhenThereAreNone() throws Exception {
        Activity alerts = AppHost.open("alerts", "alerts.json");
        View content = alerts.findViewById(android.R.id.content);

        // The title and the two alerts in order; any later texts are not checked.
        assertEquals(asList("Alerts", "Line 2 delayed", "Station closed"), texts(alerts).subList(0, 3));
        assertTrue(hasIcon(row(content, "Line 2 delayed")));
        assertFalse(hasIcon(row(content, "Station closed")));

        AlertsView view = AppHost.find(content, AlertsView.class);
        view.setAlertHeaders(new AlertHeader[0]);
        assertEquals(asList("Alerts", "There are currently no alerts"), AppHost.texts(view));
    }

    @Test
    public void tabsViewShowsARowPerTabButTheGame() throws Exception {
        // TabsView is built directly, without an activity, so it needs its own AssetService over a
        // remote account service with its own AndroidHttpClient.
        AssetService assetService = new AssetService(AppHost.config(), AccountServices.remoteAccountService(
                AppHost.context(), AndroidHttpClient.newInstance("test", AppHost.context()), AppHost.config()));
        TabsView tabs = new TabsView(AppHost.context(), assetService, "tabs.json", AppHost.baseStyle());
        // The rows appear only after tabs.json arrives, so the test waits for any text.
        AppHost.settle(() -> !AppHost.texts(tabs).isEmpty());

        assertEquals(asList("Home", "Deals", "Alerts", "Web"), AppHost.texts(tabs));
        // The game tab has no row, so the search returns null.
        assertNull(row(tabs, "Game"));
    }
}

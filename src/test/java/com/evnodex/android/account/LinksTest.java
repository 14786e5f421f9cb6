/*
 * Checks how IntentFactory.intentForUrl turns a link in a page into an Intent. Phone links dial,
 * mail links offer a chooser, web links open a viewer, and app scheme links open an app screen
 * that carries the config and base style as JSON extras. intent: URIs lose their component and URI
 * grants. Unknown types, broken intent URIs and relative links give null. Only AppHost's context,
 * style and config are used; no server is needed.
 */
package com.evnodex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.pelmerix.models.Style;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.view.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Builds each intent from the current config and the base style on disk.
     */
    private static Intent link(String url) throws Exception {
        return IntentFactory.intentForUrl(AppHost.context(), url, AppHost.baseStyle(), AppHost.config());
    }

    @Test
    public void linksInPagesOpenTheirActionOrScreen() throws Exception {
        assertEquals(Intent.ACTION_DIAL, link("tel:5551234").getAction());
        assertEquals("tel:5551234", link("tel:5551234").getDataString());

        Intent mail = link("mailto:help@example.com");
        // A mailto link is wrapped in a chooser; the SENDTO intent itself travels under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:help@example.com", send.getDataString());

        assertEquals(Intent.ACTION_VIEW, link("https://www.example.com/a").getAction());
        assertEquals("https://www.example.com/a", link("https://www.example.com/a").getDataString());

        // The path after the scheme, minus its leading slash, becomes the ASSET extra; the config
        // and style are serialized to JSON strings.
        Intent screen = link("event:///event.json");
        assertEquals(EventActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("event.json", screen.getStringExtra(BaseAssetActivity.ASSET));
        assertEquals("transit", new Gson().fromJson(screen.getStringExtra(BaseAssetActivity.CONFIG), Config.class).getAccountId());
        assertTrue(new Gson().fromJson(screen.getStringExtra(BaseAssetActivity.BASE_STYLE), Style.class).getLayout().containsKey("event"));
    }

    @Test
    public void intentUrisAreMadeSafe() throws Exception {
        // The URI names an explicit component and sets launch flags. The result keeps only the
        // action, gains CATEGORY_BROWSABLE, and must carry neither URI grant flag.
        Intent intent = link("intent:#Intent;action=android.intent.action.VIEW;component=com.other/.Secret;"
                + "launchFlags=0x3;end");

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertNull(intent.getComponent());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(0, intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        // A link of another scheme with no path is an intent uri too.
        Intent app = link("app://open");
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("app://open", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void unknownTypesAndBrokenIntentUrisGiveNoIntent() throws Exception {
        // A null or unknown type gives null before the style or config is used, so null for both
        // is accepted here.
        assertNull(IntentFactory.intent(AppHost.context(), "weather", "x", null, null));
        assertNull(IntentFactory.intent(AppHost.context(), null, "x", null, null));
        // An intent URI without its closing ";end" cannot be parsed, and the factory returns null
        // instead of throwing.
        assertNull(link("intent:#Intent;action=x"));
        // A relative link is left to the page.
        assertNull(link("schedule.html"));
    }
}

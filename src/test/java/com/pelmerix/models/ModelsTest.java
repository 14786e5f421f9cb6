/*
 * Plain JUnit tests, without Robolectric, of three model helpers. They cover StyleStack's merge of
 * a base style with an overlay, ModelsHelper's expansion of ${...} variables in resource urls, and
 * Config's conversion between account paths and full urls. Styles and configs are parsed by Gson
 * from lenient JSON, with unquoted names and single quotes.
 */
package com.pelmerix.models;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.evnodex.android.account.model.Config;

import java.util.Map;

import org.junit.Test;

public class ModelsTest {

    private static Style style(String json) {
        return new Gson().fromJson(json, Style.class);
    }

    @Test
    public void anOverlayStyleWinsKeyByKeyKeepsTheBaseAndAppendsLists() {
        Style base = style("{backgroundColor: {red: 1, green: 1, blue: 1}, primaryText: {align: 'center', font: {size: 12}},"
                + " layout: {all: {javascript: ['a.js']}, event: {template: 'event.html'}}}");
        Style overlay = style("{primaryText: {font: {size: 20}}, layout: {all: {javascript: ['b.js']}, person: {template: 'p.html'}}}");
        // The overlay's font size of 20 replaces the base's 12, while the base's align of 'center'
        // stays. Layout entries are merged by name, and the "all" javascript lists join as a.js
        // then b.js.
        Style merged = new StyleStack(base).push(overlay).style();

        assertEquals(1.0, merged.getBackgroundColor().getRed(), 0.0);
        assertEquals("center", merged.getPrimaryText().getAlign());
        assertEquals(20f, merged.getPrimaryText().getFont().getSize(), 0f);
        assertEquals(asList("a.js", "b.js"), merged.getLayout().get("all").getJavascript());
        assertEquals("event.html", merged.getLayout().get("event").getTemplate());
        assertEquals("p.html", merged.getLayout().get("person").getTemplate());
        // No overlay leaves the base as it is.
        assertSame(base, new StyleStack(base).push(null).style());
    }

    @Test
    public void urlsExpandTheirVariablesUnderTheAccount() {
        // Arguments in order: api base, account id, user id and install id. The first expansion
        // puts u2 in ${userId} and i1 in ${installId}.
        Map<String, String> namespace = ModelsHelper.baseNamespace("http://h/api/v1", "7", "u2", "i1");

        assertEquals("http://h/api/v1/accounts/id/7/deals/installs/id/i1/users/id/u2/notifications",
                ModelsHelper.processUrl("/deals/installs/id/${installId}/users/id/${userId}/notifications", namespace));
        // Variables the namespace does not name, such as ${other} and ${a}, stay as written.
        assertEquals("http://h/api/v1/accounts/id/7/x/${other}/${a}", ModelsHelper.processUrl("/x/${other}/${a}", namespace));
        // With a null namespace nothing is expanded, not even the account prefix.
        assertEquals("/x/${userId}", ModelsHelper.processUrl("/x/${userId}", null));
        // Values are taken as they are; one not yet known stays a variable.
        assertEquals("http://h/api/v1/accounts/id/7/x/${userId}/a$1\\b", ModelsHelper.processUrl("/x/${userId}/${installId}",
                ModelsHelper.baseNamespace("http://h/api/v1", "7", null, "a$1\\b")));
    }

    @Test
    public void configPutsPathsUnderTheAccountAndLeavesFullUrls() {
        // The account url is baseUrl, then /api/v1/accounts/id/, then accountId.
        Config config = new Gson().fromJson("{accountId: '7', baseUrl: 'http://h', environment: 'dev'}", Config.class);

        assertEquals("http://h/api/v1/accounts/id/7", config.getAccountUrl());
        assertEquals("http://h/api/v1/accounts/id/7/users", config.toResourceUrl("/users"));
        // fromResourceUrl strips the account url again, so /users makes the round trip. A url
        // outside the account passes both ways unchanged.
        assertEquals("/users", config.fromResourceUrl(config.toResourceUrl("/users")));
        assertEquals("https://other/x", config.toResourceUrl("https://other/x"));
        assertEquals("https://other/x", config.fromResourceUrl("https://other/x"));
        // The poller's expanded urls are the same resources the activities ask for by path.
        String polled = ModelsHelper.processUrl("/users", ModelsHelper.baseNamespace("http://h/api/v1", "7", null, null));
        assertEquals("/users", config.fromResourceUrl(config.toResourceUrl(polled)));
    }
}

/*
 * Drives the login screen (type "login", asset login.json) against the local server with an
 * identity registered fresh in setUp. A matching account id becomes the user slug, registers a new
 * user and closes the screen. A non-matching id or a failed registration shows an error and leaves
 * no slug. An empty field logs out, and a locked screen accepts only the password typed as keys.
 * The helpers find the field and button inside LoginView and settle after each press.
 */
package com.evnodex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.pelmerix.models.Login;
import com.evnodex.android.account.view.LoginView;
import com.evnodex.android.account.ws.IdentityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Rebuilt before each test; AppHost.start() has already dropped the previous test's instance.
     */
    private IdentityService identityService;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        identityService = AppHost.identity();
    }

    private static LoginView loginView(Activity activity) {
        // The first LoginView under the activity's content view.
        return AppHost.find(activity.findViewById(android.R.id.content), LoginView.class);
    }

    private static void done(Activity activity) {
        // The LoginView's first Button is its submit button; settle() waits for any registration
        // request it starts.
        AppHost.find(loginView(activity), Button.class).performClick();
        AppHost.settle();
    }

    private static Activity login(String accountId) throws Exception {
        Activity activity = AppHost.open("login", "login.json");
        AppHost.find(loginView(activity), EditText.class).setText(accountId);
        done(activity);
        return activity;
    }

    private static void type(LoginView view, int... keyCodes) {
        // Focus comes first so the key events reach this view; only ACTION_DOWN events are sent,
        // one per code.
        view.requestFocus();
        for (int keyCode : keyCodes) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    @Test
    public void loginRegistersTheUserUnderTheAccountIdAndCloses() throws Exception {
        String userBefore = identityService.getIdentity().getUserId();
        // "123456" is an id the login accepts; the test expects a new userId once it is
        // registered.
        Activity activity = login("123456");

        assertTrue(activity.isFinishing());
        assertEquals("123456", identityService.getIdentity().getUserSlug());
        assertFalse(userBefore.equals(identityService.getIdentity().getUserId()));
        assertEquals("123456", identityService.getUserData().get("slug"));
    }

    @Test
    public void anAccountIdGivenWhileAnotherIsSentIsTheOneRegistered() throws Exception {
        // The second slug is set before the first one's request can answer; user data must reflect
        // only the last slug.
        identityService.setUserSlug("111111");
        identityService.setUserSlug("123456");
        AppHost.settle(() -> identityService.getUserData() != null);

        assertEquals("123456", identityService.getUserData().get("slug"));
    }

    @Test
    public void anAccountIdThatDoesNotMatchIsRefused() throws Exception {
        Activity activity = login("12345x");

        assertFalse(activity.isFinishing());
        assertEquals("Invalid account id, please try again.", loginView(activity).getErrorText().getText().toString());
        assertNull(identityService.getIdentity().getUserSlug());
    }

    @Test
    public void anEmptyFieldLogsOut() throws Exception {
        identityService.setUserSlug("123456");
        // Registers a slug first so there is a logged-in user to log out.
        AppHost.settle(() -> identityService.getIdentity().getUserId() != null);
        // A login without the lock option offers the field to a logged-in user too.
        BaseAssetActivity activity = (BaseAssetActivity) AppHost.open("login", "login.json");
        // A new Login() carries none of login.json's settings, so this view's button submits an
        // empty field.
        LoginView view = new LoginView(activity, activity.getAssetService(), new Login(), AppHost.baseStyle());
        AppHost.find(view, Button.class).performClick();
        AppHost.settle();

        assertNull(identityService.getIdentity().getUserSlug());
    }

    @Test
    public void aFailedRegistrationSaysSoAndDropsTheSlug() throws Exception {
        // Stores an install id the server does not know, before the login, so the registration
        // request fails; commit() writes synchronously.
        AppHost.context().getSharedPreferences(IdentityService.PREFERENCES_NAME, 0).edit()
                .putString("installId", "unknown-install").commit();
        Activity activity = login("123456");

        assertEquals("Login failed, please try again.", loginView(activity).getErrorText().getText().toString());
        assertNull(identityService.getIdentity().getUserSlug());
        assertNull(identityService.getIdentity().getUserId());
    }

    @Test
    public void aLockedScreenUnlocksOnlyWithThePassword() throws Exception {
        // After a successful login, reopening the same asset shows the locked state, with no
        // EditText.
        login("123456");
        Activity locked = AppHost.open("login", "login.json");
        LoginView view = loginView(locked);
        assertNull(AppHost.find(view, EditText.class));
        assertTrue(AppHost.texts(view).contains("This device is locked."));

        // Two key presses that are not the password, so the slug survives the submit.
        type(view, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        done(locked);
        assertEquals("123456", identityService.getIdentity().getUserSlug());

        // The same screen then takes the password, and offers the field once unlocked.
        type(view, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_1);
        // The correct password logs out and brings the field back; submitting that empty field
        // keeps the user logged out.
        done(locked);
        assertNull(identityService.getIdentity().getUserSlug());
        assertNotNull(AppHost.find(view, EditText.class));
        done(locked);
        assertNull(identityService.getIdentity().getUserSlug());
    }
}

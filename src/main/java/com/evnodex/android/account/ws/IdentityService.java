/*
 * Gives the app a persistent install and user identity, kept in private SharedPreferences and
 * registered with the account service. One shared instance is created by createIdentityService,
 * and its constructor calls update. Each update call does the next missing step: create and store
 * a random install slug, post /installs to get an install id, post /users to get a user id, then
 * fetch that user's data. The success handlers store the new id and call update again, which moves
 * the chain forward. The updating flag stops a second post while one is outstanding.
 */
package com.evnodex.android.account.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.pelmerix.models.UserData;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.model.Install;
import com.evnodex.android.account.model.User;

import java.util.UUID;

import org.apache.http.client.HttpClient;

public class IdentityService {

  private static final String INSTALL_ID = "installId";
  private static final String USER_ID = "userId";
  private static final String INSTALL_SLUG = "installSlug";
  private static final String USER_SLUG = "userSlug";
  public static final String PREFERENCES_NAME = "pelmerix-preferences";
  private static final String TAG = "IdentityService";
  private AccountService accountService;
  private Context context;
  private boolean updating;
  private static IdentityService sharedIdentityService = null;

  /**
   * Only the first call builds the service; later calls ignore their context and config.
   * sharedIdentityService returns null until this has run.
   */
  public static synchronized void createIdentityService(Context context, Config config) {
    if (sharedIdentityService == null) {
      Log.i(TAG, "Creating new identity service object");
      HttpClient httpClient = AndroidHttpClient.newInstance("EvnoDexAccount", context);
      AccountService accountService = AccountServices.remoteAccountService(context, httpClient, config);
      sharedIdentityService = new IdentityService(context, accountService);
    }
  }

  public static synchronized IdentityService sharedIdentityService() {
    return sharedIdentityService;
  }

  private static final String INSTALLS_RESOURCE = "/installs";
  private static final String USERS_RESOURCE = "/users";

  private UserData userData;
  public interface OnLoginComplete {
    public void success();
    public void failure();
  }

  /**
   * Construction at once starts registration from whatever state the preferences hold.
   */
  private IdentityService(Context context, AccountService accountService) {
    setAccountService(accountService);
    setContext(context);
    update();
  }

  /**
   * Builds a new snapshot from preferences on each call; fields are null until the matching step
   * has completed.
   */
  public Identity getIdentity() {
    Identity identity = new Identity();
    identity.setInstallId(getInstallId());
    identity.setUserId(getUserId());
    identity.setUserSlug(getUserSlug());
    return identity;
  }

  /**
   * While a post is outstanding this only logs. The in-flight handler's success or stale check
   * calls update again later.
   */
  private synchronized void update() {
    SharedPreferences preferences = getPreferences();
    if (isUpdating()) {
      Log.i(TAG, "Identity service is already updating.");
    } else {
      // The slug is stored before posting, so a retry after a failure reuses the same install
      // slug.
      String installSlug = preferences.getString(INSTALL_SLUG, null);
      if (installSlug == null) {
        installSlug = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(INSTALL_SLUG, installSlug);
        editor.commit();
      }
      // The install id comes first because the user post needs it.
      if (!preferences.contains(INSTALL_ID)) {
        Install install = new Install();
        install.setSlug(installSlug);
        setUpdating(true);
        getAccountService().post(install, INSTALLS_RESOURCE, String.class, new InstallPostHandler());
      } else if (!preferences.contains(USER_ID)) {
        User user = new User();
        user.setInstallId(getInstallId());
        user.setSlug(getUserSlug());
        setUpdating(true);
        // The handler remembers the slug sent, so a reply for an older slug can be detected.
        getAccountService().post(user, USERS_RESOURCE, String.class, new UserPostHandler(user.getSlug()));
      } else {
        Log.i(TAG, "Identity: installId: " + getInstallId() + " userId: " + getUserId());
        // Both ids are stored. The user data get does not set the updating flag.
        loadUserData();
      }
    }
  }

  /**
   * Does nothing without a user id. Success caches the result; failures are only logged.
   */
  public void loadUserData() {
    String userId = getUserId();
    if (userId != null) {
      getAccountService().get(
          USERS_RESOURCE+"/id/" + userId,
          UserData.class,
          new UserDataHandler());
    }
  }

  private class UserDataHandler extends BasicFailureHandler implements GetHandler<UserData> {
    @Override
    public void success(String resource, UserData response) {
      setUserData(response);
    }
  }

  private class InstallPostHandler extends BasicFailureHandler implements PostHandler<String> {
    @Override
    public void success(String resource, String installId) {
      SharedPreferences preferences = getPreferences();
      SharedPreferences.Editor editor = preferences.edit();
      Log.i(IdentityService.TAG, "Got InstallId: " + installId);
      // Any old user id is removed, so the update call below posts a new user under this install.
      editor.putString(INSTALL_ID, installId);
      editor.remove(USER_ID);
      editor.commit();
      setUpdating(false);
      update();
    }

    /**
     * Failures only clear the flag; nothing retries until update is called again.
     */
    @Override
    public void networkFailure(String resource) {
      super.networkFailure(resource);
      setUpdating(false);
    }

    @Override
    public void serverFailure(String resource, int statusCode, AccountServiceError error) {
      super.serverFailure(resource, statusCode, error);
      setUpdating(false);
    }

    @Override
    public void userFailure(String resource, int statusCode) {
      super.userFailure(resource, statusCode);
      setUpdating(false);
    }

    @Override
    public void localFailure(String resource) {
      super.localFailure(resource);
      setUpdating(false);
    }
  }

  private class UserPostHandler extends BasicFailureHandler implements PostHandler<String> {
    private final String slug;

    UserPostHandler(String slug) {
      this.slug = slug;
    }

    /**
     * True when setUserSlug changed the slug while this post was out. Its answer is then dropped
     * and the user is registered again under the current slug.
     */
    private boolean stale() {
      if (TextUtils.equals(slug, getUserSlug())) {
        return false;
      }
      setUpdating(false);
      update();
      return true;
    }

    @Override
    public void success(String resource, String userId) {
      if (stale()) {
        return;
      }
      SharedPreferences preferences = getPreferences();
      SharedPreferences.Editor editor = preferences.edit();
      Log.i(TAG, "Got UserId: " + userId);
      editor.putString(USER_ID, userId);
      editor.commit();
      setUpdating(false);
      update();
      if (getOnLoginComplete() != null) {
        Log.i(TAG, "Sending OnLoginComplete");
        getOnLoginComplete().success();
      }
    }

    /**
     * Clears both the user id and the slug, so a later update posts a user with no slug unless
     * setUserSlug is called first. Unlike success, it does not call update.
     */
    private void failed() {
      if (stale()) {
        return;
      }
      Log.i(TAG, "Login failed.");
      setUpdating(false);
      SharedPreferences preferences = getPreferences();
      SharedPreferences.Editor editor = preferences.edit();
      editor.remove(USER_ID);
      editor.remove(USER_SLUG);
      editor.commit();
      if (getOnLoginComplete() != null) {
        getOnLoginComplete().failure();
      }
    }

    @Override
    public void networkFailure(String resource) {
      super.networkFailure(resource);
      failed();
    }

    @Override
    public void serverFailure(String resource, int statusCode, AccountServiceError error) {
      super.serverFailure(resource, statusCode, error);
      failed();
    }

    @Override
    public void userFailure(String resource, int statusCode) {
      super.userFailure(resource, statusCode);
      failed();
    }

    @Override
    public void localFailure(String resource) {
      super.localFailure(resource);
      failed();
    }
  }

  private String getInstallId() {
    SharedPreferences preferences = getPreferences();
    return preferences.getString(INSTALL_ID, null);
  }

  private String getUserId() {
    SharedPreferences preferences = getPreferences();
    return preferences.getString(USER_ID, null);
  }

  /**
   * A null slug removes the stored one. The user id and cached data are always cleared before
   * re-registering. Example: "a" is posted, then setUserSlug("b") arrives mid-flight. This update
   * only logs, but the reply for "a" is found stale, and that triggers the post for "b".
   */
  public void setUserSlug(String slug) {
    SharedPreferences.Editor editor = getPreferences().edit();
    Log.i(TAG, "Got UserSlug: " + slug);
    if (slug == null) {
      editor.remove(USER_SLUG);
    } else {
      editor.putString(USER_SLUG, slug);
    }
    editor.remove(USER_ID);
    editor.commit();
    setUserData(null);
    update();
  }

  private String getUserSlug() {
    return getPreferences().getString(USER_SLUG, null);
  }

  /**
   * Looked up from the context on each call, so every read sees the latest committed values.
   */
  private SharedPreferences getPreferences() {
    return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public AccountService getAccountService() {
    return accountService;
  }

  public void setAccountService(AccountService accountService) {
    this.accountService = accountService;
  }

  public Context getContext() {
    return context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public boolean isUpdating() {
    return updating;
  }

  /**
   * Logs each change, which makes the registration steps visible in the log.
   */
  public void setUpdating(boolean updating) {
    Log.i(TAG, "Updating: " + updating);
    this.updating = updating;
  }

  /**
   * Told of the outcome of the user post only; install failures do not reach it.
   */
  private OnLoginComplete onLoginComplete;

  public OnLoginComplete getOnLoginComplete() {
    return onLoginComplete;
  }

  public void setOnLoginComplete(OnLoginComplete onLoginComplete) {
    this.onLoginComplete = onLoginComplete;
  }

  public UserData getUserData() {
    return userData;
  }

  /**
   * Set on a successful user data get, and cleared by setUserSlug.
   */
  public void setUserData(UserData userData) {
    this.userData = userData;
  }
}

/*
 * Fetches assets by slug through an AccountService. It turns each slug into a full resource path
 * fixed to the configured environment, the iphone platform and the en locale. MyGetHandler wraps
 * the caller's handler and turns the path back into the slug before every callback, so callers
 * only ever see slugs.
 */
package com.evnodex.android.account.ws;

import android.util.Log;

import com.evnodex.android.account.model.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AssetService {
  private static final String TAG = "AssetService";

  private AccountService accountService;
  private Config config;

  public AssetService(Config config, AccountService accountService) {
    setAccountService(accountService);
    setConfig(config);
  }

  /**
   * The caller's handler is wrapped so each callback receives the slug rather than the full path.
   */
  public <T> void get(String slug, Class<T> responseType, GetHandler<T> getObjectHandler) {
    getAccountService().get(toResourcePath(slug), responseType, new MyGetHandler<T>(getObjectHandler));
  }

  /**
   * Returns null only if UTF-8 is reported unsupported, which Java platforms do not do; decode
   * below follows the same pattern.
   */
  private static String encode(String s) {
    String encoded = null;
    try {
      encoded = URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.wtf(TAG, "This should never happen.");
    }
    return encoded;
  }

  private static String decode(String s) {
    String decoded = null;
    try {
      decoded = URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.wtf(TAG, "This should never happen.");
    }
    return decoded;
  }

  /**
   * Example: with environment "prod" and slug "a b", this gives
   * "/assets/environments/name/prod/platforms/name/iphone/locales/name/en/assets/slug/a+b",
   * because URLEncoder writes a space as "+".
   */
  private String toResourcePath(String slug) {
    return "/assets/environments/name/" + getConfig().getEnvironment() +
        "/platforms/name/iphone/locales/name/en" +
        "/assets/slug/" + encode(slug);
  }

  /**
   * Drops the prefix by taking the length of the path built for an empty slug, then decodes the
   * rest. For example, "…/assets/slug/a+b" becomes "a b". The resource must start with the prefix
   * made from the current environment.
   */
  private String fromResourcePath(String resourcePath) {
    return decode(resourcePath.substring(toResourcePath("").length()));
  }

  /**
   * Forwards all five callbacks unchanged, except that the resource is mapped back to a slug.
   */
  class MyGetHandler<T> implements GetHandler<T> {
    private GetHandler<T> getObjectHandler;

    public MyGetHandler(GetHandler<T> getObjectHandler) {
      setGetObjectHandler(getObjectHandler);
    }

    @Override
    public void networkFailure(String resource) {
      getGetObjectHandler().networkFailure(fromResourcePath(resource));
    }

    @Override
    public void serverFailure(String resource, int statusCode, AccountServiceError error) {
      getGetObjectHandler().serverFailure(fromResourcePath(resource), statusCode, error);
    }

    @Override
    public void localFailure(String resource) {
      getGetObjectHandler().localFailure(fromResourcePath(resource));
    }

    @Override
    public void userFailure(String resource, int statusCode) {
      getGetObjectHandler().userFailure(fromResourcePath(resource), statusCode);
    }

    @Override
    public void success(String resource, T t) {
      getGetObjectHandler().success(fromResourcePath(resource), t);
    }

    public GetHandler<T> getGetObjectHandler() {
      return getObjectHandler;
    }

    public void setGetObjectHandler(GetHandler<T> getObjectHandler) {
      this.getObjectHandler = getObjectHandler;
    }
  }

  public AccountService getAccountService() {
    return accountService;
  }

  public void setAccountService(AccountService accountService) {
    this.accountService = accountService;
  }

  public Config getConfig() {
    return config;
  }

  public void setConfig(Config config) {
    this.config = config;
  }
}

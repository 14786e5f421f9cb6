/*
 * Callback-style client for an account web service. post, put and get return nothing and report
 * their outcome only through the given handler's success or failure methods. exists returns its
 * answer directly, and getConfig exposes the configuration that callers use to build resource
 * paths.
 */
package com.evnodex.android.account.ws;

import com.evnodex.android.account.model.Config;

public interface AccountService {
  public <T> void post(Object postObject, String resource, Class<T> responseType, PostHandler<T> postObjectHandler);
  public <T> void post(Object postObject, String resource, String slug, Class<T> responseType, PostHandler<T> postObjectHandler);
  public void put(Object object, String resource, PutHandler putHandler);
  public <T> void get(String url, Class<T> responseType, GetHandler<T> getObjectHandler);
  public boolean exists(String resource);
  public void shutdown();
  public Config getConfig();
}

/*
 * The four failure callbacks, each given the resource path; server and user failures also carry a
 * status code.
 */
package com.evnodex.android.account.ws;

public interface FailureHandler {
  public void networkFailure(String resource);
  public void serverFailure(String resource, int statusCode, AccountServiceError error);
  public void localFailure(String resource);
  public void userFailure(String resource, int statusCode);
}

/*
 * Default FailureHandler that only logs each failure as an error under its tag. Server and user
 * failures add the status code, as in "/users(404)". The error object is not logged. Subclasses
 * add success and may extend the failure methods.
 */
package com.evnodex.android.account.ws;

import android.util.Log;

public class BasicFailureHandler implements FailureHandler {

  static final String TAG = "BasicFailureHandler";

  @Override
  public void networkFailure(String resource) {
    Log.e(TAG, resource);
  }

  @Override
  public void serverFailure(String resource, int statusCode, AccountServiceError error) {
    Log.e(TAG, resource + "(" + statusCode + ")");
  }

  @Override
  public void localFailure(String resource) {
    Log.e(TAG, resource);
  }

  @Override
  public void userFailure(String resource, int statusCode) {
    Log.e(TAG, resource + "(" + statusCode + ")");
  }
}

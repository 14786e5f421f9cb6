/*
 * Adds a success callback that receives the resource and the response object of type T.
 */
package com.evnodex.android.account.ws;

public interface ResponseObjectHandler<T> extends FailureHandler {
  public void success(String resource, T responseObject);
}

/*
 * Success for put carries only the resource, since put returns no response object.
 */
package com.evnodex.android.account.ws;

public interface PutHandler extends FailureHandler {
  public void success(String resource);
}

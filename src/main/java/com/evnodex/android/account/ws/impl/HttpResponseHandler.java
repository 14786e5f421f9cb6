/*
 * Callback contract for HttpRequestTask: one method receives a completed response, the other a
 * failure.
 */
package com.evnodex.android.account.ws.impl;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public interface HttpResponseHandler {
	void handleResponse(HttpUriRequest request, HttpResponse response);
	void handleException(HttpUriRequest request, Exception exception);
}

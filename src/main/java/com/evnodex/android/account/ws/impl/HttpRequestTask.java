/*
 * Runs one HTTP request through a supplied HttpClient on an AsyncTask worker thread and delivers
 * the outcome to an HttpResponseHandler on the UI thread. doInBackground executes the request and
 * stores either the response or the caught exception in a Result. onPostExecute then passes that
 * Result to exactly one of the handler's two callbacks.
 */
package com.evnodex.android.account.ws.impl;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpRequestTask extends AsyncTask<Void, Void, HttpRequestTask.Result> {

	static final String TAG = "HttpRequestTask";

	/**
	 * Carries the worker-thread outcome to onPostExecute, with exactly one field set: the
	 * exception when execute threw one of the caught types, otherwise the response.
	 */
	static final class Result {
		public Exception exception;
		public HttpResponse response;
	}

	private HttpUriRequest request;
	private HttpResponseHandler responseHandler;
	private HttpClient httpClient;
	
	public HttpRequestTask(HttpClient httpClient, HttpUriRequest request, HttpResponseHandler responseHandler) {
		setRequest(request);
		setResponseHandler(responseHandler);
		setHttpClient(httpClient);
	}
	
	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			Log.i(TAG, getRequest().getMethod() + " URL: " + getRequest().getURI());
			result.response = getHttpClient().execute(getRequest());
		} catch (ClientProtocolException e) {
			Log.w(TAG, e.toString());
			result.exception = e;
		} catch (IOException e) {
			Log.w(TAG, e.toString());
			result.exception = e;
		} catch (IllegalStateException e) {
			Log.w(TAG, e.toString());
			result.exception = e;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		Log.d(TAG, "onPostExecute");
		if (result.exception != null) {
			getResponseHandler().handleException(request, result.exception);
		} else {
			getResponseHandler().handleResponse(request, result.response);
		}
	}
	
	public HttpUriRequest getRequest() {
		return request;
	}
	
	public void setRequest(HttpUriRequest request) {
		this.request = request;
	}
	
	public HttpResponseHandler getResponseHandler() {
		return responseHandler;
	}
	
	public void setResponseHandler(HttpResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
}

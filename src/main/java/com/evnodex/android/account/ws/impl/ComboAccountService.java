/*
 * COMBINES THREE SOURCES FOR EACH GET. IT USES A CACHED RESPONSE WHEN ONE EXISTS, OTHERWISE THE
 * BUNDLED LOCAL ASSETS, AND THEN ALWAYS SENDS A NETWORK REQUEST, SO THE CALLER'S HANDLER CAN HEAR
 * SUCCESS TWICE: ONCE FOR THE STORED COPY AND AGAIN FOR THE SERVER'S REPLY. THE HTTP SERVICE
 * SHARES THE CACHED SERVICE, SO A NETWORK SUCCESS IS STORED AND THEN SERVED BACK THROUGH THE
 * CACHE. POSTS AND PUTS GO STRAIGHT TO THE HTTP SERVICE.
 */
package com.evnodex.android.account.ws.impl;

import android.content.Context;
import android.util.Log;

import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.AccountServiceError;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.PostHandler;
import com.evnodex.android.account.ws.PutHandler;

import org.apache.http.client.HttpClient;

public class ComboAccountService implements AccountService {

	private static final String TAG = "ComboAccountService";

	private HttpAccountService httpAccountService = null;

	private LocalAccountService localAccountService = null;

	private CachedResponseAccountService cachedResponseAccountService = null;

	// CONSTRUCTOR
	public ComboAccountService(Context context, HttpClient httpClient, Config config) {
		// THE CACHED SERVICE MUST BE BUILT FIRST, BECAUSE THE HTTP SERVICE IS HANDED THE SAME
		// INSTANCE AND BOTH READ AND WRITE ONE RESPONSE CACHE.
		super();
		// SET THE CACHED RESPONSE SERVICE
		setCachedResponseAccountService(new CachedResponseAccountService(context, config));
		// SET THE HTTP ACCOUNT SERVICE
		setHttpAccountService(new HttpAccountService(context, getCachedResponseAccountService(), httpClient, config));
		// SET THE LOCAL ACCOUNT SERVICE
		setLocalAccountService(new LocalAccountService(context.getAssets(), config));
	}

	/**
	 * THE CACHE OR ASSET LOOKUP IS ISSUED BEFORE THE NETWORK REQUEST. BOTH REPORT THROUGH ONE
	 * WRAPPER, SO A NETWORK FAILURE CAN ARRIVE AFTER A STORED SUCCESS HAS ALREADY BEEN DELIVERED.
	 */
	@Override
	public <T> void get(String resourcePath, Class<T> clazz, GetHandler<T> getObjectHandler) {

		// LOGGING
		Log.i(TAG, "---- GET RESOURCE PATH: " + resourcePath);

		// CREATE MY GET HANDLER
		MyGetHandler<T> myGetObjectHandler = new MyGetHandler<T>(getObjectHandler);
		// IF THE RESOURCE EXISTS
		if (getCachedResponseAccountService().exists(resourcePath)) {
			// CALL THE CACHE SERVICE
			getCachedResponseAccountService().get(resourcePath, clazz, myGetObjectHandler);
		} else {
			// FALL BACK TO THE LOCAL ASSETS
			getLocalAccountService().get(resourcePath, clazz, myGetObjectHandler);
		}

		// ALWAYS REFRESH FROM THE NETWORK
		getHttpAccountService().get(resourcePath, clazz, myGetObjectHandler);

	}

	@Override
	public <T> void post(Object entity, String postUrl, Class<T> clazz, PostHandler<T> getObjectHandler) {
		getHttpAccountService().post(entity, postUrl, clazz, getObjectHandler);
	}
	
	@Override
	public <T> void post(Object entity, String postUrl, String contentType, Class<T> clazz,
			PostHandler<T> getObjectHandler) {
		getHttpAccountService().post(entity, postUrl, contentType, clazz, getObjectHandler);
	}

	@Override
	public void put(Object entity, String putUrl, PutHandler putObjectHandler) {
		getHttpAccountService().put(entity, putUrl, putObjectHandler);
	}

	/**
	 * ALWAYS FALSE, EVEN WHEN THE CACHED SERVICE HOLDS THE RESOURCE.
	 */
	@Override
	public boolean exists(String resourcePath) {
		// NO CHANCE
		return false;
	}
	
	/**
	 * ALL THREE SERVICES ARE BUILT WITH THE SAME CONFIG. THE ONE HELD BY THE HTTP SERVICE IS
	 * RETURNED.
	 */
	@Override
	public Config getConfig() {
		return getHttpAccountService().getConfig();
	}

	@Override
	public void shutdown() {
		// PENDING NETWORK REQUESTS ARE CANCELLED BEFORE THE ASSET AND CACHE SERVICES ARE SHUT
		// DOWN.
		getHttpAccountService().shutdown();
		getLocalAccountService().shutdown();
		getCachedResponseAccountService().shutdown();
	}

	public LocalAccountService getLocalAccountService() {
		return localAccountService;
	}

	public void setLocalAccountService(LocalAccountService localAccountService) {
		this.localAccountService = localAccountService;
	}

	public HttpAccountService getHttpAccountService() {
		return httpAccountService;
	}

	public void setHttpAccountService(HttpAccountService httpAccountService) {
		this.httpAccountService = httpAccountService;
	}

	public CachedResponseAccountService getCachedResponseAccountService() {
		return cachedResponseAccountService;
	}

	public void setCachedResponseAccountService(CachedResponseAccountService cachedResponseAccountService) {
		this.cachedResponseAccountService = cachedResponseAccountService;
	}

	/**
	 * WRAPS THE CALLER'S HANDLER. A SUCCESS WITH A NULL OBJECT, SUCH AS THE CACHED SERVICE'S
	 * REPORT OF A MISS, IS DROPPED, SO THE CALLER ONLY HEARS OF REAL OBJECTS. EVERY FAILURE IS
	 * PASSED ON UNCHANGED.
	 */
	class MyGetHandler<T> implements GetHandler<T> {

		/**
		 * SET ON THE FIRST NON-NULL SUCCESS AND NEVER RESET.
		 */
		private boolean loaded = false;

		private GetHandler<T> child = null;

		public MyGetHandler(GetHandler<T> child) {
			setChild(child);
		}

		@Override
		public void success(String resourcePath, T object) {
			// A DROPPED NULL SUCCESS SENDS NOTHING ON, SO THE CALLER HEARS NOTHING AT ALL FROM
			// THAT SOURCE.
			if (object != null) {
				setLoaded(true);
				Log.i(TAG, "ResourcePath: " + resourcePath + " hashCode: " + object.hashCode());
				getChild().success(resourcePath, object);
			}
		}

		@Override
		public void networkFailure(String resourcePath) {
			getChild().networkFailure(resourcePath);
		}

		@Override
		public void localFailure(String resourcePath) {
			getChild().localFailure(resourcePath);
		}

		@Override
		public void serverFailure(String resourcePath, int statusCode, AccountServiceError accountServiceError) {
			getChild().serverFailure(resourcePath, statusCode, accountServiceError);
		}

		@Override
		public void userFailure(String resourcePath, int statusCode) {
			getChild().userFailure(resourcePath, statusCode);
		}

		public GetHandler<T> getChild() {
			return child;
		}

		public void setChild(GetHandler<T> child) {
			this.child = child;
		}

		public boolean isLoaded() {
			return loaded;
		}

		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}

	}

}

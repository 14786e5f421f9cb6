/*
 * SERVES GET REQUESTS FROM A RESPONSE CACHE KEYED BY FULL RESOURCE URL. THE REQUESTED CLASS
 * DECIDES THE FORM: THE STORED BYTES AS THEY ARE, A FILE URI UNDER THE PRIVATE CONTENT DIRECTORY,
 * OR AN OBJECT DECODED BY GSON. EXISTS TELLS CALLERS WHETHER A GET WOULD HIT. CLEAR DELETES THE
 * FILE AN EARLIER URI GET WROTE, SO THE NEXT URI GET WRITES IT AGAIN FROM THE CACHE. POST AND PUT
 * DO NOTHING, SO THIS SERVICE NEVER TALKS TO THE NETWORK.
 */
package com.evnodex.android.account.ws.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.PostHandler;
import com.evnodex.android.account.ws.PutHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

public class CachedResponseAccountService extends AbstractAccountService implements AccountService {

	private static final String TAG = "CachedResponseAccountService";

	private Config config = null;

	private RestResponseCache responseCache = null;

	private Context context = null;

	// CONSTRUCTOR
	public CachedResponseAccountService(Context context, Config config) {
		// BUILDS A NEW RESPONSE CACHE ON THE SAME CONTEXT. THE OTHER CONSTRUCTOR LETS A CALLER
		// SHARE AN EXISTING ONE.
		this(context, new RestResponseCache(context), config);
	}

	// CONSTRUCTOR
	public CachedResponseAccountService(Context context, RestResponseCache responseCache, Config config) {
		super();
		// SET RESPONSE CACHE FROM PARAMETER
		setResponseCache(responseCache);
		// SET CONFIG FROM PARAMETER
		setConfig(config);
		// SET CONTEXT FROM PARAMETER
		setContext(context);
	}

	// DELETE THE FILE WRITTEN FOR THIS RESOURCE, IF ANY
	public void clear(String resourcePath) {

		Log.d(TAG, "Clearing resourcePath: " + resourcePath);

		File rootDir = getContext().getDir("content", Context.MODE_PRIVATE);
		String basePath = resourcePath;
		// THE PATH MUST CONTAIN A '/'. WITH NONE, LASTINDEXOF GIVES -1 AND SUBSTRING(0, -1)
		// THROWS. E.G. "IMG/LOGO.PNG" SPLITS INTO DIRECTORY "IMG" AND FILE "LOGO.PNG", THE SAME
		// SPLIT GET USES WHEN IT WRITES THE FILE.
		String pathPart = basePath.substring(0, basePath.lastIndexOf('/'));
		String filePart = basePath.substring(basePath.lastIndexOf('/') + 1);
		File dir = new File(rootDir, pathPart);
		File file = new File(dir, filePart);
		if (file.exists()) {
			file.delete();
		}

	}

	@Override
	public <T> void get(String resourcePath, Class<T> clazz, GetHandler<T> getObjectHandler) {

		// GET THE RESOURCE URL
		String resourceUrl = config.toResourceUrl(resourcePath);
		// GET THE CACHE BASE PATH
		String basePath = config.fromResourceUrl(resourceUrl);

		// THE CACHE IS KEYED BY THE FULL URL, WHILE HANDLERS AND FILE PATHS USE THE PATH RECOVERED
		// FROM THAT URL.
		Log.i(TAG, "CACHED GET: " + resourceUrl + " " + basePath);

		// GET THE RESTRESPONSE FROM CACHE
		RestResponse restResponse = getResponseCache().get(resourceUrl);

		// IF GET HANDLER
		if (getObjectHandler != null) {
			// FULL MISS
			if (restResponse == null) {
				// A MISS IS REPORTED AS A SUCCESS WITH A NULL OBJECT, NOT AS A FAILURE.
				getObjectHandler.success(basePath, null);
				return;
			}

			// BYTE CASE
			if (clazz.isAssignableFrom(byte[].class)) {
				// THE TEST IS ALSO TRUE WHEN CLAZZ IS OBJECT.CLASS, SO SUCH A REQUEST GETS THE RAW
				// BYTES.
				getObjectHandler.success(basePath, clazz.cast(restResponse.getData()));
			} else if (clazz.isAssignableFrom(URI.class)) {

				File rootDir = getContext().getDir("content", Context.MODE_PRIVATE);
				String pathPart = basePath.substring(0, basePath.lastIndexOf('/'));
				String filePart = basePath.substring(basePath.lastIndexOf('/') + 1);
				File dir = new File(rootDir, pathPart);
				dir.mkdirs();
				File file = new File(dir, filePart);
				// AN EXISTING FILE IS SERVED AS IT IS AND NOT COMPARED WITH THE CACHED BYTES.
				// CLEAR MUST RUN FIRST FOR NEW BYTES TO REACH DISK.
				if (file.exists()) {
					getObjectHandler.success(basePath, clazz.cast(file.toURI()));
				} else {
					// A FAILED WRITE IS REPORTED ONCE, AND ITS PARTIAL FILE IS NOT LEFT TO BE SERVED.
					try (FileOutputStream outputStream = new FileOutputStream(file)) {
						outputStream.write(restResponse.getData());
					} catch (IOException e) {
						Log.e(TAG, "Failed to write file: " + basePath + " for Asset: " + basePath, e);
						file.delete();
						getObjectHandler.localFailure(basePath);
						return;
					}

					getObjectHandler.success(basePath, clazz.cast(file.toURI()));
				}

			} else {
				Gson gson = gson();
				String str = null;
				try {
					str = new String(restResponse.getData(), "UTF-8");
					T object = gson.fromJson(str, clazz);
					getObjectHandler.success(basePath, object);
				} catch (UnsupportedEncodingException e) {
					// JAVA REQUIRES EVERY PLATFORM TO SUPPORT UTF-8, SO THIS BRANCH IS NOT
					// EXPECTED TO RUN.
					Log.wtf(TAG, "Should never happen.");
					getObjectHandler.localFailure(basePath);
				} catch (JsonSyntaxException e) {
					Log.e(TAG, "Json Syntax Exception: " + basePath, e);
					getObjectHandler.localFailure(basePath);
				}
			}
		}
	}

	@Override
	public <T> void post(Object entity, String postUrl, Class<T> clazz, PostHandler<T> getObjectHandler) {
		// intentionally blank
	}
	
	@Override
	public <T> void post(Object entity, String postUrl, String contentType, Class<T> clazz,
			PostHandler<T> getObjectHandler) {
		// intentionally blank
	}
	
	@Override
	public void put(Object entity, String putUrl, PutHandler putObjectHandler) {
		// intentionally blank
	}

	@Override
	public boolean exists(String resourcePath) {
		// GET THE RESOURCE URL
		String resourceUrl = config.toResourceUrl(resourcePath);
		// GET THE RESTRESPONSE FROM CACHE
		RestResponse restResponse = getResponseCache().get(resourceUrl);
		// TRUE ONLY WHEN THE CACHE HOLDS A RESPONSE FOR THE URL. A FILE ON DISK ALONE DOES NOT
		// COUNT.
		return restResponse != null;
	}
	
	@Override
	public Config getConfig() {
		return config;
	}

	@Override
	public void shutdown() {
		getResponseCache().shutdown();
	}

	public RestResponseCache getResponseCache() {
		return responseCache;
	}

	public void setResponseCache(RestResponseCache responseCache) {
		this.responseCache = responseCache;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}

package com.evnodex.android.account.ws.impl;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.PostHandler;
import com.evnodex.android.account.ws.PutHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

public class LocalAccountService extends AbstractAccountService implements AccountService {

	private final static String TAG = "LocalAccountService";
	
	private AssetManager assetManager;

	private Config config;
	
	public LocalAccountService(AssetManager assetManager, Config config) {
		super();
		setAssetManager(assetManager);
		setConfig(config);
	}

	@Override
	public Config getConfig() {
		return config;
	}

	// Asset files live under "content", with '-' in place of '%' in the resource path
	private String filePath(String resourcePath) {
		// For example "/accounts/a%20b" becomes "content/accounts/a-20b", and a path without a
		// leading slash is joined directly onto "content".
		return "content" + resourcePath.replace("%", "-");
	}

	private String assetUri(String resourcePath) {
		return "file:///android_asset/" + filePath(resourcePath);
	}

	@Override
	public <T> void get(String resourcePath, Class<T> clazz, GetHandler<T> getHandler) {
		InputStream in = null;
		try {
			in = getAssetManager().open(filePath(resourcePath));
		} catch (IOException e) {
			Log.i(TAG, "ResourcePath: " + resourcePath, e);
			// An absent asset is treated as a resource with no content, so callers see success
			// with null rather than a failure callback.
			getHandler.success(resourcePath, null);
			return;
		}

		if (in == null) {
			Log.i(TAG, "ResourcePath: " + resourcePath + " returned null inputstream");
			getHandler.success(resourcePath, null);
			return;
		}

		// True when clazz is URI or a supertype such as Object, so asking for Object.class also
		// yields a URI rather than decoded JSON.
		if (clazz.isAssignableFrom(URI.class)) {
			try {
				// The stream was only needed to confirm the asset exists, because the result is a
				// URI to the asset, not its content.
				in.close();
			} catch (IOException e) {
				Log.wtf(TAG, "Should never happen!");
			}
			
			URI uri = URI.create(assetUri(resourcePath));
			getHandler.success(resourcePath, clazz.cast(uri));
			return;
			
		} else if (clazz.isAssignableFrom(byte[].class)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int byt;

			try {
				// Copies the asset one byte at a time until read returns -1 at the end of the
				// stream.
				while ((byt = in.read()) >= 0) {
					bos.write(byt);
				}
				in.close();
			} catch (IOException e) {
				Log.wtf(TAG, "Should never happen!");
			}

			byte[] data = bos.toByteArray();
			getHandler.success(resourcePath, clazz.cast(data));
			return;
		}

		Gson gson = gson();
		
		try {
			T resource;
			// Closing the reader also closes the asset stream.
			try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
				resource = gson.fromJson(reader, clazz);
			}
			getHandler.success(resourcePath, resource);
		} catch (UnsupportedEncodingException e) {
			Log.wtf(TAG, "Should never happen.");
			getHandler.localFailure(resourcePath);
		} catch (JsonSyntaxException e) {
			Log.e(TAG, "Json Syntax Exception: " + resourcePath, e);
			getHandler.localFailure(resourcePath);
		} catch (IOException e) {
			Log.wtf(TAG, "Should never happen.");
			getHandler.localFailure(resourcePath);
		}
	}

	@Override
	public <T> void post(Object resourceEntity, String resourcePath, Class<T> returnClazz, PostHandler<T> postHandler) {
		return;
	}
	
	@Override
	public <T> void post(Object resourceEntity, String resourcePath, String contentType, Class<T> returnClazz, PostHandler<T> postHandler) {
		return;
	}

	@Override
	public void put(Object resource, String resourcePath, PutHandler putHandler) {
		return;
	}

	@Override
	public void shutdown() {
		return;
	}

	@Override
	public boolean exists(String resourcePath) {
		try {
			getAssetManager().open(filePath(resourcePath)).close();
			return true;
		} catch (IOException e) {
			Log.i(TAG, "ResourcePath: " + resourcePath, e);
		}
		return false;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}
	
	public void setConfig(Config config) {
		this.config = config;
	}

}

/*
 * Base for screens that show one fetched object. On each resume it requests the asset path as an
 * instance of the class given to the constructor. The handler then passes the result to setObject,
 * which subclasses override to build their view.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

public abstract class AssetActivity<T> extends BaseAssetActivity {

	private static final String TAG = "AssetActivity";
	private T object;
	private Class<T> objectClass;

	public AssetActivity(Class<T> objectClass) {
		super();
		this.setObjectClass(objectClass);
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public Class<T> getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(Class<T> objectClass) {
		this.objectClass = objectClass;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// This runs on every resume, so coming back to the screen fetches and renders the object
		// again.
		this.getAssetService().get(getAsset(), getObjectClass(), new GetObjectHandler());
	}
	
	class GetObjectHandler extends BasicFailureHandler implements GetHandler<T> {

		public void success(String resourcePath, T result) {
			AssetActivity.this.setObject(result);
		}
	}

}

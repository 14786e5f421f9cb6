/*
 * Shows a form. On each start it fetches "/forms/id/" plus the asset id as raw bytes. The handler
 * decodes them as UTF-8 and replaces the screen with a FormView given the asset id and the decoded
 * text.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.evnodex.android.account.view.FormView;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

import java.io.UnsupportedEncodingException;

public class FormActivity extends BaseAssetActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "FormActivity";

	private String formUrl(String formId) {
		return "/forms/id/" + formId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.getAssetService().getAccountService().get(formUrl(this.getAsset()), byte[].class, new GetFormHandler());
	}
	
	class GetFormHandler extends BasicFailureHandler implements GetHandler<byte[]> {

		public void success(String resourcePath, byte[] result) {
			try {
				// Java requires every runtime to support UTF-8, so the catch below is not reached
				// in practice.
				String form = new String(result, "UTF-8");
				FormView formView = new FormView(FormActivity.this,
						FormActivity.this.getAssetService(),
						FormActivity.this.getBaseStyle(), FormActivity.this.getAsset(), form);
				FormActivity.this.setContentView(formView);
			} catch(UnsupportedEncodingException e) {
				Log.wtf(TAG, "This should never happen.");
			}
			
		}
		

	}


}

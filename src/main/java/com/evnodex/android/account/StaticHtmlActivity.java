/*
 * Shows an HTML asset: on each start it fetches the asset as raw bytes, and GetHtmlHandler decodes
 * them as UTF-8 and sets a StaticHtmlView built from that text as the content.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.evnodex.android.account.view.StaticHtmlView;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

import java.io.UnsupportedEncodingException;

public class StaticHtmlActivity extends BaseAssetActivity {

    private static final String TAG = "StaticHtmlActivity";
    
    @Override
    protected void onStart() {
        super.onStart();
        // Requesting byte[] keeps the body undecoded so the handler chooses the charset.
        getAssetService().get(getAsset(), byte[].class, new GetHtmlHandler());
    }

    /*** Inner Classes ***/

    class GetHtmlHandler extends BasicFailureHandler implements GetHandler<byte[]> {
        public void success(String resourcePath, byte[] result) {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run.
                String html = new String(result, "UTF-8");
                StaticHtmlView view = new StaticHtmlView(StaticHtmlActivity.this,
                        getAssetService(), getBaseStyle(), html);
                setContentView(view);
            } catch (UnsupportedEncodingException e) {
                Log.wtf(TAG, "This should never happen.");
            }
        }
    }
}

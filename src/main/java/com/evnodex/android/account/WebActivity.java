/*
 * Shows a web page in a WebView with JavaScript and DOM storage on. The URL, base style and config
 * arrive as intent extras, the last two as JSON. Each link the page follows is first offered to
 * IntentFactory.intentForUrl; if that yields an intent, the matching activity starts and the
 * WebView stays put, otherwise the WebView loads the link itself.
 */
package com.evnodex.android.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.view.IntentFactory;

public class WebActivity extends Activity {
    
    public static final String URL = "url";
    public static final String BASE_STYLE = "baseStyle";
    public static final String CONFIG = "config";
    
    private static final String TAG = "WebActivity";
    
    private Style baseStyle;
    private Config config;
    
    /**
     * Parses a JSON string extra into the given type with Gson.
     */
    protected <V> V getJsonExtra(String name, Class<V> type) {
        String data = getIntent().getStringExtra(name);
        Gson gson = new Gson();
        return gson.fromJson(data, type);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setBaseStyle(getJsonExtra(BASE_STYLE, Style.class));
        setConfig(getJsonExtra(CONFIG, Config.class));
        
        String url = getIntent().getStringExtra(URL);
        Log.d(TAG, "Loading url: " + url);
        
        WebView webview = new WebView(this);
        webview.setWebViewClient(new WebViewClient() {
            // Returning true tells the WebView the app handled the URL, so it stays on the current
            // page; false lets it load the URL as usual.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Loading page url: " + url);
                Intent intent = IntentFactory.intentForUrl(WebActivity.this, url, getBaseStyle(), getConfig());
                if (intent == null) {
                    return false;
                } else {
                    startActivity(intent);
                    return true;
                }
            }
        });
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        setContentView(webview);
    }
    
    /***** iVars *****/

    public Style getBaseStyle() {
        return baseStyle;
    }

    public void setBaseStyle(Style baseStyle) {
        this.baseStyle = baseStyle;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}

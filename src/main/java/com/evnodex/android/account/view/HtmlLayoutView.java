/*
 * Builds an HTML page inside a WebView from a merged layout style, loading its scripts,
 * stylesheets, images, JSON data and template through the asset service and rendering once every
 * requested asset has arrived. load() registers each resource path in assetSet and starts a
 * request, and each handler stores its result in loadedAssets under that path and calls
 * contentReady. Only when loading is false and both collections have the same size is the head and
 * body markup generated and loaded. The generated script publishes an ns object and then calls the
 * WebInterface bridge, which holds image-load results until the page reports ready and delivers
 * them as javascript: URLs. Link taps are routed either to a calendar event or to an intent.
 */
package com.evnodex.android.account.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmerix.models.Color;
import com.pelmerix.models.Event;
import com.pelmerix.models.LayoutStyle;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.pelmerix.models.TextStyle;
import com.pelmerix.models.UserData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evnodex.android.account.ImageLoader;
import com.evnodex.android.account.ImageLoaderCallback;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public class HtmlLayoutView extends WebView
{
	// Constant
	private static final String TAG = "HtmlLayoutView";
    /**
     * Name under which the bridge is registered; the generated head script calls
     * Android.pageReady(), so the two must stay in step.
     */
    private static final String WEB_INTERFACE_NAME = "Android";
    /**
     * Keys of the ns object written into the page head, which the page's script reads its context
     * from.
     */
    private static final String LOCALE = "locale";
    private static final String PLATFORM = "platform";
    private static final String ENVIRONMENT = "environment";
    private static final String BASE_URL = "baseUrl";
    private static final String INSTALL_ID = "installId";
    private static final String USER_SLUG = "userSlug";
    private static final String USER_ID = "userId";
    private static final String ACCOUNT_ID = "accountId";
    private static final String USER_DATA = "userData";
    
	public static final String CALENDAR = "calendar:///";

	
    // JavaScript Interface
	public class WebInterface implements ImageLoaderCallback
	{
	    /**
	     * States produced before the page called pageReady wait here in arrival order; sendStates
	     * drains it and clears it.
	     */
	    private List<State> pendingStateList = new ArrayList<State>();
	    
	    /**
	     * Set by pageReady and never cleared by the code in this class, so after the first ready
	     * call every state is sent at once.
	     */
	    private boolean pageReady;
	    /**
	     * Callback name and id from the latest loadImage call; every queued state goes to the pair
	     * current when it is sent, not to the pair that was current when it was queued.
	     */
	    private String callback;
	    private String callbackId;
	    
	    /**
	     * Builds one URL per state, e.g. callback "onImage", id "7" and a success state with
	     * imageId "a1" give javascript:onImage('7',{"state":"success","imageId":"a1"}); Gson
	     * leaves the null reason field out by default.
	     */
	    private void sendStates()
	    {    
	        for (State state : pendingStateList)
	        {
	            final StringBuilder builder = new StringBuilder();
	            builder.append("javascript:");
	            builder.append(getCallback());
	            builder.append("('");
	            builder.append(getCallbackId());
	            builder.append("',");
	            
	            Gson gson = new Gson();
	            builder.append(gson.toJson(state));
	            builder.append(")");
	            
	            Log.i(TAG, "Calling javascript: " + builder.toString());
	            
	            loadUrl(builder.toString());
	        }
	        
	        // Cleared only after the loop, so each queued state is delivered once and a later
	        // flush does not resend it.
	        pendingStateList.clear();
	    }
	    
	    /**
	     * Always queues first and flushes only when ready, so states keep their order whether or
	     * not the page has loaded.
	     */
	    private void sendState(State state)
	    {  
	        Log.i(TAG, "Adding state: " + new Gson().toJson(state));
	        
	        pendingStateList.add(state);
	        
	        // If page is ready send immediately
	        if (isPageReady())
	        {
	            sendStates();
	        }
	    }
	    
		/**
		 * The page's script calls this and pageReady on the bridge's own thread, so both hand their
		 * work to the UI thread, where the WebView and the pending states are used.
		 */
		@JavascriptInterface
		public void loadImage(final String callback, final String callbackId)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.i(TAG, "Loading image: " + callback + callbackId);
					
					setCallback(callback);
					setCallbackId(callbackId);
					
					PackageManager pm = getContext().getPackageManager();
					
					// Without a camera feature the loader is never invoked and the page gets a
					// failed state with this reason instead.
					if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) == false)
					{
					    State state = new State();
					    state.state = State.FAILED;
					    state.reason = "No camera available on device.";
					    
					    sendState(state);
					}
					else if (getImageLoader() == null)
					{
					    State state = new State();
					    state.state = State.FAILED;
					    state.reason = "Internal error.";
					    
					    sendState(state);
					}
					else
					{
						// The bridge itself is the callback, so the loader's result comes back
						// through onImageLoaded or onImageFailed and the shared queue.
						getImageLoader().loadImage(WebInterface.this);
					}
				}
			});
		}
		
		@JavascriptInterface
		public void pageReady()
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.i(TAG, "----- HTML PAGE READY -----");
					
					// The flag is raised before the flush, so any state produced afterwards skips
					// the queue in sendState.
					setPageReady(true);
					
					sendStates();
				}
			});
		}

        /**
         * A success state carries the loader's image id and waits in the queue if the page has not
         * called pageReady yet.
         */
        @Override
        public void onImageLoaded(String imageId)
        {
            State state = new State();
            state.state = State.SUCCESS;
            state.imageId = imageId;
            
            sendState(state);
        }

        /**
         * The loader's reason text reaches the page unchanged in the failed state.
         */
        @Override
        public void onImageFailed(String reason)
        {
            Log.i(TAG, "Image Failed: " + reason);
            
            State state = new State();
            state.state = State.FAILED;
            state.reason = reason;
            
            sendState(state);
        }
        
        public String getCallback()
        {
            return callback;
        }
        
        public void setCallback(String callback)
        {
            this.callback = callback;
        }
        
        public String getCallbackId()
        {
            return callbackId;
        }
        
        public void setCallbackId(String callbackId)
        {
            this.callbackId = callbackId;
        }

        public List<State> getPendingStateList()
        {
            return pendingStateList;
        }

        public void setPendingStateList(List<State> pendingStateList)
        {
            this.pendingStateList = pendingStateList;
        }

        public boolean isPageReady()
        {
            return pageReady;
        }

        public void setPageReady(boolean pageReady)
        {
            this.pageReady = pageReady;
        }
	}
	
    /**
     * Message type serialized by Gson into the object passed to the page callback; state holds one
     * of the constants below.
     */
    public static class State
    {
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";
        public static final String UPLOADING = "uploading";
        
        public String state;
        public String reason;
        public String imageId;
    }
    
    // Asset Loading
    private class FileHandler extends BasicFailureHandler implements GetHandler<URI>
    {   
        /**
         * Used for scripts, stylesheets and images given as asset paths; the resolved URI is
         * stored as a string so head() can read it with getAsString.
         */
        @Override
        public void success(String resourcePath, URI result)
        {
            Log.i(TAG, "Loaded uri: " + result.toString() + " for " + resourcePath);
            loadedAssets.put(resourcePath, new JsonPrimitive(result.toString()));
            contentReady();
        }
    }
	
    /**
     * Parses the bytes as UTF-8 JSON and stores the tree, which ends up under ns.assets for the
     * page's script.
     */
    private class JsonAssetHandler extends BasicFailureHandler implements GetHandler<byte[]>
    {
        @Override
        public void success(String resourcePath, byte[] result)
        {
            try
            {
                String jsonString = new String(result, "UTF-8");
                JsonParser parser = new JsonParser();
                
                loadedAssets.put(resourcePath, parser.parse(jsonString));
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                Log.e(TAG, "Bad asset returned: " + resourcePath, e);
            }
            catch (JsonParseException e)
            {
                Log.e(TAG, "Parse Exception for: " + resourcePath, e);
                // Counted as loaded, so the page still renders.
                loadedAssets.put(resourcePath, JsonNull.INSTANCE);
            }
            
            contentReady();
        }
    }
    
    /**
     * Keeps the response as plain text; the layout template is read back this way in body().
     */
    private class AssetHandler extends BasicFailureHandler implements GetHandler<byte[]>
    {
        @Override
        public void success(String resourcePath, byte[] result)
        {
            try
            {
                String jsonString = new String(result, "UTF-8");
                loadedAssets.put(resourcePath, new JsonPrimitive(jsonString));
            }
            catch (UnsupportedEncodingException e)
            {
                Log.e(TAG, "Bad asset returned: " + resourcePath, e);
            }
            
            contentReady();
        }
    }
    
    /**
     * Opens the system calendar editor filled with the event's title, description and begin and
     * end times in epoch milliseconds.
     */
    private class CalendarHandler extends BasicFailureHandler implements GetHandler<Event>
    {
        @Override
        public void success(String resourcePath, Event result)
        {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(Events.TITLE, result.getTitle());
            intent.putExtra(Events.DESCRIPTION, result.getDescription());
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, result.getStartTime().getMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, result.getEndTime().getMillis());
            try
            {
                // Any ActivityNotFoundException is caught here, so a missing calendar app leaves
                // the page unchanged.
                getContext().startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
            }
        }
    }

    // Instance
    private Style style;
    
    private String layoutName;
    private LayoutStyle layoutStyle;
    
    private AssetService assetService;
    
    /**
     * Every requested path; being a set, a path requested twice counts once, which keeps its size
     * comparable with the map's key count in contentReady.
     */
    private Set<String> assetSet = new HashSet<String>();
    /**
     * Results keyed by the same paths as assetSet: URI strings, parsed JSON, raw text or JsonNull.
     */
    private Map<String, JsonElement> loadedAssets = new HashMap<String, JsonElement>();
    /**
     * True while load() is issuing requests, so a handler that finishes early cannot trigger
     * rendering before all requests are registered.
     */
    private boolean loading = false;
    
    private ImageLoader imageLoader;
    
    private static boolean isUrl(String resource)
    {
    	return (resource.startsWith("http://") || resource.startsWith("https://"));
    }
    
    /**
     * Leaves style, layout and asset service unset.
     */
    protected HtmlLayoutView(Context context)
    {
        super(context);
    }
    
    /**
     * The effective style is baseStyle with style pushed on top, and the layout entry for
     * LayoutStyle.ALL acts as the base: the named layout's template replaces it and its script and
     * stylesheet lists are appended, e.g. ALL [a.js] and named [b.js] give [a.js, b.js], so shared
     * scripts load first.
     */
    public HtmlLayoutView(Context context, AssetService assetService, final Style baseStyle, final Style style, String layoutName)
    {
        super(context);
        
        // Needed for the generated head script and for the bridge calls.
        getSettings().setJavaScriptEnabled(true);
        
        StyleStack styleStack = new StyleStack(baseStyle);
        styleStack = styleStack.push(style);
        
        setStyle(styleStack.style());
        setLayoutName(layoutName);
        
        // Merge layout styles based on type 'all'
        LayoutStyle layoutStyle = getStyle().getLayout().get(LayoutStyle.ALL);
        // Missing ALL entries and null lists are replaced with empty ones so the addAll calls
        // below always have a list to add to.
        if (layoutStyle == null)
        {
        	layoutStyle = new LayoutStyle();
        }
        
        if (layoutStyle.getJavascript() == null)
        {
        	layoutStyle.setJavascript(new ArrayList<String>());
        }
        
        if (layoutStyle.getStylesheet() == null)
        {
        	layoutStyle.setStylesheet(new ArrayList<String>());
        }
        
        LayoutStyle realStyle = getStyle().getLayout().get(getLayoutName());
        
        layoutStyle.setTemplate(realStyle.getTemplate());
        layoutStyle.getJavascript().addAll(realStyle.getJavascript());
        layoutStyle.getStylesheet().addAll(realStyle.getStylesheet());
        
        // Merge layout style on top of 'all'
        setLayoutStyle(layoutStyle);
        
        setAssetService(assetService);
        
        // Registered before any page is loaded so the generated script can reach it under
        // WEB_INTERFACE_NAME.
        addJavascriptInterface(new WebInterface(), WEB_INTERFACE_NAME);
        
        setWebViewClient(new WebViewClient()
        {
        	@Override
        	public boolean shouldOverrideUrlLoading (WebView view, String url)
        	{
        		// Returning true stops the WebView from loading the URL itself.
        		boolean handled = true;
        		
        		if (url.startsWith(CALENDAR))
        		{
        		    String calendarResource = url.substring(CALENDAR.length());
        		    
        		    getAssetService().get(calendarResource, Event.class, new CalendarHandler());
        		}
        		else
        		{
            		// IntentFactory maps the URL to an intent; if it returns null, false is
            		// returned and the WebView navigates to the URL as usual.
            		Intent intent = IntentFactory.intentForUrl(getContext(), url, getStyle(), getAssetService().getConfig());
        		
            		handled = (intent != null);
            		
            		if (intent != null)
            		{
            		    getContext().startActivity(intent);
            		}
        		}

        		
        		return handled;
        	}
        });
        
        setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm)
            {
               // Sends page console output to logcat; returning true marks the message as handled.
               Log.d(TAG, cm.message() + " -- From line "
                                    + cm.lineNumber() + " of "
                                    + cm.sourceId() );
               return true;
            }
        });
    }
    
    /**
     * Remote URLs are skipped because head() references them directly; each local path is added to
     * assetSet before its request starts.
     */
    private void loadFileAssets(List<String> resources)
    {
        // Files
        for (String resource : resources)
        {
            if (isUrl(resource) == false)
            {
                getAssetSet().add(resource);
                getAssetService().get(resource, URI.class, new FileHandler());
            }
        }
    }
    
    /**
     * Unlike file assets, every path here is requested from the asset service, with no check for a
     * remote URL.
     */
    private void loadJsonAssets(List<String> resources)
    {
        Log.d(TAG, "Loading json assets.");
        
        // Json Assets
        for (String resource : resources)
        {
            Log.d(TAG, "Loading json asset: " + resource);
            
            getAssetSet().add(resource);
            getAssetService().get(resource, byte[].class, new JsonAssetHandler());
        }
    }
    
    /**
     * Remote URLs are fetched through the account service and asset paths through the asset
     * service; both store plain text.
     */
    private void loadAssets(List<String> resources)
    {
        // Raw assets, remote urls go through the account service
        for (String resource : resources)
        {
            getAssetSet().add(resource);
            
            if (isUrl(resource))
            {
                getAssetService().getAccountService().get(resource, byte[].class, new AssetHandler());
            }
            else
            {
                getAssetService().get(resource, byte[].class, new AssetHandler());
            }
        }
    }
    
    /**
     * Subclass hook: raw-text assets to fetch; empty by default.
     */
    protected List<String> assets()
    {
        return new ArrayList<String>();
    }
    
    /**
     * Subclass hook: paths whose parsed JSON appears in ns.assets; empty by default.
     */
    protected List<String> jsonAssets()
    {
        return new ArrayList<String>();
    }
    
    /**
     * Subclass hook: image paths to resolve and preload; head() calls it again, so it must return
     * the same paths both times or the lookups fail.
     */
    protected List<String> imageAssets()
    {
        return new ArrayList<String>();
    }
    
    /**
     * Subclass hook for the base of the ns object; head() adds its own keys afterwards, and
     * JsonObject.add replaces a member with the same name.
     */
    protected JsonObject context()
    {
        return new JsonObject();
    }
    
    /**
     * Requests scripts, stylesheets, images, JSON assets and finally the template, then renders as
     * soon as every response is in.
     */
    protected void load()
    {
    	setLoading(true);
    	
        // Js
        loadFileAssets(getLayoutStyle().getJavascript());
        
        // Css
        loadFileAssets(getLayoutStyle().getStylesheet());
        
        // Image urls
        loadFileAssets(imageAssets());
        
        // Json assets
        loadJsonAssets(jsonAssets());
        
        // Assets
        loadAssets(Collections.singletonList(getLayoutStyle().getTemplate()));
        
        // Responses that arrived during the loop were held back by the flag, so this call renders
        // if all are in; otherwise the last handler to finish renders.
        setLoading(false);
        
        contentReady();
    }

    /**
     * Null gives an empty rule "{}"; otherwise e.g. size 14 with no name gives "{ font-size: 14px;
     * color: <hex>; background-color: <hex>; }", with the view's background colour used when the
     * text style has none, and any font name added to fonts.
     */
    private String textCss(TextStyle textStyle, Set<String> fonts)
    {
        if (textStyle == null)
        {
            return "{}";
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            
            Color bgColor = getStyle().getBackgroundColor();
            if (textStyle.getBackgroundColor() != null)
            {
                bgColor = textStyle.getBackgroundColor();
            }
            
            builder.append("{ font-size: ");
            builder.append(textStyle.getFont().getSize());
            builder.append("px; color: ");
            builder.append(textStyle.getColor().asHexString());
            builder.append("; background-color: ");
            builder.append(bgColor.asHexString());
            builder.append(";");
            
            if (textStyle.getFont().getName() != null)
            {
                builder.append(" font-family: ");
                builder.append(textStyle.getFont().getName());
                fonts.add(textStyle.getFont().getName());
            }
            
            builder.append(" }");
            
            return builder.toString();
        }
    }
    
    private String fontCss(String font)
    {
        return "@font-face { font-family: " + font + "; src: url(\"file:///android_asset/fonts/" + font + "\"); }\n";
    }
    
    /**
     * Title and primary rules are always written and the secondary rule only when set; collected
     * fonts are then inserted at the front, each once, because the set drops duplicates.
     */
    private String styleCss()
    {
        StringBuilder builder = new StringBuilder();

        Set<String> fonts = new HashSet<String>();
        
        builder.append(".nustyle_title ");
        builder.append(textCss(getStyle().getTitleText(), fonts));
        builder.append("\n.nustyle_primary ");
        builder.append(textCss(getStyle().getPrimaryText(), fonts));
        builder.append("\n");
        
        if (getStyle().getSecondaryText() != null)
        {
            builder.append(".nustyle_secondary ");
            builder.append(textCss(getStyle().getSecondaryText(), fonts));
            builder.append("\n");
        }
        
        // Insert font-face definitions
        for (String font : fonts)
        {
            builder.insert(0, fontCss(font));
        }
        
        return builder.toString();
    }
    
    /**
     * Emits script tags, inline and linked CSS, and a script that defines ns, preloads images and
     * calls the bridge; local paths are looked up in loadedAssets, so this runs only after
     * contentReady has seen every asset.
     */
    private String head()
    {
        StringBuilder builder = new StringBuilder();
        
        // Js
        for (String js : getLayoutStyle().getJavascript())
        {
        	Log.i(TAG, "Javascript: " + js);
        	
        	String url;
        	
        	if (isUrl(js))
        	{
        		url = js;
        	}
        	else
        	{
        		final String uuid = "uuid";
        		JsonElement jsonElement = getLoadedAssets().get(js);
            	// A fresh random uuid query parameter gives each build a different URL for the
            	// same local file.
            	url = jsonElement.getAsString() + "?" + uuid + "=" + UUID.randomUUID().toString();	
        	}
        	
            builder.append("<script src=\"");
            builder.append(url);
            builder.append("\" type=\"text/javascript\" charset=\"utf-8\"> </script>\n");
        }
        
        // Css
        builder.append("<style type=\"text/css\">\n");
        builder.append(styleCss());
        builder.append("\n</style>\n");
        
        for (String css : getLayoutStyle().getStylesheet())
        {
        	String url = css;
        	
        	if (isUrl(css) == false)
        	{
        		final String uuid = "uuid";
        		JsonElement jsonElement = getLoadedAssets().get(css);
            	url = jsonElement.getAsString() + "?" + uuid + "=" + UUID.randomUUID().toString();	
        	}
        	
        	Log.i(TAG, "Stylesheet: " + url);
            builder.append("<link rel=\"stylesheet\" href=\"");
            builder.append(url);
            builder.append("\" type=\"text/css\" />\n");
        }
        
        // Namespace object
        JsonObject ns = context();
        // Every loaded asset, including script and stylesheet URIs and the template text, is
        // copied into ns.assets under its path.
        JsonObject assetObject = new JsonObject();
        
        Set<Entry<String, JsonElement>> assetEntries = getLoadedAssets().entrySet();
        for (Entry<String, JsonElement> entry : assetEntries)
        {
        	assetObject.add(entry.getKey(), entry.getValue());	
        }	
        
        ns.add("assets", assetObject);
        
        // Context
        ns.add(ACCOUNT_ID, new JsonPrimitive(getAssetService().getAccountService().getConfig().getAccountId()));
        ns.add(BASE_URL, new JsonPrimitive(getAssetService().getAccountService().getConfig().getBaseUrl()));
        ns.add(ENVIRONMENT, new JsonPrimitive(getAssetService().getConfig().getEnvironment()));
        ns.add(PLATFORM, new JsonPrimitive("iphone"));
        ns.add(LOCALE, new JsonPrimitive("en"));
        
        // Installation, user and slug keys are added only when the identity and each value are
        // non-null, so the page must handle them being absent.
        String userSlug = null;
        
        // Identity
        if (IdentityService.sharedIdentityService().getIdentity() != null)
        {
        	if (IdentityService.sharedIdentityService().getIdentity().getInstallId() != null)
        	{
        		ns.add(INSTALL_ID, new JsonPrimitive(IdentityService.sharedIdentityService().getIdentity().getInstallId()));
        	}
        	
        	if (IdentityService.sharedIdentityService().getIdentity().getUserId() != null)
        	{
        		ns.add(USER_ID, new JsonPrimitive(IdentityService.sharedIdentityService().getIdentity().getUserId()));
        	}
        	
        	userSlug = IdentityService.sharedIdentityService().getIdentity().getUserSlug();
        }
        
        if (userSlug != null)
        {
        	ns.add(USER_SLUG, new JsonPrimitive(userSlug));
        }
        
        UserData userData = IdentityService.sharedIdentityService().getUserData();
        if (userData != null)
        {
        	ns.add(USER_DATA, new Gson().toJsonTree(userData));
        }
        
        // Write out namespace
        builder.append("<script type=\"text/javascript\" charset=\"utf-8\">\nvar ns = ");
        builder.append(ns.toString());
        builder.append(";\n");
        
        // Writes quoted, comma-separated URLs, e.g. two images give
        // jQuery.preLoadImages("u1","u2") and none give jQuery.preLoadImages(); jQuery and
        // preLoadImages must come from the layout's scripts, as nothing here defines them.
        builder.append("jQuery.preLoadImages(");
        
        boolean first = true;
        for (String resource : imageAssets())
        {
            if (first)
            {
                first = false;
            }
            else
            {
                builder.append(",");
            }
            
            builder.append("\"");
            JsonElement jsonElement = getLoadedAssets().get(resource);
            String url = jsonElement.getAsString();
            
            builder.append(url);
            builder.append("\"");
        }
        
        builder.append(");\n");
        
        // Write out device hints
        builder.append("var pelmerix = { \"device\" : { \"platform\" : \"android\" } };\n");
        
        // Call pageReady
        builder.append("Android.pageReady();\n");
        
        builder.append("</script>\n");
        
        return builder.toString();
    }
    
    /**
     * Inserts the template text hidden with display none; nothing in this class makes it visible.
     */
    private String body()
    {
        JsonElement jsonElement = getLoadedAssets().get(getLayoutStyle().getTemplate());
        String template = jsonElement.getAsString();
        
        StringBuilder outerTemplate = new StringBuilder();
        outerTemplate.append("<div id=\"content\" style=\"display: none;\">");
        outerTemplate.append(template);
        outerTemplate.append("</div>");
        
        return outerTemplate.toString();
    }
    
    /**
     * The body gets the nustyle_primary class so the primary text rule from styleCss applies to
     * the whole page.
     */
    private String html()
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append("<html>\n");
        builder.append("<head>\n");
        builder.append(head());
        builder.append("\n");
        builder.append("</head>\n");
        builder.append("<body class=");
        builder.append("\"nustyle_primary\"");
        builder.append(">\n");
        builder.append(body());
        builder.append("\n");
        builder.append("</body>\n");
        builder.append("</html>\n");
        
        return builder.toString();
    }
    
    private void loadHtml()
    {
        String html = html();
        
        // The asset base URL lets relative references in the template resolve against the app's
        // bundled assets.
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }
    
    /**
     * Renders once all requests have answered, e.g. with five paths requested and four stored
     * nothing happens, and the fifth handler's call finds 5 equal to 5 and loads the page.
     */
    private void contentReady()
    {
        if (isLoading() == false && getAssetSet().size() == getLoadedAssets().size())
        {
            loadHtml();
        }
    }
    
    public Style getStyle()
    {
        return style;
    }

    public void setStyle(Style style)
    {
        this.style = style;
    }

    public String getLayoutName()
    {
        return layoutName;
    }

    public void setLayoutName(String layoutName)
    {
        this.layoutName = layoutName;
    }

    public LayoutStyle getLayoutStyle()
    {
        return layoutStyle;
    }

    public void setLayoutStyle(LayoutStyle layoutStyle)
    {
        this.layoutStyle = layoutStyle;
    }

    public AssetService getAssetService()
    {
        return assetService;
    }

    public void setAssetService(AssetService assetService)
    {
        this.assetService = assetService;
    }

    public Set<String> getAssetSet()
    {
        return assetSet;
    }

    public void setAssetSet(Set<String> assetSet)
    {
        this.assetSet = assetSet;
    }

    public Map<String, JsonElement> getLoadedAssets()
    {
        return loadedAssets;
    }

    public void setLoadedAssets(Map<String, JsonElement> loadedAssets)
    {
        this.loadedAssets = loadedAssets;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
    }
    
}

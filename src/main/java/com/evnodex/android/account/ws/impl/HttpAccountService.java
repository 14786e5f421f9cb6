/*
 * SENDS GETS, POSTS AND PUTS THROUGH AN HTTP CLIENT. EACH RUNS AS A TASK, TRACKED IN A MAP FROM
 * REQUEST TO TASK UNTIL ITS RESPONSE OR ERROR IS HANDLED. RESPONSES PASS THROUGH
 * INTERNALRESPONSEHANDLER, WHICH READS THE BODY AND ROUTES BY STATUS CLASS EITHER TO THE SUCCESS
 * METHOD FOR THAT VERB OR TO THE CALLER'S FAILURE CALLBACKS. GETS CARRY THE CACHED ETAG, AND A
 * SUCCESSFUL GET IS STORED IN THE SHARED RESPONSE CACHE AND THEN DELIVERED BY THE CACHED SERVICE,
 * WHICH DOES THE DECODING; POST RESULTS ARE DECODED HERE. SHUTDOWN CANCELS EVERY TRACKED TASK.
 */
package com.evnodex.android.account.ws.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.AccountServiceError;
import com.evnodex.android.account.ws.FailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.PostHandler;
import com.evnodex.android.account.ws.PutHandler;
import com.evnodex.android.account.ws.ResponseObjectHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class HttpAccountService extends AbstractAccountService implements AccountService {

	private static final String IF_NONE_MATCH_HEADER = "If-None-Match";

	private static final String ETAG_HEADER = "ETag";

	private static final String TAG = "HttpAccountService";

	private Config config = null;

	/**
	 * HOLDS EACH ISSUED REQUEST UNTIL HANDLERESPONSE OR HANDLEEXCEPTION REMOVES IT, SO SHUTDOWN
	 * CAN CANCEL WHATEVER IS STILL OPEN.
	 */
	private Map<HttpUriRequest, HttpRequestTask> requestMap = new HashMap<HttpUriRequest, HttpRequestTask>();

	private HttpClient httpClient = null;

	private Context context = null;

	private CachedResponseAccountService cachedResponseAccountService = null;

	// CONSTRUCTOR
	public HttpAccountService(Context context, CachedResponseAccountService cachedResponseAccountService,
			HttpClient httpClient, Config config) {
		super();
		// SET CONFIG
		setConfig(config);
		// SET HTTP CLIENT
		setHttpClient(httpClient);
		// SET CONTEXT
		setContext(context);
		// SET CACHED SERVICE
		setCachedResponseAccountService(cachedResponseAccountService);
	}

	private void issueRequest(HttpUriRequest request, HttpResponseHandler httpResponseHandler) {
		HttpRequestTask httpRequestTask = new HttpRequestTask(getHttpClient(), request, httpResponseHandler);
		// THE TASK IS RECORDED BEFORE EXECUTE IS CALLED, SO ITS ENTRY IS ALREADY IN PLACE WHEN THE
		// TASK STARTS AND SHUTDOWN CAN REACH IT.
		getRequestMap().put(request, httpRequestTask);
		httpRequestTask.execute();
	}

	/**
	 * HANDLES A 2XX GET BY UPDATING THE SHARED CACHE, NOT BY DECODING THE BODY ITSELF.
	 */
	public class HttpGetHandler<T> extends HttpResponseObjectHandler<T> {

		public HttpGetHandler(Class<T> clazz, GetHandler<T> getObjectHandler) {
			super(clazz, getObjectHandler);
		}

		@Override
		public void success(String resourcePath, String etag, byte[] bytes) {

			Log.d(TAG, "Successful get of: " + resourcePath + " length: " + bytes.length + " etag: " + etag);

			// THE CACHE KEY IS REBUILT FROM THE PATH, SO IT MATCHES THE URL THE CACHED SERVICE
			// LOOKS UP.
			String resourceUrl = config.toResourceUrl(resourcePath);
			RestResponse restResponse = new RestResponse(resourceUrl, etag, bytes);
			getCachedResponseAccountService().getResponseCache().put(restResponse);

			// DROP THE STALE FILE, THEN SERVE THE FRESH RESPONSE FROM THE CACHE
			getCachedResponseAccountService().clear(resourcePath);
			// THE ORDER MATTERS: PUT, THEN CLEAR, THEN GET. CLEAR DELETES ANY FILE WRITTEN FROM
			// OLDER BYTES, SO A URI REQUEST MAKES THE CACHED SERVICE WRITE THE NEW BYTES. THE CAST
			// HOLDS BECAUSE THE CONSTRUCTOR ONLY TAKES A GETHANDLER.
			getCachedResponseAccountService().get(resourcePath, getClazz(), (GetHandler<T>) getHandler());
		}
	}

	/**
	 * DECODES A 2XX POST BODY DIRECTLY, USING THE SAME BYTE, URI AND JSON BRANCHES AS THE CACHED
	 * SERVICE, BUT NOTHING IS CACHED.
	 */
	public class HttpPostHandler<T> extends HttpResponseObjectHandler<T> {

		public HttpPostHandler(Class<T> clazz, PostHandler<T> postObjectHandler) {
			super(clazz, postObjectHandler);
		}

		@Override
		public void success(String resourcePath, String etag, byte[] bytes) {
			if (hasHandler()) {

				if (getClazz().isAssignableFrom(byte[].class)) {
					getHandler().success(resourcePath, getClazz().cast(bytes));
				} else if (getClazz().isAssignableFrom(URI.class)) {

					// UNLIKE A CACHED GET, THE FILE IS OVERWRITTEN ON EVERY SUCCESS. THE PATH
					// COMES FROM THE POST URL: E.G. "ORDERS/RECEIPT.PDF" IS WRITTEN AS RECEIPT.PDF
					// IN DIRECTORY ORDERS UNDER THE PRIVATE CONTENT DIRECTORY. A PATH WITHOUT A
					// '/' MAKES SUBSTRING THROW.
					File rootDir = getContext().getDir("content", Context.MODE_PRIVATE);
					String basePath = resourcePath;
					String pathPart = basePath.substring(0, basePath.lastIndexOf('/'));
					String filePart = basePath.substring(basePath.lastIndexOf('/') + 1);
					File dir = new File(rootDir, pathPart);
					dir.mkdirs();
					File file = new File(dir, filePart);
					try (FileOutputStream outputStream = new FileOutputStream(file)) {
						outputStream.write(bytes);
					} catch (IOException e) {
						Log.e(TAG, "Failed to write file: " + basePath + " for Asset: " + resourcePath, e);
						file.delete();
						getHandler().localFailure(resourcePath);
						return;
					}

					getHandler().success(resourcePath, getClazz().cast(file.toURI()));

				} else {
					Gson gson = gson();
					String str = null;
					try {
						str = new String(bytes, "UTF-8");
						T object = gson.fromJson(str, getClazz());
						getHandler().success(resourcePath, object);
					} catch (UnsupportedEncodingException e) {
						Log.wtf(TAG, "Should never happen.");
						getHandler().localFailure(resourcePath);
					} catch (JsonSyntaxException e) {
						Log.e(TAG, "Json Syntax Exception: " + resourcePath, e);
						getHandler().localFailure(resourcePath);
					}

				}

			}
		}
	}

	/**
	 * A PUT SUCCESS PASSES NO BODY TO THE CALLER; THE RESPONSE BYTES AND ETAG ARE IGNORED.
	 */
	public class HttpPutHandler extends InternalResponseHandler<PutHandler> {

		public HttpPutHandler(PutHandler handler) {
			super(handler);
		}

		@Override
		public void success(String resourcePath, String etag, byte[] bytes) {
			if (getHandler() != null) {
				getHandler().success(resourcePath);
			}
		}
	}

	private HttpEntity createEntity(Object entity) {
		return createEntity(entity, null);
	}

	/**
	 * A BYTE ARRAY IS SENT AS GIVEN, WITH CONTENTTYPE SET ONLY IF IT IS NON-NULL. ANY OTHER OBJECT
	 * IS SENT AS UTF-8 JSON TYPED APPLICATION/JSON, AND CONTENTTYPE IS NOT USED. IF THE CHARSET IS
	 * REJECTED, THE RESULT IS NULL.
	 */
	private HttpEntity createEntity(Object entity, String contentType) {

		HttpEntity httpEntity = null;
		if (byte[].class.isInstance(entity)) {
			ByteArrayEntity temp = new ByteArrayEntity(byte[].class.cast(entity));
			httpEntity = temp;
			if (contentType != null) {
				temp.setContentType(contentType);
			}
		} else {
			Gson gson = gson();
			String json = gson.toJson(entity);
			try {
				StringEntity stringEntity = new StringEntity(json, "UTF-8");
				stringEntity.setContentType("application/json");
				httpEntity = stringEntity;
			} catch (UnsupportedCharsetException e) {
				Log.wtf(TAG, "Should never happen!");
			}
		}
		return httpEntity;
	}

	@Override
	public <T> void get(String resourcePath, Class<T> clazz, GetHandler<T> getObjectHandler) {
		// CREATE AN HTTP GET HANDLER
		HttpGetHandler<T> httpGetObjectHandler = new HttpGetHandler<T>(clazz, getObjectHandler);
		// GET RESOURCE URL
		String resourceUrl = getConfig().toResourceUrl(resourcePath);
		// INSTANTIATE HTTP REQUEST
		HttpGet request = new HttpGet(resourceUrl);
		// GET THE EXISTING RESPONSE
		RestResponse restResponse = getCachedResponseAccountService().getResponseCache().get(resourceUrl);

		// ONLY A CACHED RESPONSE THAT CAME WITH AN ETAG MAKES THE REQUEST CONDITIONAL. A 304 REPLY
		// FALLS IN NONE OF THE STATUS BRANCHES OF HANDLERESPONSE, SO NO CALLBACK FIRES AND
		// WHATEVER WAS SERVED FROM THE CACHE STANDS.
		if (restResponse != null && restResponse.getEtag() != null) {
			Log.d(TAG, "Adding etag " + restResponse.getEtag() + " to " + resourcePath);
			request.addHeader(IF_NONE_MATCH_HEADER, restResponse.getEtag());
		}

		issueRequest(request, httpGetObjectHandler);
	}

	@Override
	public <T> void post(Object entity, String postUrl, Class<T> clazz, PostHandler<T> getObjectHandler) {
		// A NULL CONTENT TYPE LEAVES A BYTE BODY UNTYPED AND HAS NO EFFECT ON A JSON BODY.
		post(entity, postUrl, null, clazz, getObjectHandler);
	}

	@Override
	public <T> void post(Object entity, String postUrl, String contentType, Class<T> clazz, PostHandler<T> getObjectHandler) {
		// CREATE AN HTTP POST HANDLER
		HttpPostHandler<T> httpPostObjectHandler = new HttpPostHandler<T>(clazz, getObjectHandler);
		// CREATE AN HTTP POST
		HttpPost request = new HttpPost(getConfig().toResourceUrl(postUrl));
		request.setEntity(createEntity(entity, contentType));

		issueRequest(request, httpPostObjectHandler);
	}

	@Override
	public void put(Object entity, String putUrl, PutHandler putObjectHandler) {
		// CREATE AN HTTP PUT HANDLER
		HttpPutHandler httpPutObjectHandler = new HttpPutHandler(putObjectHandler);
		// CREATE AN HTTP PUT
		HttpPut request = new HttpPut(getConfig().toResourceUrl(putUrl));
		// NO CONTENT TYPE IS PASSED, SO A BYTE ARRAY BODY IS SENT UNTYPED.
		request.setEntity(createEntity(entity));
		issueRequest(request, httpPutObjectHandler);
	}

	@Override
	public void shutdown() {
		// ONLY REQUESTS THAT HAVE NOT YET BEEN HANDLED ARE STILL IN THE MAP, SO FINISHED ONES ARE
		// NOT TOUCHED.
		for (HttpRequestTask requestTask : getRequestMap().values()) {
			requestTask.cancel(true);
		}
		getRequestMap().clear();
	}

	/**
	 * ALWAYS FALSE, BECAUSE THIS SERVICE HOLDS NO RESOURCES OF ITS OWN TO CHECK.
	 */
	@Override
	public boolean exists(String resourcePath) {
		// NO CHANCE
		return false;
	}

	@Override
	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Map<HttpUriRequest, HttpRequestTask> getRequestMap() {
		return requestMap;
	}

	public void setRequestMap(Map<HttpUriRequest, HttpRequestTask> requestMap) {
		this.requestMap = requestMap;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public CachedResponseAccountService getCachedResponseAccountService() {
		return cachedResponseAccountService;
	}

	public void setCachedResponseAccountService(CachedResponseAccountService cachedResponseAccountService) {
		this.cachedResponseAccountService = cachedResponseAccountService;
	}

	/* INNER CLASS */
	public abstract class InternalResponseHandler<T extends FailureHandler> implements HttpResponseHandler {

		/**
		 * THE CALLER'S HANDLER, WHICH MAY BE NULL. EACH PATH CHECKS FOR NULL BEFORE CALLING IT;
		 * FOR GETS THE CHECK HAPPENS INSIDE THE CACHED SERVICE.
		 */
		private T handler = null;

		// CONSTRUCTOR
		public InternalResponseHandler(T handler) {
			super();
			// SET HANDLER
			setHandler(handler);
		}

		/**
		 * CALLED ONLY FOR A 2XX STATUS, WITH THE FULL BODY (EMPTY IF THERE WAS NONE) AND THE FIRST
		 * ETAG HEADER, OR NULL IF THERE IS NONE.
		 */
		public abstract void success(String resourcePath, String etag, byte[] bytes);

		@Override
		public void handleResponse(HttpUriRequest request, HttpResponse response) {
			int code = response.getStatusLine().getStatusCode();
			String resourceUrl = request.getURI().toString();
			// THE PATH IS RECOVERED FROM THE REQUEST URL, SO CALLBACKS NAME THE RESOURCE THE WAY
			// THE CALLER DID, AS LONG AS FROMRESOURCEURL UNDOES TORESOURCEURL.
			String resourcePath = getConfig().fromResourceUrl(resourceUrl);

			HttpEntity entity = response.getEntity();
			byte[] bytes = new byte[0];
			// THE BODY IS READ IN FULL BEFORE DISPATCH. A REPLY WITH NO BODY, SUCH AS 204, GIVES NO
			// BYTES. IF THE READ FAILS, THE REQUEST IS A NETWORK FAILURE WHATEVER ITS STATUS.
			try {
				if (entity != null) {
					bytes = EntityUtils.toByteArray(entity);
				}
			} catch (IOException e) {
				Log.w(TAG, e);
				handleException(request, e);
				return;
			} finally {
				// THE STREAM IS CLOSED EVEN AFTER A FAILED READ. ERRORS FROM CLOSING ARE IGNORED,
				// BECAUSE BY THEN THE BYTES ARE IN HAND OR THE FAILURE HAS BEEN REPORTED.
				try {
					if (entity != null && entity.getContent() != null) {
						entity.getContent().close();
					}
				} catch (IllegalStateException e) {
				} catch (IOException e) {
				}
			}

			// THE THREE RANGES DO NOT OVERLAP, SO AT MOST ONE CALLBACK RUNS, AND 1XX AND 3XX CODES
			// SUCH AS 304 RUN NONE. E.G. A 404 GOES TO USERFAILURE, AND A 503 GOES TO
			// SERVERFAILURE WITH NO ERROR BODY.
			if (code >= 200 && code < 300) {
				String etag = null;
				Header header = response.getFirstHeader(ETAG_HEADER);
				if (header != null) {
					etag = header.getValue();
				}
				success(resourcePath, etag, bytes);
			}
			if (code >= 400 && code < 500) {
				userFailure(resourcePath, code);
			}
			if (code >= 500) {
				serverFailure(resourcePath, code, null);
			}
			// THE REQUEST IS REMOVED ONLY AFTER THE CALLBACK RETURNS, WHATEVER THE STATUS WAS.
			getRequestMap().remove(request);
		}

		@Override
		public void handleException(HttpUriRequest request, Exception exception) {
			// ANY EXCEPTION, INCLUDING A FAILED BODY READ, IS REPORTED AS A NETWORK FAILURE, AND
			// THE REQUEST IS DROPPED FROM THE MAP.
			String resourceUrl = request.getURI().toString();
			String resourcePath = getConfig().fromResourceUrl(resourceUrl);
			networkFailure(resourcePath);
			getRequestMap().remove(request);
		}

		public void networkFailure(String resourcePath) {

			Log.w(TAG, "Network failure accessing: " + resourcePath);

			if (hasHandler()) {
				getHandler().networkFailure(resourcePath);
			}
		}

		public void serverFailure(String resourcePath, int code, AccountServiceError accountServiceError) {

			Log.w(TAG, "Server failure accessing: " + resourcePath + " (" + code + ")");

			if (hasHandler()) {
				getHandler().serverFailure(resourcePath, code, accountServiceError);
			}

		}

		public void userFailure(String resourcePath, int code) {

			Log.w(TAG, "User failure accessing: " + resourcePath + " (" + code + ")");

			if (hasHandler()) {
				getHandler().userFailure(resourcePath, code);
			}
		}

		public boolean hasHandler() {
			return getHandler() != null;
		}

		// GETTERS
		public T getHandler() {
			return handler;
		}

		// SETTERS
		public void setHandler(T handler) {
			this.handler = handler;
		}
	}

	/**
	 * ADDS THE TARGET CLASS THAT THE GET AND POST SUCCESS METHODS USE TO CHOOSE BETWEEN RAW BYTES,
	 * A FILE URI AND JSON DECODING.
	 */
	public abstract class HttpResponseObjectHandler<T> extends InternalResponseHandler<ResponseObjectHandler<T>> {

		private Class<T> clazz = null;

		// CONSTRUCTOR
		public HttpResponseObjectHandler(Class<T> clazz, ResponseObjectHandler<T> handler) {
			super(handler);
			// SET THE CLASS FROM THE PARAMETER
			setClazz(clazz);
		}

		// GETTERS
		public Class<T> getClazz() {
			return clazz;
		}

		// SETTERS
		public void setClazz(Class<T> clazz) {
			this.clazz = clazz;
		}
	}
}

/*
 * Posts a named server method with string parameters to one HTTP endpoint on a background thread,
 * then reports the parsed JSON back through a callback. executeMethodInBackground stores the
 * callback and method name, builds either a URL-encoded form or a multipart body, and starts an
 * HTTPClientConnector task. The task's doInBackground sends the POST and turns the reply into a
 * list of JSONObject or an HTTPFault. onPostExecute then calls requestDidFinish or requestDidFail
 * on the stored callback. The callback and methodName fields are shared by every task this
 * instance starts, so each new call replaces what earlier pending tasks will report to.
 */
package com.calrolin.gentedelfud.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {
	private static final String DEFAULT_ENDPOINT_URL = "http://www.foodservice.example/ws/api.php";
	private static final String TAG = "HTTPClient";
	
	/**
	 * Set once by a constructor and read by every background task when it builds its POST.
	 */
	private String ENDPOINT_URL = null;
	
	public interface HTTPClientCallback {
		public void requestDidFinish(HTTPClient client, List<JSONObject> results);
		public void requestDidFail(HTTPClient client, Exception e, HTTPFault fault);
	}
	
	private HTTPClientCallback _callback;
	/**
	 * Public so a callback can tell which method a finished request was for; it holds the name
	 * from the latest execute call.
	 */
	public String methodName = null;
	
	/**
	 * Construct
	 */
	public HTTPClient() {
		// A system property can point requests at another server; without it the built-in default
		// is used.
		ENDPOINT_URL = System.getProperty("gentedelfud.endpoint", DEFAULT_ENDPOINT_URL);
	}
	
	public HTTPClient(String namespace, String soapActionBase, String endpointURL) {
		ENDPOINT_URL = endpointURL;
	}

	/**
	 * Execute method in background
	 * 
	 * @param callback
	 * @param _methodName
	 * @param params
	 * @throws UnsupportedEncodingException 
	 */
	public void executeMethodInBackground(HTTPClientCallback callback, String _methodName, Map<String, String> params) throws UnsupportedEncodingException {
		Log.d(TAG, "Execute");
		_callback = callback;
		methodName = _methodName;
		// Building the entity can throw before any task starts, so an encoding error reaches the
		// caller directly and the callback is never called.
		HttpEntity entity = createEntity(methodName, params);
		new HTTPClientConnector(this).execute(entity);
	}
	
	/**
	 * Same flow as the form variant, but it sends a multipart body so that a file can be attached.
	 */
	public void executeMethodInBackground(HTTPClientCallback callback, String _methodName, Map<String, String> params, File file) throws UnsupportedEncodingException {
		Log.d(TAG, "Execute");
		_callback = callback;
		methodName = _methodName;
		MultipartEntity entity = createMultipartEntity(methodName, params, file);
		new HTTPClientConnector(this).execute(entity);
	}
	
	/**
	 * Every part is a StringBody except an attached file; parameter values are encoded as UTF-8.
	 */
	private MultipartEntity createMultipartEntity(String methodName, Map<String, String> params, File file) throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("method", new StringBody(methodName));
		if (params != null && !params.isEmpty()) {
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = params.get(key);
				entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
			}
		}
		// The "file" part is always sent, as an empty string when no file is given, so the server
		// always receives that field.
		if (file == null) {
			entity.addPart("file", new StringBody(""));
		} else {
			FileBody fileBody = new FileBody(file);
			entity.addPart("file", fileBody);
		}
		return entity;
	}
	
	/**
	 * Always sends "method" first and then each map entry; a null or empty map sends only the
	 * method name.
	 */
	private HttpEntity createEntity(String methodName, Map<String, String> params) throws UnsupportedEncodingException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("method", methodName));
		if (params != null && !params.isEmpty()) {
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = params.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
		}
		HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
		return entity;
	}
	
	/**
	 * AsyncTask that posts the entity to the endpoint in the background
	 * and hands the parsed results or the fault to the callback.
	 */
	private class HTTPClientConnector extends AsyncTask<HttpEntity, Void, List<JSONObject>> {
		
		private HTTPClient _client;
		/**
		 * Set by doInBackground on the worker thread and read by onPostExecute on the UI thread,
		 * which AsyncTask runs afterwards; either may stay null, for example an error reply yields
		 * a fault with no exception.
		 */
		private Exception e = null;
		private HTTPFault h = null;
		
		public HTTPClientConnector(HTTPClient client) {
			_client = client;
		}

		@Override
		protected List<JSONObject> doInBackground(HttpEntity ...params) {
			// Only the first entity is used; both execute methods pass exactly one.
			HttpEntity entity = params[0];
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(ENDPOINT_URL);
			httpPost.setEntity(entity);

			List<JSONObject> list;
			try {
				// Call method
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entityres = response.getEntity();
				// If the response has no body, this empty list is returned, which still counts as
				// success with no results.
				list = new ArrayList<JSONObject>();
				if (entityres != null) {
					InputStream instream = entityres.getContent();
					String result= stream2String(instream);
					instream.close();

					// Tries the body as a single object first; null means it is not one, so it is
					// parsed as an array instead. For example, [{"a":1},{"b":2}] fails as an
					// object and yields a two-element list.
					JSONObject over = getResASObject(result);
					if (over == null) {
						try {
							JSONArray array = new JSONArray(result);

							// Any element that is not an object throws JSONException, which turns
							// the whole reply into a failure.
							for (int i=0; i<array.length(); i++) {
								JSONObject elem = array.getJSONObject(i);
								list.add(elem);
							}

							return list;
							
						} catch (JSONException exc) {
							e = exc;
							h = new HTTPFault();
							list = null;
						}
					} else {
						try {
							// An object whose "response_type" is "error" becomes a fault built
							// from its own message and code, with no exception. For example,
							// {"response_type":"error","message":"x","response_code":3} fails with
							// message x and code 3.
							if (over.get("response_type").equals("error")) {
								h = new HTTPFault(over);
								list = null;
							} else {
								list.add(over);
							}
						} catch (JSONException exc) {
							list.add(over);
						}
					}
					
				}
				
			} catch (UnknownHostException exc) {
				e = exc;
				h = new HTTPFault("Impossibile raggiungere il Server");
				list = null;
			} catch (Exception exc) {
				e = exc;
				h = new HTTPFault();
				list = null;
			}

			return list;
		}

		protected void onPostExecute(List<JSONObject> result) {
			Log.d(TAG, "Get Results");
			// A null list is the only failure signal; an empty list is still reported as success.
			if (result == null) {
				_callback.requestDidFail(_client, e, h);

			} else {            	  
				_callback.requestDidFinish(_client, result);
			}
		}	

		/**
		 * Reads line by line and appends a newline after each, so a body "a" becomes "a\n"; a read
		 * error returns whatever was read so far.
		 */
		private String stream2String(InputStream instream) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					instream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return sb.toString();
		}

		/**
		 * Returns null instead of throwing, which lets the caller fall back to array parsing.
		 */
		private JSONObject getResASObject(String result) {
			JSONObject object = null;

			try {
				object = new JSONObject(result);
			} catch (JSONException ex) {
				return object;
			}

			return object;
		}

	};
}

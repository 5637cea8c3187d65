package com.talvavia.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.talvavia.TalvaviaApplication;
import com.talvavia.entity.Auth;
import com.talvavia.entity.Location;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.lanterix.lib.api.ApiCallListenerInterface;
import de.lanterix.lib.utils.LogBlg;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Class to handle the API-Service
 */
@SuppressWarnings("unused")
public class ApiService {

	public static final int ERRORID_0 = 0;
	// URL to the server
	public static String SERVER_URL = "https://www.service.example/erp_app/";
	public static final String TAG = ApiService.class.getSimpleName();
	private TalvaviaApplication talvaviaApplication;

	public ApiService(TalvaviaApplication talvaviaApplication) {
		this.talvaviaApplication = talvaviaApplication;
	}

	/**
	 * Create the Auth-Data, needed in every request
	 */
	private Auth createAuthData() {
		String language = Locale.getDefault().getLanguage();
		Auth auth = new Auth();
		// Only the language code "de" selects German; every other locale, including unknown ones,
		// falls back to English.
		if(language.equals("de")) {
			auth.setLanguage(Auth.LANGUAGE_GERMAN);
		} else {
			auth.setLanguage(Auth.LANGUAGE_ENGLISH);
		}
		auth.setUsername(talvaviaApplication.getUsername());
		auth.setToken(talvaviaApplication.getToken());
		// The location is fixed, not read from the device, so every request carries the same
		// coordinates.
		auth.setLocation(new Location("53.399965", "9.998786"));
		return auth;
	}

	/**
	 * Method to perform an API-Call and start it in a background task
	 */
	public void performApiCall(Request apiRequest, ApiCallListenerInterface listener) {
		// Auth is rebuilt per call, so username and token changes in the application apply to the
		// next request.
		apiRequest.setAuth(createAuthData());

		new CallApiTask(listener).execute(apiRequest);
	}

	/**
	 * AsyncTask for calling the API and executing type
	 * 
	 */
	private class CallApiTask extends
			AsyncTask<Request, Void, GpApiResponse> {

		private ApiCallListenerInterface listener;

		public CallApiTask(ApiCallListenerInterface listener) {
			this.listener = listener;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected GpApiResponse doInBackground(Request... apiRequests) {

			// Only the first request is posted; any further arguments to execute are ignored.
			GpApiResponse apiResponse = postData(apiRequests[0]);

			// Runs on the background thread, so the listener can do heavy work here before the UI
			// thread is involved.
			if (apiResponse != null && listener != null) {
				listener.beforeBackgroundComplete(apiResponse);
			}

			return apiResponse;
		}

		@Override
		protected void onPostExecute(GpApiResponse result) {
			// A null result covers no network, an exception, and an empty body alike, so the
			// listener cannot tell them apart. Without a listener, as in doInBackground, nobody is told.
			if (listener == null) {
				return;
			}
			if (result != null) {
				listener.onComplete(result);
			} else {
				listener.onError(new ApiException());
			}
		}
	}

	private boolean hasNetworkConnection() {
		ConnectivityManager connManager = (ConnectivityManager) talvaviaApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the info is null, which counts as disconnected.
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
	
	
	/**
	 * Send an API-Call as JSON to the server URL
	 * 
	 * @param apiRequest
	 * @return the parsed response, or null without network or on failure
	 */
	public GpApiResponse postData(Request apiRequest) {

		GpApiResponse responseObject = null;

		if ((hasNetworkConnection())) {

			HttpParams httpParameters = new BasicHttpParams();
			// Both connect and read wait at most 10000 ms, so a stalled call fails after about 10
			// s per phase.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			Gson gson = new Gson();
			String json = gson.toJson(apiRequest);

			try {
				HttpPost httppost = new HttpPost(SERVER_URL);

				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-Type", "application/json");

				StringEntity se = new StringEntity(json);
				se.setContentEncoding(new BasicHeader(
						"Content-Type", "application/json"));

				// Put json in post request
				httppost.setEntity(se);

				// Send request with httpclient & retrieve response
				HttpResponse response = httpclient.execute(httppost);

				String responseString = EntityUtils.toString(response.getEntity());
				longInfo(responseString);
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.registerTypeAdapter(java.util.Date.class, new DateAdapter());
				Gson gsonResponse = gsonb.create();
				// An empty body parses to null, which leaves the method returning null.
				responseObject = gsonResponse.fromJson(responseString, GpApiResponse.class);

				if (responseObject != null) {
					// The HTTP status is copied in after parsing, overriding the 200 set by the
					// default constructor.
					responseObject.setStatusCode(response.getStatusLine()
							.getStatusCode());
				}

				LogBlg.v(TAG, "response: " + responseObject);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each call has its own client, so its connections are released here.
				httpclient.getConnectionManager().shutdown();
			}
		}

		return responseObject;
	}

	/**
	 * Logs in 4000-character chunks, recursing on the rest; a 9000-character string logs as 4000,
	 * 4000 and 1000.
	 */
	public void longInfo(String str) {
		if(str.length() > 4000) {
			LogBlg.v(TAG, str.substring(0, 4000));
			longInfo(str.substring(4000, str.length()));
		} else
			LogBlg.v(TAG, str);
	}

}

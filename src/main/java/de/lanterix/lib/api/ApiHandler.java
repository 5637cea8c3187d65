/*
 * Runs HTTP GET requests and passes the result to a listener. performApiCall starts a new
 * AsyncTask for each request, and its worker thread runs callApi. For a file request, callApi
 * writes the body to a file through the FileService given at construction; otherwise it reads the
 * body into a StringApiResponse. The listener gets beforeBackgroundComplete while still on the
 * worker thread, then onComplete or onError on the UI thread. Any IOException or ApiException is
 * logged and turned into a null result, which is reported as onError.
 */
package de.lanterix.lib.api;

import android.os.AsyncTask;

import de.lanterix.lib.utils.FileService;
import de.lanterix.lib.utils.LogBlg;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiHandler {

	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int RESPONSE_READ_TIMEOUT = 30000;

	public static final String TAG = ApiHandler.class.getSimpleName();

	private FileService fileService;

	public ApiHandler(FileService fileService) {
		this.fileService = fileService;
	}

	public ApiHandler() {

	}

	/**
	 * Startet einen Serverabruf. Bei FileApiRequest wird die Antwort in eine Datei gespeichert,
	 * sonst als String geliefert.
	 * @param apiRequest
	 * @return ApiResponse-Objekt
	 * @throws ApiException wenn fuer einen FileApiRequest kein FileService konfiguriert ist
	 * @throws IOException bei Verbindungs- oder Lesefehlern
	 */
	protected ApiResponse callApi(ApiRequest apiRequest) throws IOException, ApiException {

		URL url = ApiUtils.createUrlFromString(apiRequest.getUrl());
		LogBlg.d(TAG, "connect: " + url.toString());
		HttpURLConnection urlConnection;
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setReadTimeout(RESPONSE_READ_TIMEOUT /* milliseconds */);
		urlConnection.setConnectTimeout(CONNECTION_TIMEOUT /* milliseconds */);
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoInput(true);
		urlConnection.connect();
		// The status code is only logged and passed on. For a status of 400 or above,
		// HttpURLConnection.getInputStream throws an IOException below, so the listener gets
		// onError.
		int responseCode = urlConnection.getResponseCode();
		LogBlg.d(TAG, "(" + url.toString() + ") response code: " + responseCode);

		ApiResponse response;
		if (apiRequest instanceof FileApiRequest) {
			// A handler built with the no-argument constructor has no FileService, so every file
			// request fails here.
			if (fileService == null) {
				throw new ApiException("FileService nicht konfiguriert");
			} else {
				fileService.saveToFile(urlConnection.getInputStream(), ((FileApiRequest) apiRequest).getTargetFilename());
				response = new ApiResponse(responseCode);
			}
		} else {
			response = new StringApiResponse(ApiUtils.inputStreamToString(urlConnection.getInputStream()), responseCode);
		}
		return response;
	}

	public void performApiCall(ApiRequest apiRequest, ApiCallListenerInterface listener) {
		// A new task is needed for each call, because an AsyncTask instance can run only once.
		CallApiTask callApiTask = new CallApiTask(listener);
		callApiTask.execute(apiRequest);
	}

	private class CallApiTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

		private ApiCallListenerInterface listener;

		public CallApiTask(ApiCallListenerInterface listener) {
			this.listener = listener;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);

		}

		@Override
		protected ApiResponse doInBackground(ApiRequest... apiRequests) {
			try {
				ApiResponse apiResponse = callApi(apiRequests[0]);
				if (apiResponse!=null) {
					listener.beforeBackgroundComplete(apiResponse);
				}
				return apiResponse;
			} catch (IOException e) {
				LogBlg.e(TAG, "IOException: " + e.getMessage());
			} catch (ApiException e) {
				LogBlg.e(TAG, "ApiException: " + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse apiResponse) {
			if (apiResponse != null) {
				listener.onComplete(apiResponse);
			} else {
				// The listener gets a new exception with no cause; the details are only in the
				// log.
				listener.onError(new ApiException());

			}
		}
	}



}

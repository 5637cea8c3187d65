package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvavia.api.DateAdapter;

import de.lanterix.lib.api.ApiCallListenerInterface;
import de.lanterix.lib.api.ApiHandler;
import de.lanterix.lib.api.ApiRequest;
import de.lanterix.lib.api.ApiResponse;
import de.lanterix.lib.api.FileApiRequest;
import de.lanterix.lib.api.StringApiResponse;
import de.lanterix.lib.utils.DateHelper;
import de.lanterix.lib.utils.FileService;
import de.lanterix.lib.utils.SmartTimeResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The library de.lanterix.lib (ApiHandler, FileService, DateHelper) and the app's wire dates.
 */
public class LibraryTest extends AppTestBase {

	@Test
	public void apiHandlerGetsAUrlAsAStringOrIntoAFile() {
		FileService files = app.getFileService();
		ApiHandler handler = new ApiHandler(files);
		Answer text = call(handler, new ApiRequest(server.getAtomFeedUrl()));
		assertEquals(200, text.response.getStatusCode());
		String feed = ((StringApiResponse) text.response).getBody();
		assertTrue(feed, feed.startsWith("<?xml") && feed.contains("<title>Router firmware leaks passwords</title>"));

		Answer file = call(handler, new FileApiRequest(server.getAtomFeedUrl(), "alerts.xml"));
		assertEquals(200, file.response.getStatusCode());
		// The feed dates each entry relative to now, which may have moved on by a second.
		String stamps = "<published>[^<]*</published>";
		assertEquals(feed.replaceAll(stamps, ""), files.readFromFile("alerts.xml").replaceAll(stamps, ""));
	}

	@Test
	public void apiHandlerReportsFailuresToTheListener() {
		Answer missing = call(new ApiHandler(app.getFileService()), new ApiRequest(server.getBaseUrl() + "/missing"));
		assertNotNull(missing.error);
		assertNull(missing.response);
		Answer noFileService = call(new ApiHandler(), new FileApiRequest(server.getAtomFeedUrl(), "alerts.xml"));
		assertNotNull(noFileService.error);
		assertFalse(app.getFileService().fileExists("alerts.xml"));
	}

	@Test
	public void fileServiceKeepsStringsAndObjectsUntilDeleted() {
		FileService files = app.getFileService();
		assertNull(files.readFromFile("reminder.json"));
		files.saveToFile("reminder.json", "[]");
		// Longer than one read block, and replacing what was there.
		StringBuilder reminders = new StringBuilder("[");
		for (int i = 0; i < 300; i++)
			reminders.append("{\"contractId\":").append(5000 + i).append("},");
		files.saveToFile("reminder.json", reminders.append("]").toString());
		assertEquals(reminders.toString(), files.readFromFile("reminder.json"));

		List<String> contracts = new ArrayList<String>(Arrays.asList("5001", "5002"));
		files.saveObject("contract_list", contracts);
		assertTrue(files.fileExists("contract_list"));
		assertEquals(contracts, files.readObject("contract_list"));
		files.deleteFile("contract_list");
		assertFalse(files.fileExists("contract_list"));
		assertNull(files.readObject("contract_list"));
	}

	@Test
	public void aDownloadThatBreaksOffIsAnErrorAndItsStreamIsClosed() {
		boolean[] closed = { false };
		InputStream breaksOff = new InputStream() {
			private int left = 100;

			@Override
			public int read() throws IOException {
				if (left-- > 0)
					return 'x';
				throw new IOException("Connection reset");
			}

			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertThrows(IOException.class, () -> app.getFileService().saveToFile(breaksOff, "alerts.xml"));
		assertTrue(closed[0]);
	}

	@Test
	public void anArchiveIsUnpackedWithItsFoldersAndAFailedUnpackIsTriedAgain() throws IOException {
		FileService files = app.getFileService();
		files.unzip("docs", "docs.zip");
		assertFalse(files.contentPackageExists("docs"));

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files.getDirectoryPath(), "docs.zip")))) {
			zip.putNextEntry(new ZipEntry("manuals/utm.txt"));
			zip.write("UTM manual".getBytes());
		}
		files.unzip("docs", "docs.zip");
		assertEquals("UTM manual", files.readFromFile("docs/manuals/utm.txt"));
	}

	@Test
	public void serverDatesAreUnixSecondsAndNonNumbersBecomeNull() {
		// ApiService reads replies with this adapter.
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();
		assertEquals(new Date(1700000000000L), gson.fromJson("1700000000", Date.class));
		assertNull(gson.fromJson("\"2024-01-31\"", Date.class));
		assertNull(gson.fromJson("{}", Date.class));
	}

	@Test
	public void dateHelperTellsHowLongAgoAndParsesDates() {
		assertEquals(Integer.valueOf(0), DateHelper.formatTimeSmart(new Date()).minutes);
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(Integer.valueOf(1), DateHelper.formatTimeSmart(noon.getTime()).days);
		noon.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(Integer.valueOf(2), DateHelper.formatTimeSmart(noon.getTime()).days);
		noon.add(Calendar.DAY_OF_MONTH, -1);
		SmartTimeResult older = DateHelper.formatTimeSmart(noon.getTime());
		assertEquals(noon.getTime(), older.date);
		assertNull(older.days);

		assertEquals("31.12.2024", DateHelper.formatDate(DateHelper.stringToDate("2024-12-31", "yyyy-MM-dd")));
		assertNull(DateHelper.stringToDate("soon", "yyyy-MM-dd"));
		assertEquals("", DateHelper.formatDate(null));
	}

	private Answer call(ApiHandler handler, ApiRequest request) {
		Answer answer = new Answer();
		handler.performApiCall(request, answer);
		waitUntil("the answer to " + request.getUrl(), () -> answer.response != null || answer.error != null);
		return answer;
	}

	/** Keeps what ApiHandler hands to its listener. */
	private static class Answer implements ApiCallListenerInterface {
		volatile ApiResponse response;
		volatile Exception error;

		@Override
		public void beforeBackgroundComplete(ApiResponse response) {
		}

		@Override
		public void onComplete(ApiResponse response) {
			this.response = response;
		}

		@Override
		public void onError(Exception e) {
			error = e;
		}
	}
}

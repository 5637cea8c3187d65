/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging from Google Play services (not
 * available here). A small replacement with only the members the app calls. No push service
 * exists here, so register() makes up a registration id locally, and getMessageType() reads the
 * "message_type" extra of a received intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Registers the device for push messages and tells the kinds of received messages apart.
 */
public class GoogleCloudMessaging {

	/** A regular message with the sender's data in its extras. */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	/** The server deleted pending messages. */
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	/** A message sent upstream could not be delivered. */
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/**
	 * The stand-in holds no state worth sharing, so every call makes a new instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * Returns a new registration id made from the sender ids, the package name and a random UUID.
	 *
	 * @throws IOException declared like the real call, which goes to the network; never thrown here
	 */
	public String register(String... senderIds) throws IOException {
		// Returns at once on any thread; the real call blocks on the network and refuses the main
		// thread.
		return TextUtils.join(",", senderIds) + ":" + context.getPackageName() + ":" + UUID.randomUUID();
	}

	/**
	 * The "message_type" extra of the intent, or {@link #MESSAGE_TYPE_MESSAGE} when it has none.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}

/*
 * Concrete push service that, once a GCM registration completes, passes the new registration id to
 * the content service supplied at construction.
 */
package com.talvavia.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvavia.service.ContentService;

public class TalvaviaPushService extends PushService {
    private ContentService contentService;

    public TalvaviaPushService(Context context, SharedPreferences sharedPreferences, String senderId, ContentService contentService) {
        super(context, sharedPreferences, senderId);
        this.contentService = contentService;
    }


    /**
     * Runs on the registration task's background thread, not the main thread.
     */
    @Override
    protected void onDeviceRegistered(String regId) {
        contentService.pushRegister(regId);
    }


}

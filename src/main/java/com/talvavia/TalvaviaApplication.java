/*
 * Process-wide state and services, created before any activity. onCreate opens private preferences
 * named after this class and sets the default Calligraphy font that BaseActivity applies. It then
 * loads the saved username, password and token, builds the services, configures the image loader
 * and sets up push registration. Credential setters write to preferences with commit before
 * updating the cached field, so both agree; login state is just a non-empty token. The selected
 * menu item is held only in memory, so every MainMenu in the process shares it, and it is lost
 * when the process ends.
 */
package com.talvavia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvavia.api.ApiService;
import com.talvavia.notification.LocalNotificationService;
import com.talvavia.push.TalvaviaPushService;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.lanterix.lib.utils.FileService;
import de.lanterix.lib.utils.LogBlg;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TalvaviaApplication extends Application {

    public static final String TAG = TalvaviaApplication.class.getSimpleName();
    public static final String CONTACT_EMAIL = "info@vendor.example";
    public static String REMINDER_FILENAME_JSON = "reminder.json";
    public static final int PARTNER_MAX_DISTANCE = 500;
    public static String GTP_SECURITY_RSS_FEED_URL = "http://www.heise.de/security/news/news-atom.xml";

    public static final String FORGOT_PASSWORD_URL = "https://www.vendor-portal.example/component/option,com_registration/task,lostPassword/";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Keys into the preferences opened in onCreate; renaming one leaves earlier stored values
     * unread under the new key.
     */
    public static final String PREF_USERNAME = "username";
    public static final String PREF_PASSWORD = "password";
    public static final String PREF_TOKEN = "token";
    public static final String PREF_ALLOW_PUSHES = "allowPushNotifications";

    public static final String GOOGLE_ANALYTICS_PREFIX = "/Android";
    public static final String GOOGLE_ANALYTICS_PRODUCTCENTRAL = "/productcentral";
    public static final String GOOGLE_ANALYTICS_PRODUCTS = "/products";
    public static final String GOOGLE_ANALYTICS_PRODUCT = "/product";
    public static final String GOOGLE_ANALYTICS_NEWS = "/news";
    public static final String GOOGLE_ANALYTICS_SUPPORT = "/support";
    public static final String GOOGLE_ANALYTICS_SETTINGS = "/settings";

    /**
     * Cached copies of the stored values, read once in onCreate with an empty string as default.
     */
    private String username;
    private String password;
    private String token;
    private SharedPreferences sharedAppPreferences;
    private ApiService apiService;
    private ContentService contentService;
    private TalvaviaPushService pushService;
    private FileService fileService;
    private MainMenuItem selectedMainMenuItem;
    private LocalNotificationService localNotificationService;

    @Override
    public void onCreate() {
        super.onCreate();

        // Opened first, since the credential reads and initGcmPushService both use it.
        sharedAppPreferences = getSharedPreferences(TalvaviaApplication.class.getName(), Context.MODE_PRIVATE);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/LinotypeUnivers.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        username = sharedAppPreferences.getString(PREF_USERNAME, "");
        password = sharedAppPreferences.getString(PREF_PASSWORD, "");
        token = sharedAppPreferences.getString(PREF_TOKEN, "");

        // initServices must run before initGcmPushService, which hands the push service the
        // content service built there; in the reverse order it would get null.
        initServices();
        initUniversalImageLoader();
        initGcmPushService();
    }

    private void initServices() {
        // Built in dependency order: the content service takes apiService, and the notification
        // service takes fileService.
        fileService = new FileService(getPackageName(), getBaseContext(), false);
        apiService = new ApiService(this);
        contentService = new ContentServiceImpl(apiService, this);
        localNotificationService = new LocalNotificationService(this, fileService);
    }

    public boolean hasNetworkConnection() {
        boolean hasConnectedWifi = false;
        boolean hasConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // True if any network typed WIFI or MOBILE is connected; other types are not counted.
        // Example: Wi-Fi down and mobile connected gives true.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    hasConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    hasConnectedMobile = true;
        }
        return hasConnectedWifi || hasConnectedMobile;
    }


    /**
     * Public, so a later call builds a new push service and replaces the old one.
     */
    public void initGcmPushService() {
        pushService = new TalvaviaPushService(getBaseContext(), getSharedPreferences(), GCM_SENDER_ID, getContentService());
        final String regid = pushService.getRegistrationId();

        // A missing or empty registration id starts registration in the background; otherwise the
        // stored id is only logged.
        if (regid == null || regid.length() == 0) {
            pushService.registerBackground();
        } else {
            LogBlg.v(TAG, "GCM registration id: " + regid);
        }
    }

    /**
     * Initialize Universal Image Loader
     */
    private void initUniversalImageLoader() {
        // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving bitmap memory.
        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Create global configuration and initiate ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .memoryCache(new LruMemoryCache(3145728))
                .memoryCacheSize(3145728)
                .threadPoolSize(5)
                .build();

        ImageLoader.getInstance().init(config);
    }

    public ApiService getApiService() {
        return apiService;
    }

    public void setApiService(ApiService apiService) {
        this.apiService = apiService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public FileService getFileService() {
        return fileService;
    }

    public void setContentService(ContentService contentService) {
        this.contentService = contentService;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // The value is written with commit, which waits for the write, and is then cached;
        // setPassword and setToken follow the same order.
        sharedAppPreferences.edit().putString(PREF_USERNAME, username).commit();
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        sharedAppPreferences.edit().putString(PREF_PASSWORD, password).commit();
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        sharedAppPreferences.edit().putString(PREF_TOKEN, token).commit();
        this.token = token;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedAppPreferences;
    }

    public void setSharedPreferences(SharedPreferences sharedAppPreferences) {
        // Later setters write to the new store, but the cached username, password and token are
        // not reloaded from it.
        this.sharedAppPreferences = sharedAppPreferences;
    }

    public void setAllowPushNotifications(boolean allowPush) {
        // Kept only in preferences, not in a field.
        sharedAppPreferences.edit().putBoolean(PREF_ALLOW_PUSHES, allowPush).commit();
    }

    public boolean isLoggedIn() {
        // A null or empty token means logged out; doLogout leaves it empty.
        return getToken() != null && getToken().length() > 0;
    }

    public boolean isPushNotificationsAllowed() {
        // False until a value has been saved.
        return sharedAppPreferences.getBoolean(PREF_ALLOW_PUSHES, false);
    }

    public void doLogout() {
        // The username stays stored. Token and password are cleared in preferences and fields
        // before the content service removes its content.
        setToken("");
        setPassword("");

        contentService.deleteContentAfterLogout();
    }

    public MainMenuItem getSelectedMainMenuItem() {
        return selectedMainMenuItem;
    }

    public void setSelectedMainMenuItem(MainMenuItem selectedMainMenuItem) {
        // Not saved to preferences, so it is null again after the process restarts.
        this.selectedMainMenuItem = selectedMainMenuItem;
    }

    public LocalNotificationService getLocalNotificationService() {
        return localNotificationService;
    }

    public void setLocalNotificationService(LocalNotificationService localNotificationService) {
        this.localNotificationService = localNotificationService;
    }

}

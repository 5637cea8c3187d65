/*
 * Each public fetch builds a Request and passes it, with a Done callback, to loadList or
 * loadDetail. The Done decides whether Handlers get a Message with the request id, which usually
 * carries no data. Callers then read the content through the get methods, which return the held
 * lists themselves. Cache ages live in cacheTimes, keyed by request name or by request name and
 * id, and are persisted with the content. Logout and the three actions clear the affected keys, so
 * the next fetch goes to the server.
 */
package com.talvavia.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvavia.TalvaviaApplication;
import com.talvavia.api.ApiException;
import com.talvavia.api.ApiRequests;
import com.talvavia.api.ApiService;
import com.talvavia.api.GpApiResponse;
import com.talvavia.api.Request;
import com.talvavia.api.Result;
import com.talvavia.api.requests.DetailsContractRequest;
import com.talvavia.api.requests.DetailsFaqRequest;
import com.talvavia.api.requests.DetailsNewsRequest;
import com.talvavia.api.requests.DetailsPatchRequest;
import com.talvavia.api.requests.DetailsProductRequest;
import com.talvavia.api.requests.DetailsSupportJobRequest;
import com.talvavia.api.requests.ImprintRequest;
import com.talvavia.api.requests.ListContactsRequest;
import com.talvavia.api.requests.ListPatchesRequest;
import com.talvavia.api.requests.ListTechDocsRequest;
import com.talvavia.api.requests.PushRegisterRequest;
import com.talvavia.api.requests.RequestLicenceRequest;
import com.talvavia.api.requests.SignInRequest;
import com.talvavia.api.requests.StartSupportJobRequest;
import com.talvavia.api.requests.TaskPushSupportAnswerRequest;
import com.talvavia.entity.Contact;
import com.talvavia.entity.Contract;
import com.talvavia.entity.Doc;
import com.talvavia.entity.Imprint;
import com.talvavia.entity.NewSupportJob;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.OneQuestion;
import com.talvavia.entity.Patch;
import com.talvavia.entity.Product;
import com.talvavia.entity.SignIn;
import com.talvavia.entity.SupportJob;
import com.talvavia.entity.Training;
import com.talvavia.notification.ContractNotification;
import com.talvavia.notification.LocalNotificationService;
import com.talvavia.support.YouTubeResponse;
import com.google.gson.Gson;

import de.lanterix.lib.api.ApiCallListenerInterface;
import de.lanterix.lib.api.ApiHandler;
import de.lanterix.lib.api.ApiRequest;
import de.lanterix.lib.api.ApiResponse;
import de.lanterix.lib.api.StringApiResponse;
import de.lanterix.lib.utils.LogBlg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Content service of the app. Fetches content through the ApiService, keeps it in memory and in the
 * ContentPersister, and answers the registered Handlers on the main looper with
 * {@code Message.obtain(handler, requestId, obj)}.
 * <p>
 * Unforced fetches answer from the held content while it is younger than {@link #CACHE_TIME_MILLIS}
 * and, when the request fails, answer with the held content after the error path. Forced fetches
 * always go to the server and on failure only take the error path. A secured request answered with
 * {@link #ERRORID_INVALID_TOKEN} clears the token and asks the LoginListener for the login.
 */
public class ContentServiceImpl implements ContentService {

    public static final String TAG = ContentServiceImpl.class.getSimpleName();

    /**
     * URL of the training video feed (YouTube GData v2 JSON, the shape of YouTubeResponse). Not final,
     * so a run can point it at another server.
     */
    public static String YOUTUBE_FEED_URL = "https://gdata.youtube.com/feeds/api/users/talvavia/uploads?v=2&alt=json";

    /**
     * How long fetched content counts as fresh, in milliseconds.
     */
    public static long CACHE_TIME_MILLIS = 15 * 60 * 1000;

    /**
     * Error id of a secured request whose token is missing or no longer valid.
     */
    public static final int ERRORID_INVALID_TOKEN = 2;

    /**
     * The contract reminder is due this many days before the contract's due date.
     */
    public static final int NOTIFICATION_DAYS_BEFORE_DUE_DATE = 30;

    // Request ids the callers register their Handlers under
    public static final int ID_PRODUCTS = 1;
    /**
     * Answers carry the id as Message.what and usually null as obj. Error Messages use what = 0,
     * which none of these ids takes.
     */
    public static final int ID_PRODUCT = 2;
    public static final int ID_PATCH = 3;
    public static final int ID_LOGIN = 4;
    public static final int ID_CONTRACTS = 5;
    public static final int ID_TRAININGS = 6;
    public static final int ID_NEWS_LIST = 7;
    public static final int ID_ONE_NEWS = 8;
    public static final int ID_PATCHES = 9;
    public static final int ID_NEWS_OVERVIEW = 10;
    public static final int ID_DOCS = 12;
    public static final int ID_CONTRACT = 13;
    public static final int ID_YOUTUBE = 14;
    public static final int ID_ONE_QUESTION = 15;
    public static final int ID_QUESTIONS = 16;
    /**
     * Same value as ID_QUESTIONS, so a Handler registered under 16 gets both the FAQ list answer
     * and the support job refresh answer and cannot tell them apart by what.
     */
    public static final int ID_SUPPORT_JOBS_REFRESH = 16;
    public static final int ID_SUPPORT = 17;
    public static final int ID_SUPPORT_JOB = 19;
    public static final int ID_SUPPORT_ANSWER = 21;
    public static final int ID_START_SUPPORT_JOB = 22;
    public static final int ID_LICENCE = 23;
    public static final int ID_CONTACTS = 25;
    public static final int ID_IMPRINT = 26;

    /**
     * Cache key of the video feed. It is not a request name, and no removeCacheTimes call in this
     * class uses a prefix that matches it.
     */
    private static final String CACHE_KEY_YOUTUBE = "youTubeFeed";

    private ApiService apiService;
    private TalvaviaApplication app;
    private ContentPersister contentPersister;
    /**
     * Bound to the main looper, so pushRegister can start its API call there whatever thread calls
     * it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoginListener loginListener;
    private ErrorHandler errorHandler;
    /**
     * Handlers per request id, kept in registration order. Every access synchronizes on this map.
     */
    private final Map<Integer, Set<Handler>> handlers = new HashMap<Integer, Set<Handler>>();
    /**
     * Error Handlers in registration order; every access synchronizes on this set, and a Handler
     * added twice is kept once.
     */
    private final Set<Handler> errorHandlers = new LinkedHashSet<Handler>();

    /**
     * Time of the last successful fetch per cache key. Lists and the imprint use the request name,
     * details use the name, a colon and the id, and the feed uses CACHE_KEY_YOUTUBE. The whole map
     * is written to the ContentPersister on each change.
     */
    private HashMap<String, Date> cacheTimes;
    private List<Product> products;
    private List<Product> productDetails;
    private List<Contract> contracts;
    /**
     * contractDetails, questionDetails and supportJobDetails start empty and are never loaded from
     * storage. After each start they are empty, even though their cache times were persisted.
     */
    private List<Contract> contractDetails = new ArrayList<Contract>();
    private List<Training> trainings;
    private List<Patch> patches;
    private List<Patch> patchDetails;
    private List<OneNews> news;
    private List<OneNews> newsDetails;
    private ArrayList<Contact> contacts;
    private List<Doc> docs;
    private List<OneQuestion> questions;
    private List<OneQuestion> questionDetails = new ArrayList<OneQuestion>();
    private List<SupportJob> supportJobs;
    private List<SupportJob> supportJobDetails = new ArrayList<SupportJob>();
    private YouTubeResponse youTubeResponse;
    private Imprint imprint;

    public ContentServiceImpl(ApiService apiService, TalvaviaApplication app) {
        this.apiService = apiService;
        this.app = app;
        contentPersister = new ContentPersister(app.getFileService());

        // Stored content is loaded up front, so the get methods answer before any fetch. Each list
        // is copied into a new ArrayList because loadList later refills it in place with clear and
        // addAll.
        cacheTimes = contentPersister.loadCacheTimes();
        products = new ArrayList<Product>(contentPersister.loadProductList());
        productDetails = new ArrayList<Product>(contentPersister.loadProductDetailList());
        contracts = new ArrayList<Contract>(contentPersister.loadContractList());
        trainings = new ArrayList<Training>(contentPersister.loadTrainingList());
        patches = new ArrayList<Patch>(contentPersister.loadPatchList());
        patchDetails = new ArrayList<Patch>(contentPersister.loadPatchDetailList());
        news = new ArrayList<OneNews>(contentPersister.loadNewsList());
        newsDetails = new ArrayList<OneNews>(contentPersister.loadNewsDetailList());
        contacts = new ArrayList<Contact>(contentPersister.loadContactList());
        docs = new ArrayList<Doc>(contentPersister.loadDocList());
        questions = new ArrayList<OneQuestion>(contentPersister.loadQuestionList());
        supportJobs = new ArrayList<SupportJob>(contentPersister.loadSupportJobList());
        youTubeResponse = contentPersister.loadYouTubeResponse();
        // setImprint reads the imprint's content, so a null Imprint from the ContentPersister
        // would throw NullPointerException here.
        setImprint(contentPersister.loadImprint());
    }

    // *****************************************************************************
    // Handler registry
    // *****************************************************************************

    @Override
    public void registerHandler(Handler handler, Integer requestId) {
        synchronized (handlers) {
            Set<Handler> set = handlers.get(requestId);
            if (set == null) {
                set = new LinkedHashSet<Handler>();
                handlers.put(requestId, set);
            }
            // LinkedHashSet ignores a second add of the same Handler, so registering twice still
            // gives one Message per answer.
            set.add(handler);
        }
    }

    @Override
    public void unregisterHandler(Handler handler, Integer requestId) {
        synchronized (handlers) {
            Set<Handler> set = handlers.get(requestId);
            if (set != null) {
                // Removing the last Handler leaves an empty set in the map, which
                // isHandlerRegistered treats as not registered.
                set.remove(handler);
            }
        }
    }

    @Override
    public boolean isHandlerRegistered(Integer requestId) {
        synchronized (handlers) {
            Set<Handler> set = handlers.get(requestId);
            // True only while at least one Handler is in the id's set.
            return set != null && !set.isEmpty();
        }
    }

    @Override
    public void registerErrorHandler(Handler handler) {
        synchronized (errorHandlers) {
            errorHandlers.add(handler);
        }
    }

    @Override
    public void unregisterErrorHandler(Handler handler) {
        synchronized (errorHandlers) {
            errorHandlers.remove(handler);
        }
    }

    @Override
    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Posts the answer to the handler's looper.
     */
    private void sendMessage(Handler handler, int requestId, Object obj) {
        // The Message has what = requestId and obj as given; arg1 and arg2 stay 0.
        Message.obtain(handler, requestId, obj).sendToTarget();
    }

    /**
     * Posts the answer to every Handler registered under the id; the set is copied first, because
     * the Handlers unregister themselves.
     */
    private void notifyHandlers(int requestId, Object obj) {
        List<Handler> snapshot;
        synchronized (handlers) {
            Set<Handler> set = handlers.get(requestId);
            snapshot = set != null ? new ArrayList<Handler>(set) : new ArrayList<Handler>();
        }
        // Messages are sent outside the lock, so a Handler registered while this loop runs misses
        // this answer.
        for (Handler handler : snapshot) {
            sendMessage(handler, requestId, obj);
        }
    }

    /**
     * Answers the passed handler, or every Handler under the id when no handler was passed.
     */
    private void answer(Handler handler, int requestId, Object obj) {
        // With a handler, only that one gets the Message, even when others are registered under
        // the same id.
        if (handler != null) {
            sendMessage(handler, requestId, obj);
        } else {
            notifyHandlers(requestId, obj);
        }
    }

    private void notifyErrorHandlers(Exception e) {
        List<Handler> snapshot;
        synchronized (errorHandlers) {
            snapshot = new ArrayList<Handler>(errorHandlers);
        }
        for (Handler handler : snapshot) {
            // Error Messages carry what = 0 and the exception as obj.
            sendMessage(handler, 0, e);
        }
    }

    /**
     * Hands a failure to the ErrorHandler and to every registered error Handler.
     */
    private void reportError(Exception e) {
        LogBlg.e(TAG, "request failed: " + e);
        if (errorHandler != null) {
            // The ErrorHandler is told before the error Handlers; both are skipped or reached
            // independently.
            errorHandler.showError(e);
        }
        notifyErrorHandlers(e);
    }

    /**
     * The token was rejected: forget it and ask for the login, which returns to the caller's id.
     */
    private void requestLogin(int requestId) {
        // The token becomes an empty string, not null. Error Handlers then receive a bare
        // ApiException with no cause, and the LoginListener gets the id to come back to.
        app.setToken("");
        notifyErrorHandlers(new ApiException());
        if (loginListener != null) {
            loginListener.showLogin(requestId);
        }
    }

    // *****************************************************************************
    // Requests and caching
    // *****************************************************************************

    /**
     * Told when a load has finished; {@code answer} says whether the caller should get its answer.
     */
    private interface Done {
        void done(boolean answer);
    }

    /**
     * Answers the handler (or the id's Handlers) when the load says so.
     */
    private Done answerTo(final Handler handler, final int requestId) {
        return new Done() {
            @Override
            public void done(boolean answer) {
                if (answer) {
                    // obj stays null; the caller reads the content through the get methods.
                    answer(handler, requestId, null);
                }
            }
        };
    }

    /**
     * Waits for {@code parts} loads and then answers once; the answer is given only if every load
     * says so.
     */
    private Done all(final int parts, final Done done) {
        return new Done() {
            // pending counts the loads still running, and answer ANDs their results. With all(3,
            // ...) and done(true), done(false), done(true), answer is false after the third call,
            // so nothing is sent. Each load must call done exactly once, or the final call never
            // comes.
            private int pending = parts;
            private boolean answer = true;

            @Override
            public void done(boolean partAnswer) {
                // Once false, answer stays false for the remaining parts.
                answer = answer && partAnswer;
                if (--pending == 0) {
                    done.done(answer);
                }
            }
        };
    }

    /**
     * Listener for one API call: sorts the answer into success, rejected token and other failures.
     */
    private abstract class ResponseListener implements ApiCallListenerInterface {
        /**
         * Id for the login when the request is secured, otherwise null.
         */
        private Integer loginRequestId;

        /**
         * A null id means the request is not secured: errorId 2 is then reported like any other
         * error instead of asking for the login.
         */
        ResponseListener(Integer loginRequestId) {
            this.loginRequestId = loginRequestId;
        }

        @Override
        public void beforeBackgroundComplete(ApiResponse response) {
        }

        @Override
        public void onComplete(ApiResponse response) {
            // The listener is registered with apiService, whose answers are cast to GpApiResponse;
            // any other response type throws ClassCastException here.
            GpApiResponse gpApiResponse = (GpApiResponse) response;
            Result result = gpApiResponse.getResult();
            // Three outcomes. A Result with errorId ERRORID_0 is success. errorId 2 on a secured
            // request asks for the login. Everything else, including a missing Result, is
            // reported. For example, errorId 2 on an unsecured request, where loginRequestId is
            // null, falls to the last branch.
            if (result != null && result.getErrorId() == ApiService.ERRORID_0) {
                onSuccess(gpApiResponse);
            } else if (result != null && result.getErrorId() == ERRORID_INVALID_TOKEN && loginRequestId != null) {
                requestLogin(loginRequestId);
                // The login has already been asked for, so no error is reported; the subclass
                // learns of it through the flag.
                onFailure(true);
            } else {
                // Without a parsed Result the message falls back to the HTTP status code, e.g.
                // "HTTP status 500".
                String message = result != null ? result.getErrorMessage() : "HTTP status " + gpApiResponse.getStatusCode();
                reportError(new ApiException(new Exception(message)));
                onFailure(false);
            }
        }

        @Override
        public void onError(Exception e) {
            // Transport errors are reported and count as an ordinary failure, never as a login
            // request.
            reportError(e);
            onFailure(false);
        }

        abstract void onSuccess(GpApiResponse response);

        /**
         * @param loginRequested true if the token was rejected and the login was asked for
         */
        abstract void onFailure(boolean loginRequested);
    }

    private boolean isCacheValid(String cacheKey) {
        Date date = cacheTimes.get(cacheKey);
        // Fresh only when a time is stored and is younger than CACHE_TIME_MILLIS. With 900000 ms,
        // an age of 899999 ms is fresh and exactly 900000 ms is not, because of the strict
        // comparison. A missing key is never fresh. A stored time later than the device clock
        // gives a negative age, which counts as fresh.
        return date != null && new Date().getTime() - date.getTime() < CACHE_TIME_MILLIS;
    }

    private void setCacheTime(String cacheKey) {
        // Each stamp rewrites the whole map to storage.
        cacheTimes.put(cacheKey, new Date());
        contentPersister.persistCacheTimes(cacheTimes);
    }

    /**
     * Forgets the cache times of every key starting with one of the prefixes.
     */
    private void removeCacheTimes(String... prefixes) {
        // Removes through the iterator, since removing from the key set while looping over it
        // would throw ConcurrentModificationException.
        Iterator<String> keys = cacheTimes.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            for (String prefix : prefixes) {
                // A pure prefix test: the prefix for the support job details removes "…:5" and
                // "…:9" alike, plus any other key that merely starts with the same text.
                if (key.startsWith(prefix)) {
                    keys.remove();
                    // break stops the prefix loop, so a key matching two prefixes is removed only
                    // once.
                    break;
                }
            }
        }
        contentPersister.persistCacheTimes(cacheTimes);
    }

    private static String detailKey(ApiRequests request, Integer id) {
        // The key is the request name, a colon and the id. A null id gives a key ending in
        // ":null", so all id-less items share one key.
        return request.toString() + ":" + id;
    }

    /**
     * Loads a list into the held list (same list object, refilled in place); the request's name is
     * the cache key.
     */
    private <T> void loadList(Request request, final List<T> list, Integer loginRequestId,
            final boolean force, final Done done) {
        // The request's string must equal the name of an ApiRequests constant, or valueOf throws
        // IllegalArgumentException before any call is made.
        final ApiRequests name = ApiRequests.valueOf(request.getRequest());
        final String cacheKey = name.toString();
        // An unforced fetch with a fresh key answers at once, without network, from the held list.
        if (!force && isCacheValid(cacheKey)) {
            done.done(true);
            return;
        }
        apiService.performApiCall(request, new ResponseListener(loginRequestId) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(GpApiResponse response) {
                // fetchedList gives null for a request without a list case. The held list is then
                // kept as it was, but it is still persisted and stamped fresh.
                List<T> fetched = (List<T>) fetchedList(name, response);
                if (fetched != null) {
                    // Refilled in place, so references handed out earlier by the get methods see
                    // the new content.
                    list.clear();
                    list.addAll(fetched);
                }
                // Content is written before the time is stamped, so a failure while persisting
                // leaves the key unstamped.
                persist(name);
                setCacheTime(cacheKey);
                done.done(true);
            }

            @Override
            void onFailure(boolean loginRequested) {
                // Unforced with no login request answers true, and the caller reads the held list.
                // Forced gives false, and so does a rejected token on a secured request, so the
                // caller waits for the login instead.
                done.done(!force && !loginRequested);
            }
        });
    }

    /**
     * Loads the details of one item into the list of details, replacing an older entry that is
     * equal to it.
     */
    private <T> void loadDetail(Request request, Integer id, T item, final List<T> details,
            Integer loginRequestId, final boolean force, final Done done) {
        final ApiRequests name = ApiRequests.valueOf(request.getRequest());
        final String cacheKey = detailKey(name, id);
        // Besides a fresh key, the item must already be among the details. After a restart the
        // persisted key can be fresh while contractDetails, questionDetails or supportJobDetails
        // are empty, and this check still forces a fetch.
        if (!force && isCacheValid(cacheKey) && find(details, item) != null) {
            done.done(true);
            return;
        }
        apiService.performApiCall(request, new ResponseListener(loginRequestId) {
            @SuppressWarnings("unchecked")
            @Override
            void onSuccess(GpApiResponse response) {
                T detail = (T) fetchedDetail(name, response);
                if (detail != null) {
                    // remove drops the first entry equal to the fetched one, matched by id for the
                    // kinds with their own equals, and add appends it. For example, [A(1), B(2)]
                    // with a fetched B' becomes [A, B'].
                    details.remove(detail);
                    details.add(detail);
                    persist(name);
                    setCacheTime(cacheKey);
                }
                done.done(true);
            }

            @Override
            void onFailure(boolean loginRequested) {
                // Same outcome table as loadList.
                done.done(!force && !loginRequested);
            }
        });
    }

    /**
     * The list a list request answers; listPatches and listTechDocs answer products, each carrying
     * its patches or docs.
     */
    private static List<?> fetchedList(ApiRequests request, GpApiResponse response) {
        switch (request) {
        case listProducts:
            return response.getListProducts();
        case listProductCentral:
            return response.getListProductCentral();
        case listTrainings:
            return response.getListTrainings();
        case listPatches:
            // The patch list arrives as products carrying patches; false selects the patches.
            return flatten(response.getListPatches(), false);
        case listNews:
            return response.getListNews();
        case listTechDocs:
            // The document list arrives as products carrying docs; true selects the docs.
            return flatten(response.getListTechDocs(), true);
        case listFaqs:
            return response.getListFaqs();
        case listSupportJobs:
            return response.getListSupportJobs();
        case listContacts:
            return response.getListContacts();
        // Any other request has no list here; loadList then keeps the held list unchanged.
        default:
            return null;
        }
    }

    /**
     * Maps each detail request to the getter of its object. Other requests give null, which
     * loadDetail treats as nothing fetched.
     */
    private static Object fetchedDetail(ApiRequests request, GpApiResponse response) {
        switch (request) {
        case detailsProduct:
            return response.getDetailsProduct();
        case detailsPatch:
            return response.getDetailsPatch();
        case detailsNews:
            return response.getDetailsNews();
        case detailsFaq:
            return response.getDetailsFaq();
        case detailsProductCentral:
            return response.getDetailsProductCentral();
        case detailsSupportJob:
            return response.getDetailsSupportJob();
        default:
            return null;
        }
    }

    /**
     * Writes the held content of the request to the ContentPersister; contract, FAQ and support job
     * details have no file there and stay in memory.
     */
    private void persist(ApiRequests request) {
        switch (request) {
        case listProducts:
            contentPersister.persistProductList(products);
            break;
        case listProductCentral:
            contentPersister.persistContractList(contracts);
            // The reminders are rebuilt from the contract list right after it is written, so they
            // follow every refreshed contract list.
            updateContractNotifications();
            break;
        case listTrainings:
            contentPersister.persistTrainingList(trainings);
            break;
        case listPatches:
            contentPersister.persistPatchList(patches);
            break;
        case listNews:
            contentPersister.persistNewsList(news);
            break;
        case listTechDocs:
            contentPersister.persistDocList(docs);
            break;
        case listFaqs:
            contentPersister.persistQuestionList(questions);
            break;
        case listSupportJobs:
            contentPersister.persistSupportJobList(supportJobs);
            break;
        case listContacts:
            contentPersister.persistContactList(contacts);
            break;
        case detailsProduct:
            contentPersister.persistProductDetailList(productDetails);
            break;
        case detailsPatch:
            contentPersister.persistPatchDetailList(patchDetails);
            break;
        case detailsNews:
            contentPersister.persistNewsDetailList(newsDetails);
            break;
        // Any request without a case writes nothing.
        default:
            break;
        }
    }

    private static <T> T find(List<T> list, T key) {
        // Uses equals: for a type that keeps Object.equals only the very same instance is found.
        // It returns the held instance, not the key.
        int index = list.indexOf(key);
        return index >= 0 ? list.get(index) : null;
    }

    /**
     * The detailed item equal to the key, else the summary from the list, else the key itself.
     */
    private static <T> T detailOf(List<T> details, List<T> list, T key) {
        // Order of precedence: the detailed item first, then the list summary, then the key. For
        // product id 3, a stored detail wins; if only the list has it, the summary is returned;
        // otherwise the passed object comes back, so the result is never null for a non-null key.
        T item = find(details, key);
        if (item == null) {
            item = find(list, key);
        }
        return item != null ? item : key;
    }

    private static List<Object> flatten(List<Product> productList, boolean docs) {
        // No products in, no list out; loadList then keeps its held list.
        if (productList == null) {
            return null;
        }
        List<Object> result = new ArrayList<Object>();
        for (Product product : productList) {
            // A null product or a null inner list is skipped; docs chooses which inner list is
            // read.
            List<?> productItems = product == null ? null : docs ? product.getDocs() : product.getPatches();
            if (productItems != null) {
                for (Object item : productItems) {
                    // contains uses equals, so an item listed under two products is added once.
                    // For Doc, which keeps Object.equals, only the identical instance is skipped.
                    if (!result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    // *****************************************************************************
    // Lists
    // *****************************************************************************

    private void loadProducts(boolean force, Done done) {
        loadList(new Request(ApiRequests.listProducts.toString()), products, null, force, done);
    }

    private void loadContracts(boolean force, Done done) {
        // Contracts are secured: a rejected token asks for the login with ID_CONTRACTS.
        loadList(new Request(ApiRequests.listProductCentral.toString()), contracts, ID_CONTRACTS, force, done);
    }

    private void loadTrainings(boolean force, Done done) {
        loadList(new Request(ApiRequests.listTrainings.toString()), trainings, null, force, done);
    }

    private void loadPatches(boolean force, Done done) {
        loadList(new ListPatchesRequest(), patches, null, force, done);
    }

    private void loadNews(boolean force, Done done) {
        loadList(new Request(ApiRequests.listNews.toString()), news, null, force, done);
    }

    private void loadDocs(boolean force, Done done) {
        loadList(new ListTechDocsRequest(), docs, null, force, done);
    }

    private void loadQuestions(boolean force, Done done) {
        loadList(new Request(ApiRequests.listFaqs.toString()), questions, null, force, done);
    }

    private void loadSupportJobs(boolean force, Done done) {
        // Support jobs are secured: a rejected token asks for the login with ID_SUPPORT.
        loadList(new Request(ApiRequests.listSupportJobs.toString()), supportJobs, ID_SUPPORT, force, done);
    }

    private void loadContacts(boolean force, Done done) {
        loadList(new ListContactsRequest(), contacts, null, force, done);
    }

    @Override
    public void fetchProducts(Handler handler) {
        // With a non-null handler only that handler is answered; with null, every Handler under
        // ID_PRODUCTS is.
        loadProducts(false, answerTo(handler, ID_PRODUCTS));
    }

    @Override
    public void fetchProductCentral(Handler handler) {
        loadContracts(false, answerTo(handler, ID_CONTRACTS));
    }

    @Override
    public void fetchProductCentralForce(Handler handler) {
        // Forced: goes to the server even with a fresh key and stays silent on failure.
        loadContracts(true, answerTo(handler, ID_CONTRACTS));
    }

    @Override
    public void fetchListTrainings() {
        // No handler is passed, so the answer goes to every Handler registered under the id.
        loadTrainings(false, answerTo(null, ID_TRAININGS));
    }

    @Override
    public void fetchListPatches() {
        loadPatches(false, answerTo(null, ID_PATCHES));
    }

    @Override
    public void fetchListNews() {
        loadNews(false, answerTo(null, ID_NEWS_LIST));
    }

    @Override
    public void fetchListDocs() {
        loadDocs(false, answerTo(null, ID_DOCS));
    }

    @Override
    public void fetchListFaq() {
        loadQuestions(false, answerTo(null, ID_QUESTIONS));
    }

    /**
     * SupportListFragment waits for this refresh under id 16.
     */
    @Override
    public void fetchSupportJobsForce() {
        // Forced, so a failure or a rejected token sends nothing under the id.
        loadSupportJobs(true, answerTo(null, ID_SUPPORT_JOBS_REFRESH));
    }

    /**
     * The passed handler is registered under id 25 here, because its caller only unregisters it.
     */
    @Override
    public void fetchContactList(Handler handler) {
        registerHandler(handler, ID_CONTACTS);
        // Because a handler is passed, the answer goes only to it, not to other Handlers under
        // ID_CONTACTS.
        loadContacts(false, answerTo(handler, ID_CONTACTS));
    }

    /**
     * Loads news, patches and trainings and answers id 10 once, after all three.
     */
    @Override
    public void fetchAllNewsData() {
        // All three loads are unsecured and unforced, so each reports true even after a failure.
        // The news overview id is therefore answered exactly once, after the last of the three
        // returns.
        Done done = all(3, answerTo(null, ID_NEWS_OVERVIEW));
        loadNews(false, done);
        loadPatches(false, done);
        loadTrainings(false, done);
    }

    @Override
    public void fetchAllDataGlossar() {
        loadGlossar(false);
    }

    @Override
    public void fetchAllDataGlossarForce() {
        loadGlossar(true);
    }

    /**
     * Loads the support jobs and the patches the support overview shows and answers id 17 once.
     */
    private void loadGlossar(boolean force) {
        Done done = all(2, answerTo(null, ID_SUPPORT));
        // If the token is rejected for the support jobs, their part reports false and ID_SUPPORT
        // gets no answer. In forced mode a failed patch load does the same.
        loadSupportJobs(force, done);
        loadPatches(force, done);
    }

    @Override
    public List<Contract> getContractList() {
        // Returns the live held list, not a copy; a later load refills it in place, and logout
        // clears it.
        return contracts;
    }

    @Override
    public List<Training> getTrainingList() {
        return trainings;
    }

    @Override
    public List<Patch> getPatchList() {
        return patches;
    }

    @Override
    public List<OneNews> getNewsList() {
        return news;
    }

    @Override
    public List<OneQuestion> getQuestionList() {
        return questions;
    }

    @Override
    public List<SupportJob> getSupportJobList() {
        return supportJobs;
    }

    @Override
    public List<Contact> getPartnerList() {
        return contacts;
    }

    @Override
    public List<Doc> getDocList() {
        return docs;
    }

    @Override
    public List<Product> getProducts() {
        return products;
    }

    // *****************************************************************************
    // Details
    // *****************************************************************************

    @Override
    public void fetchProduct(Handler handler, Product product) {
        // product must be non-null; its productId is both the request's id and the id part of the
        // cache key.
        loadDetail(new DetailsProductRequest(product.getProductId()), product.getProductId(), product, productDetails,
                null, false, answerTo(handler, ID_PRODUCT));
    }

    @Override
    public void fetchPatch(Handler patchHandler, Patch patch) {
        loadDetail(new DetailsPatchRequest(patch.getPatchId()), patch.getPatchId(), patch, patchDetails,
                null, false, answerTo(patchHandler, ID_PATCH));
    }

    @Override
    public void fetchOneNews(Handler handler, OneNews oneNews) {
        // getId gives newsId, which keys both the request and the cache entry.
        loadDetail(new DetailsNewsRequest(oneNews.getId()), oneNews.getId(), oneNews, newsDetails,
                null, false, answerTo(handler, ID_ONE_NEWS));
    }

    @Override
    public void fetchOneQuestion(Handler handler, OneQuestion question) {
        loadDetail(new DetailsFaqRequest(question.getId()), question.getId(), question, questionDetails,
                null, false, answerTo(handler, ID_ONE_QUESTION));
    }

    @Override
    public void fetchContract(Handler handler, Contract contract) {
        loadContract(handler, contract, false);
    }

    @Override
    public void fetchContractForce(Handler handler, Contract contract) {
        loadContract(handler, contract, true);
    }

    private void loadContract(Handler handler, Contract contract, boolean force) {
        // Contract details are secured: a rejected token asks for the login with ID_CONTRACT, and
        // a forced failure sends no answer.
        loadDetail(new DetailsContractRequest(contract.getContractId()), contract.getContractId(), contract,
                contractDetails, ID_CONTRACT, force, answerTo(handler, ID_CONTRACT));
    }

    @Override
    public void fetchSupportJob(Handler handler, SupportJob supportJob) {
        loadSupportJob(supportJob, false, answerTo(handler, ID_SUPPORT_JOB));
    }

    /**
     * The refreshing screen shows the job object it passed in, so the fetched details are copied
     * into it.
     */
    @Override
    public void fetchSupportJobForce(final Handler handler, final SupportJob supportJob) {
        // handler must be non-null here, because the answer goes straight through sendMessage. In
        // fetchSupportJob, by contrast, null means all Handlers under the id.
        loadSupportJob(supportJob, true, new Done() {
            @Override
            public void done(boolean answer) {
                if (answer) {
                    // getSupportJob returns the stored detail equal to the caller's job, and its
                    // fields are copied into the caller's instance before the Message goes out.
                    copySupportJob(getSupportJob(supportJob), supportJob);
                    sendMessage(handler, ID_SUPPORT_JOB, null);
                }
            }
        });
    }

    private void loadSupportJob(SupportJob supportJob, boolean force, Done done) {
        // Support job details are secured and use ID_SUPPORT_JOB for the login.
        loadDetail(new DetailsSupportJobRequest(supportJob.getJobId()), supportJob.getJobId(), supportJob,
                supportJobDetails, ID_SUPPORT_JOB, force, done);
    }

    private static void copySupportJob(SupportJob from, SupportJob to) {
        // from == to when no other equal job is held, because detailOf then returns the passed job
        // itself.
        if (from == to) {
            return;
        }
        // Copies the inherited ContentDetail fields and the job's own fields. jobId is left as it
        // is, since both jobs are equal by it.
        to.setName(from.getName());
        to.setContent(from.getContent());
        to.setLink(from.getLink());
        to.setDate(from.getDate());
        to.setJobNo(from.getJobNo());
        to.setCustomerName(from.getCustomerName());
        to.setCompanyName(from.getCompanyName());
        to.setContactName(from.getContactName());
        to.setWorkStatus(from.getWorkStatus());
        to.setDueDate(from.getDueDate());
        to.setStarted(from.getStarted());
        to.setStopped(from.getStopped());
        to.setErrorDescription(from.getErrorDescription());
        // Shares the task list object rather than copying it, so both jobs see later changes to
        // it.
        to.setTasks(from.getTasks());
    }

    @Override
    public Product getProduct(Product product) {
        return detailOf(productDetails, products, product);
    }

    @Override
    public Patch getPatch(Patch patch) {
        return detailOf(patchDetails, patches, patch);
    }

    @Override
    public OneNews getOneNews(OneNews oneNews) {
        return detailOf(newsDetails, news, oneNews);
    }

    @Override
    public OneQuestion getOneQuestion(OneQuestion question) {
        return detailOf(questionDetails, questions, question);
    }

    @Override
    public Contract getContract(Contract contract) {
        return detailOf(contractDetails, contracts, contract);
    }

    @Override
    public SupportJob getSupportJob(SupportJob supportJob) {
        return detailOf(supportJobDetails, supportJobs, supportJob);
    }

    // *****************************************************************************
    // Imprint and YouTube feed
    // *****************************************************************************

    @Override
    public void fetchImprint() {
        loadImprint(false);
    }

    @Override
    public void fetchImprintForce() {
        loadImprint(true);
    }

    private void loadImprint(final boolean force) {
        // The imprint uses the request name as its cache key, like a list.
        final String cacheKey = ApiRequests.imprint.toString();
        if (!force && isCacheValid(cacheKey)) {
            // The imprint always answers every Handler under ID_IMPRINT; there is no
            // single-handler form.
            notifyHandlers(ID_IMPRINT, null);
            return;
        }
        apiService.performApiCall(new ImprintRequest(), new ResponseListener(null) {
            @Override
            void onSuccess(GpApiResponse response) {
                // A missing imprint in the answer keeps the held one, unstamped, but the Handlers
                // are still told.
                if (response.getImprint() != null) {
                    setImprint(response.getImprint());
                    contentPersister.persistImprint(imprint);
                    setCacheTime(cacheKey);
                }
                notifyHandlers(ID_IMPRINT, null);
            }

            @Override
            void onFailure(boolean loginRequested) {
                // Forced failures send nothing; unforced ones answer with the held imprint.
                if (!force) {
                    notifyHandlers(ID_IMPRINT, null);
                }
            }
        });
    }

    /**
     * The imprint's content is shown with Html.fromHtml, so it is never null.
     */
    private void setImprint(Imprint imprint) {
        // A null imprint throws NullPointerException here; a null content becomes "", which keeps
        // getImprint's content non-null.
        if (imprint.getContent() == null) {
            imprint.setContent("");
        }
        this.imprint = imprint;
    }

    @Override
    public Imprint getImprint() {
        return imprint;
    }

    /**
     * GETs the feed from {@link #YOUTUBE_FEED_URL}. The passed handler is registered under id 14 here,
     * because its caller only unregisters it and polls isHandlerRegistered(14); it is answered also
     * when the feed cannot be loaded, with the feed held before.
     */
    @Override
    public void fetchYouTubeFeed(final Handler handler) {
        // There is no forced form: a fresh key answers this handler at once.
        registerHandler(handler, ID_YOUTUBE);
        if (isCacheValid(CACHE_KEY_YOUTUBE)) {
            sendMessage(handler, ID_YOUTUBE, null);
            return;
        }
        new ApiHandler().performApiCall(new ApiRequest(YOUTUBE_FEED_URL), new ApiCallListenerInterface() {
            @Override
            public void beforeBackgroundComplete(ApiResponse response) {
            }

            @Override
            public void onComplete(ApiResponse response) {
                try {
                    // Casting and parsing sit inside the try, so a body of another response type
                    // or malformed JSON lands in the catch as a RuntimeException.
                    YouTubeResponse fetched = new Gson().fromJson(((StringApiResponse) response).getBody(), YouTubeResponse.class);
                    // Gson returns null for an empty body; the held feed and its time then stay as
                    // they were.
                    if (fetched != null) {
                        youTubeResponse = fetched;
                        contentPersister.persistYouTubeResponse(youTubeResponse);
                        setCacheTime(CACHE_KEY_YOUTUBE);
                    }
                } catch (RuntimeException e) {
                    reportError(e);
                }
                // The handler is answered after success and after a parse failure alike.
                sendMessage(handler, ID_YOUTUBE, null);
            }

            @Override
            public void onError(Exception e) {
                reportError(e);
                sendMessage(handler, ID_YOUTUBE, null);
            }
        });
    }

    @Override
    public YouTubeResponse getYouTubeResponse() {
        return youTubeResponse;
    }

    // *****************************************************************************
    // Login
    // *****************************************************************************

    /**
     * Stores user, password and token before the handler gets the Result (null if the server could
     * not be reached).
     */
    @Override
    public void doLogin(final Handler handler, final String email, final String pass) {
        // Uses a plain listener instead of ResponseListener, so a failed sign-in is neither
        // reported to the error Handlers nor turned into another login request.
        apiService.performApiCall(new SignInRequest(email, pass), new ApiCallListenerInterface() {
            @Override
            public void beforeBackgroundComplete(ApiResponse response) {
            }

            @Override
            public void onComplete(ApiResponse response) {
                GpApiResponse gpApiResponse = (GpApiResponse) response;
                Result result = gpApiResponse.getResult();
                // Credentials are stored only on success; a failed login leaves the stored ones
                // untouched.
                if (result != null && result.getErrorId() == ApiService.ERRORID_0) {
                    SignIn signIn = gpApiResponse.getSignIn();
                    app.setUsername(email);
                    app.setPassword(pass);
                    // A success without a token stores an empty string, the same value
                    // requestLogin uses for a rejected token.
                    app.setToken(signIn != null && signIn.getToken() != null ? signIn.getToken() : "");
                }
                // The Result goes to the caller as obj, so it can show errorMessage; it is null
                // when no Result was parsed.
                sendMessage(handler, ID_LOGIN, result);
            }

            @Override
            public void onError(Exception e) {
                // Transport failure: obj is null, the same as an answer without a Result.
                sendMessage(handler, ID_LOGIN, null);
            }
        });
    }

    /**
     * Drops the content of the logged-out user: contracts and support jobs with their details and
     * cache times, and the contract reminders.
     */
    @Override
    public void deleteContentAfterLogout() {
        // Cleared in place, so lists handed out earlier become empty too.
        contracts.clear();
        contractDetails.clear();
        supportJobs.clear();
        supportJobDetails.clear();
        // Only the two lists have files; the detail lists live in memory only, so clearing them is
        // enough.
        contentPersister.persistContractList(contracts);
        contentPersister.persistSupportJobList(supportJobs);
        // Prefixes also remove the per-id detail keys such as the support job detail key for job
        // 5, so the next login fetches afresh.
        removeCacheTimes(ApiRequests.listProductCentral.toString(), ApiRequests.detailsProductCentral.toString(),
                ApiRequests.listSupportJobs.toString(), ApiRequests.detailsSupportJob.toString());
        // Rebuilt from the now empty contract list, so the notification service receives an empty
        // list.
        updateContractNotifications();
    }

    /**
     * One reminder per contract with a due date, {@link #NOTIFICATION_DAYS_BEFORE_DUE_DATE} days
     * before it.
     */
    private void updateContractNotifications() {
        LocalNotificationService localNotificationService = app.getLocalNotificationService();
        // Without a notification service no reminders are rebuilt; the contract data is still
        // kept.
        if (localNotificationService == null) {
            return;
        }
        List<ContractNotification> contractNotifications = new ArrayList<ContractNotification>();
        for (Contract contract : contracts) {
            // Contracts without an id or a due date get no reminder.
            if (contract.getContractId() != null && contract.getDueDate() != null) {
                ContractNotification contractNotification = new ContractNotification(contract.getContractId(),
                        contract.getLicensee(), contract.getDueDate(), contract.getContractNo());
                // 30 days is 30 * 24 * 60 * 60 * 1000 = 2592000000 ms, more than Integer.MAX_VALUE
                // (2147483647). The 24L makes the product long before it can overflow, then it is
                // subtracted from the due date.
                contractNotification.setNotificationDate(new Date(contract.getDueDate().getTime()
                        - NOTIFICATION_DAYS_BEFORE_DUE_DATE * 24L * 60 * 60 * 1000));
                contractNotifications.add(contractNotification);
            }
        }
        localNotificationService.updateContractNotifications(contractNotifications);
    }

    // *****************************************************************************
    // Actions
    // *****************************************************************************

    /**
     * Requests a licence; the caller passes the contract id and the version name. Id 23 is answered
     * only on success.
     */
    @Override
    public void requestLicense(final Integer contractId, String version) {
        // Secured: a rejected token asks for the login with ID_LICENCE.
        apiService.performApiCall(new RequestLicenceRequest(contractId, version), new ResponseListener(ID_LICENCE) {
            @Override
            void onSuccess(GpApiResponse response) {
                // Only this contract's detail key is dropped, so its next fetch goes to the server
                // and shows the licence.
                removeCacheTimes(detailKey(ApiRequests.detailsProductCentral, contractId));
                notifyHandlers(ID_LICENCE, null);
            }

            @Override
            void onFailure(boolean loginRequested) {
            }
        });
    }

    /**
     * Starts a support job; id 22 is answered only on success.
     */
    @Override
    public void startSupportJob(NewSupportJob newSupportJob) {
        apiService.performApiCall(new StartSupportJobRequest(newSupportJob), new ResponseListener(ID_START_SUPPORT_JOB) {
            @Override
            void onSuccess(GpApiResponse response) {
                // A new job changes the support list and the contract data. The detail prefix
                // drops the detail keys of every contract, not just this one.
                removeCacheTimes(ApiRequests.listSupportJobs.toString(), ApiRequests.listProductCentral.toString(),
                        ApiRequests.detailsProductCentral.toString());
                notifyHandlers(ID_START_SUPPORT_JOB, null);
            }

            @Override
            void onFailure(boolean loginRequested) {
            }
        });
    }

    /**
     * Sends an answer to a task; the caller passes the job id, the message and the task id. Id 21 is
     * answered with Boolean.TRUE on success and Boolean.FALSE otherwise.
     */
    @Override
    public void sendSupportAnswer(final Integer jobId, String message, Integer taskId) {
        apiService.performApiCall(new TaskPushSupportAnswerRequest(jobId, message, taskId), new ResponseListener(ID_SUPPORT_ANSWER) {
            @Override
            void onSuccess(GpApiResponse response) {
                // Only this job's detail key is dropped, so its next fetch shows the new message.
                removeCacheTimes(detailKey(ApiRequests.detailsSupportJob, jobId));
                notifyHandlers(ID_SUPPORT_ANSWER, Boolean.TRUE);
            }

            @Override
            void onFailure(boolean loginRequested) {
                // FALSE is also sent when the token was rejected and the login was asked for.
                notifyHandlers(ID_SUPPORT_ANSWER, Boolean.FALSE);
            }
        });
    }

    /**
     * Called on the push registration's worker thread; the request is started from the main looper.
     * Failures are only logged.
     */
    @Override
    public void pushRegister(final String registrationId) {
        // The call is posted to the main looper, and the method returns before the request starts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                apiService.performApiCall(new PushRegisterRequest(registrationId), new ApiCallListenerInterface() {
                    @Override
                    public void beforeBackgroundComplete(ApiResponse response) {
                    }

                    @Override
                    public void onComplete(ApiResponse response) {
                        // The Result is only logged; no Handler or ErrorHandler hears of a push
                        // registration outcome.
                        LogBlg.v(TAG, "pushRegister: " + ((GpApiResponse) response).getResult());
                    }

                    @Override
                    public void onError(Exception e) {
                        LogBlg.e(TAG, "pushRegister failed: " + e);
                    }
                });
            }
        });
    }
}

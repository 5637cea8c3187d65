package com.talvavia.service;

import android.os.Handler;

import com.talvavia.entity.Contact;
import com.talvavia.entity.Contract;
import com.talvavia.entity.Doc;
import com.talvavia.entity.Imprint;
import com.talvavia.entity.NewSupportJob;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.OneQuestion;
import com.talvavia.entity.Patch;
import com.talvavia.entity.Product;
import com.talvavia.entity.SupportJob;
import com.talvavia.entity.Training;
import com.talvavia.support.YouTubeResponse;

import java.util.List;

/**
 * Content access for the app: fetch methods request data, get methods return what is already held.
 */
public interface ContentService {

    /**
     * Compare fetchAllDataGlossarForce; the Force variants throughout are the forcing versions of
     * their unforced counterparts.
     */
    void fetchAllDataGlossar();



    void fetchAllNewsData();


    /**
     * Requested den Content für den Glossar
     */
    void fetchAllDataGlossarForce();
    /**
     * Clears the content stored for the logged-in user after a logout.
     */
    void deleteContentAfterLogout();

    /**
     * Fetches the SalesPartner-List, Products and License-Info
     */
    void fetchContactList(Handler handler);
    void fetchProducts(Handler handler);
    /**
     * Unlike most fetch methods, this takes an Integer contractId instead of a Handler.
     */
    void requestLicense(Integer contractId, String version);


    List<Contract> getContractList();

    void fetchContract(Handler handler, Contract contract);

    void fetchContractForce(Handler handler, Contract contract);


    List<Training> getTrainingList();

    void fetchListTrainings();


    List<Patch> getPatchList();

    void fetchListPatches();

    void fetchListNews();

    List<OneNews> getNewsList();
    /**
         * Fetches the particular patch, updates it and informs asynch the UI via {@code patchHandler}
         * @param patchHandler
         * @param patch
         */
        void fetchPatch(Handler patchHandler, Patch patch);

        /**
         * Takes a Patch as the key and returns the held matching entry.
         */
        Patch getPatch(Patch patch);

        /**
         * Holt die Prüfungsfragen.
         */
        void fetchListFaq();

        List<OneQuestion> getQuestionList();
    /**
         * Fetches the particular product, updates it and informs asynch the UI via {@code handler}
         * @param handler
         * @param product
         */
        void fetchProduct(Handler handler, Product product);

        void startSupportJob(NewSupportJob newSupportJob);

    List<SupportJob> getSupportJobList();

    List<Contact> getPartnerList();

    /**
     * The listener is asked to show the login and is told when the login has finished.
     */
    void setLoginListener(LoginListener loginListener);

    void doLogin(Handler handler, String email, String pass);

    void fetchOneQuestion(Handler handler, OneQuestion question);

    OneQuestion getOneQuestion(OneQuestion question);

    void fetchSupportJob(Handler handler, SupportJob supportJob);

    void fetchSupportJobForce(Handler handler, SupportJob supportJob);

    void fetchSupportJobsForce();

    SupportJob getSupportJob(SupportJob supportJob);

    /**
     * jobId identifies the support job the answer belongs to; taskId identifies its
     * task.
     */
    void sendSupportAnswer(Integer jobId, String message, Integer taskId);

    void fetchOneNews(Handler handler, OneNews news);

    OneNews getOneNews(OneNews news);

    /**
     * Sends a GCM registration id to the server; TalvaviaPushService calls it after each
     * registration.
     */
    void pushRegister(String registrationId);


    void fetchYouTubeFeed(Handler handler);

    YouTubeResponse getYouTubeResponse();

    List<Doc> getDocList();

    void fetchProductCentral(Handler handler);

    Product getProduct(Product product);

    List<Product> getProducts();

    void fetchProductCentralForce(Handler handler);

    /**
     * Handlers are registered per request id; isHandlerRegistered tells whether one is registered
     * for an id.
     */
    void registerHandler(Handler handler, Integer requestId);

    void unregisterHandler(Handler handler, Integer requestId);

    boolean isHandlerRegistered(Integer requestId);

    void fetchListDocs();

    void fetchImprint();
    void fetchImprintForce();

    Imprint getImprint();

    /**
     * Error handlers registered here are separate from the single ErrorHandler set with
     * setErrorHandler.
     */
    void registerErrorHandler(Handler handler);
    void unregisterErrorHandler(Handler handler);

    void setErrorHandler(ErrorHandler errorHandler);
    Contract getContract(Contract contract);
}

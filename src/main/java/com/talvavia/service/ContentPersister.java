/*
 * Saves and restores the app's cached content, one serialized object per fixed file name, through
 * the FileService given at construction. Each kind of content has a persist method that overwrites
 * its file and a load method that reads it back. Load methods fall back to an empty list or a
 * newly constructed object when the read yields null, so they never return null. A map from string
 * keys to dates is kept in its own file, written and read the same way as the content.
 */
package com.talvavia.service;

import com.talvavia.entity.Contact;
import com.talvavia.entity.Contract;
import com.talvavia.entity.Doc;
import com.talvavia.entity.Imprint;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.OneQuestion;
import com.talvavia.entity.Patch;
import com.talvavia.entity.Product;
import com.talvavia.entity.SupportJob;
import com.talvavia.entity.Training;
import com.talvavia.support.YouTubeResponse;

import de.lanterix.lib.utils.FileService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContentPersister {
    private FileService fileService;

    /**
     * Each constant names the file that one object is stored under. Two methods sharing a name
     * would overwrite each other's data, so the names must stay distinct.
     */
    private static final String CACHE_TIMES_FILE = "cache_times";
    private static final String CACHE_CONTRACT_LIST_FILE = "contract_list";
    private static final String CACHE_TRAINING_LIST_FILE = "training_list";
    private static final String CACHE_PATCH_LIST_FILE = "patch_list";
    private static final String CACHE_NEWS_LIST_FILE = "news_list";
    private static final String CACHE_CONTACT_LIST_FILE = "contact_list";
    private static final String CACHE_PRODUCT_LIST_FILE = "product_list";
    private static final String CACHE_DOC_LIST_FILE = "doc_list";
    private static final String CACHE_QUESTION_LIST_FILE = "question_list";
    private static final String CACHE_SUPPORT_JOB_LIST_FILE = "support_job_list";
    private static final String CACHE_YOUTUBE_RESPONSE_FILE = "youtube_response";
    /**
     * Detail lists use files separate from the matching overview lists even where the element type
     * is the same. For example, OneNews is stored in both news_list and news_detail_list.
     */
    private static final String CACHE_NEWS_DETAIL_LIST_FILE = "news_detail_list";
    private static final String CACHE_PRODUCT_DETAIL_LIST_FILE = "product_detail_list";
    private static final String CACHE_PATCH_DETAIL_LIST_FILE = "patch_detail_list";
    private static final String CACHE_IMPRINT_FILE = "imprint";

    public ContentPersister(FileService fileService) {
        this.fileService = fileService;
    }

    /**
     * Replaces the whole stored map; nothing is merged with what was saved before.
     */
    public void persistCacheTimes(HashMap<String, Date> cacheTimes) {
        fileService.saveObject(CACHE_TIMES_FILE, cacheTimes);
    }

    public HashMap<String, Date> loadCacheTimes() {
        Object cacheTimes = fileService.readObject(CACHE_TIMES_FILE);
        // The cast is unchecked: only HashMap is verified at run time, and the keys and values are
        // assumed to match what persistCacheTimes wrote.
        return cacheTimes != null ? ((HashMap<String, Date>) cacheTimes) : new HashMap<String, Date>();
    }

    public List<Contract> loadContractList() {
        Object contractList = fileService.readObject(CACHE_CONTRACT_LIST_FILE);
        // A null read yields a new empty list, which is not written to the file until
        // persistContractList is called with it.
        return contractList != null ? (List<Contract>) contractList : new ArrayList<Contract>();
    }

    /**
     * Overwrites the file with the given list. To add one contract, load, modify and persist the
     * full list.
     */
    public void persistContractList(List<Contract> contractList) {
        fileService.saveObject(CACHE_CONTRACT_LIST_FILE, contractList);
    }
    public List<Training> loadTrainingList() {
        Object listObj = fileService.readObject(CACHE_TRAINING_LIST_FILE);
        return listObj != null ? (List<Training>) listObj : new ArrayList<Training>();
    }

    public void persistTrainingList(List<Training> trainingList) {
        fileService.saveObject(CACHE_TRAINING_LIST_FILE, trainingList);
    }

    public List<Patch> loadPatchList() {
        Object listObj = fileService.readObject(CACHE_PATCH_LIST_FILE);
        return listObj != null ? (List<Patch>) listObj : new ArrayList<Patch>();
    }

    public void persistPatchList(List<Patch> patchList) {
        fileService.saveObject(CACHE_PATCH_LIST_FILE, patchList);
    }

    public List<OneNews> loadNewsList() {
        // News overview list. The detail entries of the same type are read from a different file
        // by loadNewsDetailList.
        Object listObj = fileService.readObject(CACHE_NEWS_LIST_FILE);
        return listObj != null ? (List<OneNews>) listObj : new ArrayList<OneNews>();
    }

    public void persistNewsList(List<OneNews> newsList) {
        fileService.saveObject(CACHE_NEWS_LIST_FILE, newsList);
    }

    public List<Contact> loadContactList() {
        Object listObj = fileService.readObject(CACHE_CONTACT_LIST_FILE);
        return listObj != null ? (List<Contact>) listObj : new ArrayList<Contact>();
    }

    public void persistContactList(List<Contact> contactList) {
        fileService.saveObject(CACHE_CONTACT_LIST_FILE, contactList);
    }

    public List<Product> loadProductList() {
        Object listObj = fileService.readObject(CACHE_PRODUCT_LIST_FILE);
        return listObj != null ? (List<Product>) listObj: new ArrayList<Product>();
    }

    public void persistProductList(List<Product> products) {
        fileService.saveObject(CACHE_PRODUCT_LIST_FILE, products);
    }

    public List<Doc> loadDocList() {
        Object listObj = fileService.readObject(CACHE_DOC_LIST_FILE);
        return listObj != null ? (List<Doc>) listObj: new ArrayList<Doc>();
    }

    public void persistDocList(List<Doc> docList) {
        fileService.saveObject(CACHE_DOC_LIST_FILE, docList);
    }

    public List<OneQuestion> loadQuestionList() {
        Object listObj = fileService.readObject(CACHE_QUESTION_LIST_FILE);
        return listObj != null ? (List<OneQuestion>) listObj: new ArrayList<OneQuestion>();
    }

    public void persistQuestionList(List<OneQuestion> list) {
        fileService.saveObject(CACHE_QUESTION_LIST_FILE, list);
    }

    public List<SupportJob> loadSupportJobList() {
        Object listObj = fileService.readObject(CACHE_SUPPORT_JOB_LIST_FILE);
        // Support jobs are cached only as a list; single jobs have no file of their own.
        return listObj != null ? (List<SupportJob>) listObj : new ArrayList<SupportJob>();
    }

    public void persistSupportJobList(List<SupportJob> supportJobList) {
        fileService.saveObject(CACHE_SUPPORT_JOB_LIST_FILE, supportJobList);
    }

    public void persistYouTubeResponse(YouTubeResponse youTubeResponse) {
        fileService.saveObject(CACHE_YOUTUBE_RESPONSE_FILE, youTubeResponse);

    }

    public YouTubeResponse loadYouTubeResponse() {
        Object obj = fileService.readObject(CACHE_YOUTUBE_RESPONSE_FILE);
        // Unlike the list loads, the fallback here is a newly constructed YouTubeResponse, so its
        // fields hold whatever that constructor sets.
        return obj != null ? (YouTubeResponse) obj : new YouTubeResponse();
    }

    public List<OneNews> loadNewsDetailList() {
        Object listObj = fileService.readObject(CACHE_NEWS_DETAIL_LIST_FILE);
        return listObj != null ? (List<OneNews>) listObj: new ArrayList<OneNews>();

    }

    public void persistNewsDetailList(List<OneNews> newsDetailList) {
        fileService.saveObject(CACHE_NEWS_DETAIL_LIST_FILE, newsDetailList);
    }

    /**
     * Kept apart from product_list, so loading details never returns the overview entries and vice
     * versa.
     */
    public List<Product> loadProductDetailList() {
        Object listObj = fileService.readObject(CACHE_PRODUCT_DETAIL_LIST_FILE);
        return listObj != null ? (List<Product>) listObj: new ArrayList<Product>();
    }

    public void persistProductDetailList(List<Product> productDetailList) {
        fileService.saveObject(CACHE_PRODUCT_DETAIL_LIST_FILE, productDetailList);
    }

    public List<Patch> loadPatchDetailList() {
        Object listObj = fileService.readObject(CACHE_PATCH_DETAIL_LIST_FILE);
        // Patch details have their own file, so persisting them leaves the patch_list file
        // unchanged.
        return listObj != null ? (List<Patch>) listObj: new ArrayList<Patch>();
    }

    public void persistPatchDetailList(List<Patch> patchDetailList) {
        fileService.saveObject(CACHE_PATCH_DETAIL_LIST_FILE, patchDetailList);
    }

    public void persistImprint(Imprint imprint) {
        fileService.saveObject(CACHE_IMPRINT_FILE, imprint);
    }

    public Imprint loadImprint() {
        Object obj = fileService.readObject(CACHE_IMPRINT_FILE);
        // Falls back to a new Imprint, in the same way as the YouTube response.
        return obj != null ? (Imprint) obj : new Imprint();
    }
}

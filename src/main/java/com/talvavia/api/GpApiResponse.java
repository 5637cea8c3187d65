/*
 * Holds one parsed server reply: ApiService.postData builds it from the JSON body with Gson, which
 * calls the no-argument constructor and fills whichever fields match keys in the body, after which
 * postData replaces the status code with the real HTTP status. A given request fills only its own
 * fields, so keys absent from the body leave the initial values: empty lists for most list fields,
 * and null for listProducts and every single-object field. Callers read the field that matches the
 * request they sent through its getter.
 */
package com.talvavia.api;

import com.talvavia.entity.Contact;
import com.talvavia.entity.Contract;
import com.talvavia.entity.Imprint;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.OneQuestion;
import com.talvavia.entity.Patch;
import com.talvavia.entity.Product;
import com.talvavia.entity.SignIn;
import com.talvavia.entity.SupportJob;
import com.talvavia.entity.Training;

import de.lanterix.lib.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class GpApiResponse extends ApiResponse {

	private Result result;
	private SignIn signIn;
	/**
	 * The only list without an initializer, so it stays null when the reply has no listProducts
	 * key; check for null before iterating.
	 */
	private List<Product> listProducts;
	private List<OneNews> listNews = new ArrayList<>();
	/**
	 * Patch and tech-doc lists hold Product objects, so Gson keeps only the keys Product declares
	 * and drops the rest.
	 */
	private List<Product> listPatches = new ArrayList<>();
	private List<Product> listTechDocs = new ArrayList<>();
	private List<Contract> listProductCentral = new ArrayList<>();
	private List<Training> listTrainings = new ArrayList<>();
	private List<OneQuestion> listFaqs = new ArrayList<>();
	private List<SupportJob> listSupportJobs = new ArrayList<>();
	/**
	 * Detail objects stay null unless the reply to a details request sets them.
	 */
	private Product detailsProduct;
	private Patch detailsPatch;
	private OneNews detailsNews;
	private Contract detailsProductCentral;
	private OneQuestion detailsFaq;
	private SupportJob detailsSupportJob;
	private List<Contact> listContacts = new ArrayList<>();
	private Imprint imprint;
	/**
	 * Kept as the raw string value of the taskPushSupportAnswer key.
	 */
	private String taskPushSupportAnswer;
	
	/**
	 * Starts at status 200; when Gson builds the object through this constructor, postData
	 * afterwards overwrites it with the actual HTTP status, for example 500.
	 */
	public GpApiResponse() {
		super(200);
	}
	
	public GpApiResponse(int statusCode) {
		super(statusCode);
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * May return null when the reply carried no listProducts key.
	 */
	public List<Product> getListProducts() {
		return listProducts;
	}

	/**
	 * Setters store the given reference as is, so later changes to the caller's list show through
	 * this object.
	 */
	public void setListProducts(List<Product> listProducts) {
		this.listProducts = listProducts;
	}

	public List<OneNews> getListNews() {
		return listNews;
	}

	public void setListNews(List<OneNews> listNews) {
		this.listNews = listNews;
	}

	public SignIn getSignIn() {
		return signIn;
	}

	public void setSignIn(SignIn signIn) {
		this.signIn = signIn;
	}

	public Product getDetailsProduct() {
		return detailsProduct;
	}

	public void setDetailsProduct(Product detailsProduct) {
		this.detailsProduct = detailsProduct;
	}

	public List<Product> getListPatches() {
		return listPatches;
	}

	public void setListPatches(List<Product> listPatches) {
		this.listPatches = listPatches;
	}

	public List<Product> getListTechDocs() {
		return listTechDocs;
	}

	public void setListTechDocs(List<Product> listTechDocs) {
		this.listTechDocs = listTechDocs;
	}

	public Patch getDetailsPatch() {
		return detailsPatch;
	}

	public void setDetailsPatch(Patch detailsPatch) {
		this.detailsPatch = detailsPatch;
	}

	@Override
	public String toString() {
		// Omits listContacts, imprint and taskPushSupportAnswer, so postData's response log line
		// does not show those fields.
		return "GpApiResponse [result=" + result + ", signIn=" + signIn
				+ ", listProducts=" + listProducts + ", listNews=" + listNews
				+ ", listPatches=" + listPatches + ", listTechDocs="
				+ listTechDocs + ", listProductCentral=" + listProductCentral
				+ ", listTrainings=" + listTrainings + ", listFaqs=" + listFaqs
				+ ", listSupportJobs=" + listSupportJobs + ", detailsProduct="
				+ detailsProduct + ", detailsPatch=" + detailsPatch
				+ ", detailsNews=" + detailsNews + ", detailsProductCentral="
				+ detailsProductCentral + ", detailsFaq=" + detailsFaq
				+ ", detailsSupportJob=" + detailsSupportJob + "]";
	}

	public List<Contract> getListProductCentral() {
		return listProductCentral;
	}

	public void setListProductCentral(List<Contract> listProductCentral) {
		this.listProductCentral = listProductCentral;
	}

	public List<Training> getListTrainings() {
		return listTrainings;
	}

	public void setListTrainings(List<Training> listTrainings) {
		this.listTrainings = listTrainings;
	}

	public OneNews getDetailsNews() {
		return detailsNews;
	}

	public void setDetailsNews(OneNews detailsNews) {
		this.detailsNews = detailsNews;
	}

	public Contract getDetailsProductCentral() {
		return detailsProductCentral;
	}

	public void setDetailsProductCentral(Contract detailsProductCentral) {
		this.detailsProductCentral = detailsProductCentral;
	}

	public List<OneQuestion> getListFaqs() {
		return listFaqs;
	}

	public void setListFaqs(List<OneQuestion> listFaqs) {
		this.listFaqs = listFaqs;
	}

	public OneQuestion getDetailsFaq() {
		return detailsFaq;
	}

	public void setDetailsFaq(OneQuestion detailsFaq) {
		this.detailsFaq = detailsFaq;
	}

	public List<SupportJob> getListSupportJobs() {
		return listSupportJobs;
	}

	public void setListSupportJobs(List<SupportJob> listSupportJobs) {
		this.listSupportJobs = listSupportJobs;
	}

	public SupportJob getDetailsSupportJob() {
		return detailsSupportJob;
	}

	public void setDetailsSupportJob(SupportJob detailsSupportJob) {
		this.detailsSupportJob = detailsSupportJob;
	}

	public String getTaskPushSupportAnswer() {
		return taskPushSupportAnswer;
	}

	public void setTaskPushSupportAnswer(String taskPushSupportAnswer) {
		this.taskPushSupportAnswer = taskPushSupportAnswer;
	}

	/**
	 * Starts empty rather than null, so a reply without listContacts iterates zero times.
	 */
	public List<Contact> getListContacts() {
		return listContacts;
	}

	public void setListContacts(List<Contact> listContacts) {
		this.listContacts = listContacts;
	}

	public Imprint getImprint() {
		return imprint;
	}

	public void setImprint(Imprint imprint) {
		this.imprint = imprint;
	}
	
}

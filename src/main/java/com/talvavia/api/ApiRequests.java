/*
 * Names the kinds of API request; several, such as listNews, detailsFaq and imprint, match field
 * names in GpApiResponse.
 */
package com.talvavia.api;

/**
 * ENUM for API-Requests
 */

public enum ApiRequests {
	
	signIn, listProducts, pushRegister,
	listPatches, listBugs, listTechDocs, listTrainings, listNews,
	listFaqs, listGlossary, listProductCentral, listSupportJobs,
	listProductFeatures, listContacts, detailsProduct,
	detailsPatch, detailsBug, detailsNews, detailsFaq, detailsGlossary,
	detailsProductCentral, detailsSupportJob, requestLicence,
	startSupportJob, taskPushSupportAnswer, imprint;
	
}

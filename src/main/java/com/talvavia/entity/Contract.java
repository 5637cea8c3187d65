/*
 * Serializable bean for one contract from the contract list or its detail request.
 * ContentServiceImpl keeps summaries in its contracts list and full details in contractDetails. It
 * finds a detail with List.indexOf, which works because equals here compares contractId alone. The
 * due date also drives the contract reminders, scheduled a fixed number of days before it.
 */
package com.talvavia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One support contract with its supplies and requestable versions; identity rests only on contractId.
 */
public class Contract implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer contractId;
	private String contractNo;
	private String licensee;
	private String productName;
	private Date dueDate;
	/**
	 * sc, utm, ha and endpoint are boxed Booleans, so an absent key leaves null; testing them with
	 * a plain if unboxes and throws NullPointerException.
	 */
	private Boolean sc;
	private Boolean utm;
	private Boolean ha;
	private Boolean endpoint;
	/**
	 * Boxed, so an absent count is null rather than 0.
	 */
	private Integer supportTickets;
	/**
	 * Lists start empty; Gson runs the no-arg constructor, so they stay empty when the key is absent.
	 */
	private List<RequestableVersions> requestableVersions = new ArrayList<RequestableVersions>();
	/**
	 * The same empty-start rule applies as for requestableVersions, but none of the setters check
	 * their argument, so a caller can still put null here.
	 */
	private List<Subscription> subscriptions = new ArrayList<Subscription>();
	private List<MainProduct> mainProducts = new ArrayList<MainProduct>();
	private List<Utm> utms = new ArrayList<Utm>();
	private List<Warranty> warranties = new ArrayList<Warranty>();
	private List<EndPoint> endpoints = new ArrayList<EndPoint>();

	public Contract() {
	}

	public Integer getContractId() {
		return contractId;
	}

	public void setContractId(Integer contractId) {
		this.contractId = contractId;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getLicensee() {
		return licensee;
	}

	public void setLicensee(String licensee) {
		this.licensee = licensee;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public Boolean getSc() {
		return sc;
	}

	public void setSc(Boolean sc) {
		this.sc = sc;
	}

	public Boolean getUtm() {
		return utm;
	}

	public void setUtm(Boolean utm) {
		this.utm = utm;
	}

	public Boolean getHa() {
		return ha;
	}

	public void setHa(Boolean ha) {
		this.ha = ha;
	}

	public Boolean getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(Boolean endpoint) {
		this.endpoint = endpoint;
	}

	public Integer getSupportTickets() {
		return supportTickets;
	}

	public void setSupportTickets(Integer supportTickets) {
		this.supportTickets = supportTickets;
	}

	public List<RequestableVersions> getRequestableVersions() {
		return requestableVersions;
	}

	public void setRequestableVersions(List<RequestableVersions> requestableVersions) {
		this.requestableVersions = requestableVersions;
	}

	public List<Subscription> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<Subscription> subscriptions) {
		this.subscriptions = subscriptions;
	}

	public List<MainProduct> getMainProducts() {
		return mainProducts;
	}

	public void setMainProducts(List<MainProduct> mainProducts) {
		this.mainProducts = mainProducts;
	}

	public List<Utm> getUtms() {
		return utms;
	}

	public void setUtms(List<Utm> utms) {
		this.utms = utms;
	}

	public List<Warranty> getWarranties() {
		return warranties;
	}

	public void setWarranties(List<Warranty> warranties) {
		this.warranties = warranties;
	}

	public List<EndPoint> getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(List<EndPoint> endpoints) {
		this.endpoints = endpoints;
	}

	@Override
	public int hashCode() {
		// Built from contractId alone so that it agrees with equals. A null id hashes as 31 * 1 +
		// 0 = 31, so every contract without an id lands in the same bucket.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contractId == null) ? 0 : contractId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so an instance of a subclass is
		// never equal to a Contract, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		Contract other = (Contract) obj;
		// Two contracts that both lack an id count as equal. A contract with id 7 equals any other
		// with id 7, whatever its remaining fields hold.
		if (contractId == null) {
			if (other.contractId != null)
				return false;
		} else if (!contractId.equals(other.contractId))
			return false;
		return true;
	}
}

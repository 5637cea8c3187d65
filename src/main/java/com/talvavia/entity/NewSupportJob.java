package com.talvavia.entity;

import java.io.Serializable;

/**
 * The payload of a startSupportJob request: the contract and the ticket to open for it.
 */
public class NewSupportJob implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both the contract id and its number go out with the ticket. On success the contract and
	 * support job caches are dropped.
	 */
	private Integer contractId;
	private String contractNo;
	private Ticket ticket;

	public NewSupportJob() {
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

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}
}

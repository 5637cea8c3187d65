/*
 * Serializable value holder for one contract reminder; it travels in intent extras to
 * AlarmReceiver and StartActivity and is stored as JSON by LocalNotificationService.
 */
package com.talvavia.notification;

import java.io.Serializable;
import java.util.Date;

public class ContractNotification implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the alarm request code and the notification id; as an Integer it must not be null
	 * where it is unboxed.
	 */
	private Integer contractId;
	private String licensee;
	private Date dueDate;
	private String contractNo;
	/**
	 * Not set by the constructor; it must be set before LocalNotificationService schedules the
	 * reminder, because scheduling reads its time.
	 */
	private Date notificationDate;
	
	public ContractNotification(Integer contractId, String licensee, Date dueDate, String contractNo) {
		this.contractId = contractId;
		this.licensee = licensee;
		this.dueDate = dueDate;
		this.contractNo = contractNo;
	}
	
	public String getLicensee() {
		return licensee;
	}

	public void setLicensee(String licensee) {
		this.licensee = licensee;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	@Override
	public String toString() {
		return "ContractNotification [licensee=" + licensee + ", dueDate="
				+ dueDate + ", contractNo=" + contractNo + "]";
	}

	public Integer getContractId() {
		return contractId;
	}

	public void setContractId(Integer contractId) {
		this.contractId = contractId;
	}

	public Date getNotificationDate() {
		return notificationDate;
	}

	public void setNotificationDate(Date notificationDate) {
		this.notificationDate = notificationDate;
	}
	
}

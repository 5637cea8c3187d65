/*
 * Bean for a support job. ContentServiceImpl keeps summaries in supportJobs and details in
 * supportJobDetails and matches them through equals. On a forced refresh it copies the fetched job
 * field by field into the caller's instance with copySupportJob, so a field added here also needs
 * copying there, or refreshed screens keep the old value.
 */
package com.talvavia.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One support job with its tasks; identity rests only on jobId, so equals, hashCode and getId agree.
 */
public class SupportJob extends ContentDetail {

	private static final long serialVersionUID = 1L;

	private Integer jobId;
	private String jobNo;
	private String customerName;
	private String companyName;
	private String contactName;
	private String workStatus;
	private Date dueDate;
	private Date started;
	private Date stopped;
	private String errorDescription;
	/**
	 * Starts empty, so an absent key gives an empty list. setTasks can replace the list, and
	 * copySupportJob hands the same list object on to the caller's job.
	 */
	private List<Task> tasks = new ArrayList<Task>();

	public SupportJob() {
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public Date getStarted() {
		return started;
	}

	public void setStarted(Date started) {
		this.started = started;
	}

	public Date getStopped() {
		return stopped;
	}

	public void setStopped(Date stopped) {
		this.stopped = stopped;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	@Override
	public Integer getId() {
		return jobId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null jobId hashes to 31, the same as every job without an id.
		result = prime * result + ((jobId == null) ? 0 : jobId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SupportJob other = (SupportJob) obj;
		// Two jobs that both have a null id are equal; otherwise Integer.equals decides, so job 5
		// equals any job 5 whatever its status or tasks.
		if (jobId == null) {
			if (other.jobId != null)
				return false;
		} else if (!jobId.equals(other.jobId))
			return false;
		return true;
	}
}

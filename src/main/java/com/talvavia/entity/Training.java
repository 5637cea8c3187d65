/*
 * Bean for one training event. ContentServiceImpl keeps it in its trainings list and loads that
 * list together with news and patches for the news overview. It defines no equals or hashCode, so
 * two trainings with the same trainingId are not equal and list lookups find only the same
 * instance.
 */
package com.talvavia.entity;

import java.util.Date;

/**
 * One training date with its place; getId returns trainingId.
 */
public class Training extends ContentDetail {

	private static final long serialVersionUID = 1L;

	private Integer trainingId;
	private Date startDate;
	private Date endDate;
	private String eventLocation;

	public Training() {
	}

	public Integer getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Integer trainingId) {
		this.trainingId = trainingId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	@Override
	public Integer getId() {
		return trainingId;
	}
}

/*
 * FAQ bean matched by equals against the question list and the question details in
 * ContentServiceImpl. getId supplies both the id of the detailsFaq request and the id part of its
 * cache key.
 */
package com.talvavia.entity;

/**
 * One FAQ entry (name is the question, content the answer); identity rests only on questionId.
 */
public class OneQuestion extends ContentDetail {

	private static final long serialVersionUID = 1L;

	private Integer questionId;

	public OneQuestion() {
	}

	public Integer getQuestionId() {
		return questionId;
	}

	public void setQuestionId(Integer questionId) {
		this.questionId = questionId;
	}

	@Override
	public Integer getId() {
		return questionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((questionId == null) ? 0 : questionId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so a subclass instance is never equal to a OneQuestion; two questions
		// that both have a null id are equal.
		if (getClass() != obj.getClass())
			return false;
		OneQuestion other = (OneQuestion) obj;
		if (questionId == null) {
			if (other.questionId != null)
				return false;
		} else if (!questionId.equals(other.questionId))
			return false;
		return true;
	}
}

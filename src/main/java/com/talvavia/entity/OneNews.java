/*
 * Bean for a news entry. ContentServiceImpl keeps summaries in news and details in newsDetails and
 * matches them through equals, so a summary and its detail with the same newsId count as one
 * entry.
 */
package com.talvavia.entity;

import java.util.Date;

/**
 * One news item; identity rests only on newsId, so equals, hashCode and getId agree.
 */
public class OneNews extends ContentDetail {

	private static final long serialVersionUID = 1L;

	private Integer newsId;
	private Date createdDate;

	public OneNews() {
	}

	public Integer getNewsId() {
		return newsId;
	}

	public void setNewsId(Integer newsId) {
		this.newsId = newsId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public Integer getId() {
		return newsId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null newsId hashes to 31, the same as every other news entry without an id.
		result = prime * result + ((newsId == null) ? 0 : newsId.hashCode());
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
		OneNews other = (OneNews) obj;
		if (newsId == null) {
			if (other.newsId != null)
				return false;
		} else if (!newsId.equals(other.newsId))
			return false;
		return true;
	}
}

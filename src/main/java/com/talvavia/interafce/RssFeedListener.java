package com.talvavia.interafce;

import com.talvavia.entity.ContentDetail;

import java.util.List;

/**
 * A Fragment that implements this Interface can send a RssFeedList <br>
 * which will be display inside the RssFeed ListViews directly
 */
public interface RssFeedListener {

	/**
	 * feedTypeId tells the receiver which feed the items belong to.
	 */
	public void setRssListView(List<ContentDetail> rssItems, int feedTypeId);
	
}

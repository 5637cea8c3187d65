package com.talvavia.news.newsRssFeed;

import android.os.AsyncTask;

import com.talvavia.interafce.RssFeedListener;
import com.talvavia.news.NewsItemAdapter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Downloads and parses a feed off the UI thread, then passes the items and the offset to the
 * adapter.
 */
public class RssReader extends AsyncTask<String, Void, Void> {

	private NewsItemAdapter newsItemAdapter;
	private RssFeedListener listener;
	
	private String rssUrl;
	private int offset;
	
	public RssReader(String rssUrl, RssFeedListener listener, int offset) {
		this.rssUrl = rssUrl;
		// The adapter doubles as the listener that receives the parsed list.
		this.listener = listener;
		this.offset = offset;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		 
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		// Made before the parse, so the entries read before a failure still reach the listener.
		RssParseHandler handler = new RssParseHandler();
		try{
			saxParser = factory.newSAXParser();
			// do not resolve external entities of the remote feed
			try{
				// The nested catch lets parsing go ahead when the parser rejects a feature.
				saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(Exception e){
				// parser does not support these features
			}
			saxParser.parse(rssUrl, handler);
		} catch(Exception e){
			e.printStackTrace();
		}
		// Called from the background thread, also after a failed download or parse, with the
		// entries read until then; the listener has to move any view changes to the UI thread
		// itself.
		listener.setRssListView(handler.getItems(), offset);
		return null;
	}
}

/*
 * Collects Atom-style feed entries into ContentDetail objects while a SAX parser streams the
 * document. startElement clears the text buffer and either opens a new RssFeedItem or raises a
 * flag for title, link or published. characters writes text into the open item according to the
 * raised flag, and endElement stores a finished entry and lowers the flags. Text outside an entry
 * is dropped, since no item is open then.
 */
package com.talvavia.news.newsRssFeed;

import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.RssFeedItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssParseHandler extends DefaultHandler {

	private List<ContentDetail> rssItems;
	private ContentDetail currentItem;
    private boolean parsingTitle;
    private boolean parsingLink;
    private String link;
    private boolean parsingDate;
    /**
     * Buffer for title text; it is replaced at every start tag, so a title never carries text from
     * an earlier element.
     */
    private StringBuilder sb;
    
    public RssParseHandler() {
        rssItems = new ArrayList<>();
    }
 
    public List<ContentDetail> getItems() {
        return rssItems;
    }
 
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)throws SAXException { 
        
    	sb = new StringBuilder();
    	
        if ("entry".equals(name)){ 
            currentItem = new RssFeedItem();
        } else if ("title".equals(name)){
            parsingTitle = true;
        } else if ("link".equals(name) && attributes.getValue("href") != null){
        	link = attributes.getValue("href");
            parsingLink = true;
        } else if ("published".equals(name)){
            parsingDate = true;
        }
    }

    public void endElement(String uri, String localName, String name) throws SAXException {
        if ("entry".equals(name)){
            rssItems.add(currentItem);
            currentItem = null;
        } else if ("title".equals(name)){
            parsingTitle = false;
        } else if ("published".equals(name)){
            parsingDate = false;
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
  
        if(parsingTitle){
            if(currentItem != null){
            	for(int i = start; i < start + length; i++){
            		sb.append(ch[i]);
            	}
            	// The name is rewritten from the whole buffer after each chunk, so a title
            	// delivered in several characters calls still ends up complete.
            	currentItem.setName(sb.toString().trim());
            }
            
        } else if(parsingLink){
            if(currentItem != null){
                currentItem.setLink(link); 
                parsingLink = false;
            }
            
        } else if(parsingDate){
            if( currentItem != null){
        		// Keeps the part before 'T' and reorders year-month-day into day.month.year; the
        		// text must hold three '-'-separated fields there, or the index access throws.
        		String oldDate = new String(ch, start, length).split("T")[0];
        		String yy = oldDate.split("-")[0];
    			String mm = oldDate.split("-")[1];
    			String dd = oldDate.split("-")[2];
    			
    			currentItem.setContent(dd + "." + mm + "." + yy);
                parsingDate = false;   
            }
        }
    }
}

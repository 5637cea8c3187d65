/*
 * Holds one row of a sectioned list. type is one of the constants: ITEM and SECTION for generic
 * rows, the rest for content categories. data carries the row's payload, and text is what toString
 * returns, so list adapters display it. The data constructor always sets text to the fixed "text";
 * both text constructors leave data null.
 */
package com.talvavia.news;

/**
 * Entry of a sectioned content list
 */
public class Item {

	public static final int UNKNOWN = -1;
	public static final int ITEM = 0;
    public static final int SECTION = 1;
    public static final int NEWS = 2;
    public static final int PATCHES = 3;
    public static final int GTP_SECURITY_RSS_FEED = 4;
    public static final int TRAINING = 5;
    public static final int FACEBOOK = 6;
    public static final int PRODUCT = 7;
    public static final int DOCS = 8;
    public static final int FAQ = 9;
    public static final int SUPPORT_JOBS = 10;
        
    public int type = UNKNOWN; 
    public int sectionType = -1;
    public int sectionPosition;
    public int listPosition;
    
    public String text;
    
    public Integer sectionColorRes;
    
    public boolean lastInSection;
    
    public Object data;
    
    public Item(int type, Object data, boolean lastInSection) {
    	this.type = type;
    	this.text = "text";
    	this.data = data;
    	this.lastInSection = lastInSection;
    }
    
    public Item(int type, String text) {
    	this.type = type;
    	this.text = text;
    	this.data = null;
    	this.lastInSection = false;
    }

    public Item(int type, String text, boolean lastInSection) {
    	this.type = type;
    	this.text = text;
    	this.data = null;
    	this.lastInSection = lastInSection;
    }

    @Override
    public String toString() {
    	return text;
    }
}

package de.lanterix.lib.utils;

import java.util.Date;

/**
 * Bestimmt die Lesbarkeit, wann etwas passiert ist
 */
public class SmartTimeResult {
	/**
	 * Only one field is set by DateHelper.formatTimeSmart; the others stay null.
	 */
	public Integer days = null;
	public Integer hours = null;
	public Integer minutes = null;
	public Date date = null;
	
}

package de.lanterix.lib.utils;

import android.util.Log;

/**
 * Diese Klasse stellt Methoden zur Verfügung, um Texte auf der Log-Konsole
 * auszugeben.
 * 
 * Es werden nur Logs ausgegeben, die larger-equals als LEVEL sind. LEVEL
 * definiert, welche DEBUG-Stufe relevant ist. Zusätzlich wird jedem Tag String
 * das TAG_PREFIX vorangestellt.
 */
public final class LogBlg {

	/** Prefix für jeden Log-Tag. */
	public static String TAG_PREFIX = "debug_";

	/** Level */
	public static int LEVEL = Log.VERBOSE;

	/**
	 * prüft ob über der gesetzten Debug-Stufe geloggt werden soll.
	 * 
	 * @param level
	 *            Debug-Stufe
	 * @return true für loggen
	 */
	public static boolean isLoggable(final int level) {

		// Uses the android.util.Log constants, where higher means more severe; for example, LEVEL
		// = Log.WARN lets w, e and wtf through and suppresses v, d and i.
		if (level >= LEVEL) {
			return true;
		}

		return false;
	}

	/**
	 * Prüft ob PREFIX gesetzt ist und stellt dem TAG-String ggf. dieses voran.
	 * 
	 * @param tag
	 *            String
	 * @return modifizierter TAG-String
	 */
	private static String parseTag(final String tag) {

		// A null TAG_PREFIX leaves the tag unchanged.
		if (TAG_PREFIX != null) {
			return TAG_PREFIX + tag;
		}

		return tag;
	}

	/**
	 * Sendet eine "verbose" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int v(final String tag, final String msg) {

		if (isLoggable(Log.VERBOSE)) {
			return Log.v(parseTag(tag), msg);
		}

		return 0;
	}

	/**
	 * Sendet eine "verbose" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @param tr
	 *            Throwable
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int v(final String tag, final String msg, final Throwable tr) {

		if (isLoggable(Log.VERBOSE)) {
			return Log.v(parseTag(tag), msg, tr);
		}

		return 0;
	}

	/**
	 * Sendet eine "debug" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int d(final String tag, final String msg) {

		if (isLoggable(Log.DEBUG)) {
			return Log.d(parseTag(tag), msg);
		}

		return 0;
	}

	/**
	 * Sendet eine "debug" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @param tr
	 *            Throwable
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int d(final String tag, final String msg, final Throwable tr) {

		if (isLoggable(Log.DEBUG)) {
			return Log.d(parseTag(tag), msg, tr);
		}

		return 0;
	}

	/**
	 * Sendet eine "information" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int i(final String tag, final String msg) {

		if (isLoggable(Log.INFO)) {
			return Log.i(parseTag(tag), msg);
		}

		return 0;
	}

	/**
	 * Sendet eine "information" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @param tr
	 *            Throwable
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int i(final String tag, final String msg, final Throwable tr) {

		if (isLoggable(Log.INFO)) {
			return Log.i(parseTag(tag), msg, tr);
		}

		return 0;
	}

	/**
	 * Sendet eine "warning" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int w(final String tag, final String msg) {

		if (isLoggable(Log.WARN)) {
			return Log.w(parseTag(tag), msg);
		}

		return 0;
	}

	/**
	 * Sendet eine "warning" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @param tr
	 *            Throwable
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int w(final String tag, final String msg, final Throwable tr) {

		if (isLoggable(Log.WARN)) {
			return Log.w(parseTag(tag), msg, tr);
		}

		return 0;
	}

	/**
	 * Sendet eine "error" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int e(final String tag, final String msg) {

		if (isLoggable(Log.ERROR)) {
			return Log.e(parseTag(tag), msg);
		}

		return 0;
	}

	/**
	 * Sendet eine "error" Nachrichtenzeile an das Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @param tr
	 *            Throwable
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int e(final String tag, final String msg, final Throwable tr) {

		if (isLoggable(Log.ERROR)) {
			return Log.e(parseTag(tag), msg, tr);
		}

		return 0;
	}

	/**
	 * "What a terrible failure". Sendet eine "error" Nachrichtenzeile an das
	 * Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int wtf(final String tag, final String msg) {

		// ASSERT is the highest level, so wtf logs at any setting of LEVEL up to ASSERT.
		if (isLoggable(Log.ASSERT)) {
			return Log.wtf(parseTag(tag), msg);
		}

		return 0;
	}

	/**
	 * "What a terrible failure". Sendet eine "error" Nachrichtenzeile an das
	 * Log.
	 * 
	 * @param tag
	 *            zum durchsuchen nach dem Log
	 * @param msg
	 *            Text
	 * @param tr
	 *            Throwable
	 * @return Rueckgabewert von Log, 0 wenn nicht geloggt wurde.
	 */
	public static int wtf(final String tag, final String msg, final Throwable tr) {

		if (isLoggable(Log.ASSERT)) {
			return Log.wtf(parseTag(tag), msg, tr);
		}

		return 0;
	}
}

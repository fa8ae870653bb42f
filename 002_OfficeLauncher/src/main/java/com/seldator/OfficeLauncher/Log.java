/*
 * Prints each message to standard output prefixed with a "yyyy.MM.dd HH:mm:ss" timestamp and " :
 * ", but only while the static enabled flag is true.
 */
package com.seldator.OfficeLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log {
	private static boolean enabled = true;
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	public static void log(String message) {
		if(enabled) {
			System.out.println(dateFormat.format(new Date()) + " : " + message);
		}
	}
}

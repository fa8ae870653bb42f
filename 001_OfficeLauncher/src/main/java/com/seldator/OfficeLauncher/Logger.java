/*
 * Writes timestamped messages to standard output while logging is enabled; it is never switched
 * off here.
 */
package com.seldator.OfficeLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
	private static boolean enabled = true;
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	public static void log(String inMessage) {
		if (enabled) {
			System.out.println(timestampFormat.format(new Date()) + " : " + inMessage);
		}	
	}
}

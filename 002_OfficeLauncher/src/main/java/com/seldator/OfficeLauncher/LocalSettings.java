/*
 * Keeps settings as Properties stored in XML in a file in the user's home directory. The
 * constructor loads that file and logs any failure, keeping whatever entries were read. save
 * writes all entries back over the file. Both find the file through getSettingsFile, which creates
 * it when absent.
 */
package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class LocalSettings extends Properties {

	private static final long serialVersionUID = -2393731665540543936L;

	/**
	 * Handles access to local setting file.
	 */
	public LocalSettings() {
		try (FileInputStream inputStream = new FileInputStream(getSettingsFile())) {
			// A newly created empty file is not valid XML, so a first run logs a load error and
			// starts with no entries.
			loadFromXML(inputStream);
		} catch (Exception e) {
			Log.log("Could not load settings from local file: " + e.getMessage());
		}
	}

	private static File getSettingsFile() {
		File settingsFile = new File(System.getProperty("user.home") + "/.officeLauncher.properties");
		if (!settingsFile.exists()) {
			try {
				settingsFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return settingsFile;
	}

	protected final void save() {
		// Opening the stream truncates the file, so only the current entries remain after saving.
		try (FileOutputStream outputStream = new FileOutputStream(getSettingsFile())) {
			storeToXML(outputStream, "Example Corp applet settings file");
		} catch (IOException e) {
			Log.log("Could not save setting to local file: " + e.getMessage());
		}
	}

}

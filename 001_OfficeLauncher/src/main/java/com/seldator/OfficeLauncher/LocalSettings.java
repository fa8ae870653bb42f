/*
 * Persists applet settings as XML Properties in .officeLauncher.properties in the user's home
 * directory. Both loading and saving recreate an empty file if it is missing. A load or save
 * failure is only logged, which leaves the settings empty or unsaved.
 */
package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class LocalSettings extends Properties {
	private static final long serialVersionUID = -2393731665540543936L;

	public LocalSettings() {
		try (FileInputStream in = new FileInputStream(getSettingsFile())) {
			this.loadFromXML(in);
		} catch (Exception e) {
			Logger.log("Could not load settings from local file: " + e.getMessage());
		}
	}

	private static File getSettingsFile() {
		final File settingsFile = new File(System.getProperty("user.home")+ "/.officeLauncher.properties");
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
		try (FileOutputStream out = new FileOutputStream(getSettingsFile())) {
			// Overwrites the whole file with the current properties.
			this.storeToXML(out, "Acme-Soft applet settings file");
		} catch (IOException e) {
			Logger.log("Could not save setting to local file: " + e.getMessage());
		}
	}
}

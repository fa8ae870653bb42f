/*
 * Privileged action that opens a document in the Microsoft application registered for its
 * extension. It reads OfficeLauncher.installedPaths, which detectInstallations fills. On Windows
 * the stored path is run directly. On macOS it is passed to open -a. The result is Boolean true
 * when the launch returned a non-negative code. It is false when no application is recorded for
 * the extension or the launch failed.
 */
package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class MsOfficeOpener implements PrivilegedAction {
	private OfficeLauncher launcher;
	private final String documentUrl;

	MsOfficeOpener(OfficeLauncher launcher, String documentUrl) {
		this.launcher = launcher;
		this.documentUrl = documentUrl;
	}

	public final Object run() {
		String documentExt = LauncherUtil.getFileExtension(this.documentUrl);

		if (OfficeLauncher.isInstalled(OfficeLauncher.getFormatGroup(documentExt))) {
			Logger.log("Trying open document in microsoft office");
			int ret=0;
			if (LauncherUtil.isWindows()) {
				String installedPath;
				// A path containing "~" is split on whitespace into program and arguments, and the
				// document URL is appended as the last argument. Other paths are passed whole as
				// the executable.
				if ((installedPath = OfficeLauncher.installedPaths[OfficeLauncher.getFormatGroup(documentExt)] ).indexOf("~") >= 0) {
					String[] programParts = installedPath.trim().split("\\s+");
					String[] command = new String[programParts.length + 1];
					System.arraycopy(programParts, 0, command, 0, programParts.length);
					command[programParts.length] = this.documentUrl;
					ret = LauncherUtil.execCommand(command, false);
				} else {
					ret = LauncherUtil.launchProgram(OfficeLauncher.installedPaths[OfficeLauncher.getFormatGroup(documentExt)], this.documentUrl);
				}
			}

			if (LauncherUtil.isMac()) {
				// Uses the macOS open command with the recorded application path.
				ret = LauncherUtil.execCommand(new String[] { "open", "-a",OfficeLauncher.installedPaths[OfficeLauncher.getFormatGroup(documentExt)], this.documentUrl },false);
			}
			// ret starts at 0, and execCommand returns -1 only when exec fails.
			if (ret >= 0) {
				return Boolean.valueOf(true);
			}
		} else {
			Logger.log("ms app is not available");
		}

		return Boolean.valueOf(false);
	}
}

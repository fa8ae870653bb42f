/*
 * Privileged action that launches the detected Microsoft application with a document and returns a
 * Boolean. The index comes from officeType when non-negative, else from the document's extension,
 * and must have an entry in officePaths. On Windows the stored command is cut to the quoted
 * executable path and launched directly; on macOS the entry is passed to "open -a".
 */
package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedAction;

final class OpenMsOfficeAction implements PrivilegedAction {
    private OfficeLauncher launcher;
    private final String fileName;
    private final int officeType;
    
    OpenMsOfficeAction(OfficeLauncher launcher, String fileName, int officeType) {
    	this.launcher = launcher;
        this.fileName = fileName;
        this.officeType = officeType;
    }
    
    public final Object run() {
    	boolean opened = false;
        String extension = SystemUtils.getFileExtension(this.fileName);
        int msOfficeIndex = this.officeType >= 0 ? this.officeType : OfficeLauncher.getOfficeTypeIndex(extension); 
        if (msOfficeIndex >= 0 && OfficeLauncher.officePaths.length > msOfficeIndex
				&& OfficeLauncher.officePaths[msOfficeIndex] != null) {
			Log.log("Trying open document in microsoft office");
	        int returnCode = 0;
	        if (SystemUtils.isWindows()) {
						
				String officePath = OfficeLauncher.officePaths[msOfficeIndex];
				// With at least two double quotes, only the text between the first and last is
				// kept, e.g. "C:\Office\WINWORD.EXE" /n becomes C:\Office\WINWORD.EXE.
				if (officePath.indexOf('"') >= 0
						&& officePath.lastIndexOf('"') >= 0
						&& officePath.lastIndexOf('"') != officePath
								.indexOf('"')) {
					officePath = officePath.substring(officePath
							.indexOf('"') + 1, officePath.lastIndexOf('"'));
				}

				Log.log(officePath);
				// A tilde marks a short 8.3 name, which getCanonicalPath expands to the long form;
				// on IOException the path is kept.
				if (officePath.indexOf("~") >= 0) {// shortcuted - expand
					// to the long path to
					// bypass the
					// problems
					// with search
					// of excutable
					// and launch
					// via/in java
					officePath = expandShortPath(officePath);
				}
				returnCode = SystemUtils.launchProgram(officePath, fileName);
			}
			if (SystemUtils.isMac()) {
				returnCode = SystemUtils.runCommand(new String[] { "open",
						"-a", OfficeLauncher.officePaths[msOfficeIndex], fileName }, false);				
			}
			// Any non-negative code from the launcher counts as opened.
			if(returnCode >= 0) {
				opened = true;
			}
        } else {
        	Log.log("ms app is not available");
        }
        return opened;
    }

    private static String expandShortPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }
}

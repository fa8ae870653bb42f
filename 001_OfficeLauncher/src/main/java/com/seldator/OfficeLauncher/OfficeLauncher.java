/*
 * Applet that detects installed Microsoft Office applications and OpenOffice, then opens codebase
 * documents in them. start() scans the registry and the file system, fills installedPaths and
 * officePath, and reports the result to page JavaScript through LauncherUtil events. openDocument
 * resolves a URL against the codebase, rejects anything outside it, and picks an application by
 * option. The launch itself runs as a PrivilegedAction. A folder chosen by the user is saved in
 * LocalSettings and used as the search root on later detections.
 */
package com.seldator.OfficeLauncher;

import java.applet.Applet;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;

import javax.swing.UIManager;

public class OfficeLauncher extends Applet {
	private static final long serialVersionUID = -7851909290289618075L;
	/**
	 * Path of the OpenOffice soffice executable, or null when none was found; OpenOfficeOpener
	 * reads it.
	 */
	File officePath = null;
	private static final String[] progIds = new String[] { "Access.Application", "Excel.Application",	"Outlook.Application", "PowerPoint.Application", "Word.Application", "FrontPage.Application" };
	private static final String[] exeNames = new String[] { "Access.exe", "Excel.exe", "Outlook.exe", "Powerpnt.exe", "Winword.exe", "Frontpage.exe" };
	private static final String[] displayNames = new String[] { "Microsoft Access", "Microsoft Excel", "Microsoft Outlook", "Microsoft Powerpnt", "Microsoft Word", "Microsoft Frontpage" };
	
	/**
	 * Indexed like progIds and fileExtensions: 0 Access, 1 Excel, 2 Outlook, 3 PowerPoint, 4 Word,
	 * 5 FrontPage. A null entry means not installed.
	 */
	final static String[] installedPaths = new String[6];
	
	  /**
	   * Extension lists per application group, in the same order as installedPaths. Entries are
	   * trimmed and lowercased when compared, so " dwt" still matches dwt. Shared extensions
	   * resolve to the first group that lists them.
	   */
	  private static final String[][] fileExtensions = {
	    {"accda", "accdb", "accdc", "accde", "accdp", "accdr", "accdt","accdu", "ade", "adp", "maf", "mam", "maq", "mar", "mat", "mda","mdb", "mde", "mdt", "mdw", "laccdb", "snp",},
	    {"csv", "dbf", "dif", "ods", "pdf", "prn", "slk", "xla", "xlam","xls", "xlsb", "xlsm", "xlsx", "xlt", "xltm", "xltx", "xlw","xml", "xml", "xps"},
	    {"obi", "oft", "ost", "prf",	"pst", "msg", "oab", "iaf"},
	    {"bmp","emf", "gif", "jpg", "odp", "pdf", "png","pot", "potm", "potx", "ppa", "ppam", "pps", "ppsm", "ppsx","ppt", "pptm", "pptx", "pptx", "rtf", "thmx", "tif", "wmf","wmv", "xml", "xps"},
	    {"doc", "docm", "docx", "dot", "dotm", "dotx", "htm", "html", "mht",	"mhtml", "odt", "pdf", "rtf", "txt", "wps", "xml", "xml","xps"},
	    {"btr", " dwt", " elm", " fwp", "htx", "mso"}};
	
	/**
	 * User-chosen search root, restored from settings in init and replaced by selectPath.
	 */
	private File selectedPath = null;
	LocalSettings settings = null;
	private LauncherUtil jsBridge = null;
	
	/**
	 * Applet parameters such as MSOffice.Types.Word replace a group's extension list with a
	 * comma-separated list. Then it restores the saved search folder and sets the look and feel,
	 * falling back to the cross-platform theme.
	 */
	public void init() {
		if (this.getParameter("MSOffice.Types.Access") != null) {
			OfficeLauncher.fileExtensions[0] = this.getParameter("MSOffice.Types.Access").split(",");
		}
		if (this.getParameter("MSOffice.Types.Excel") != null) {
			OfficeLauncher.fileExtensions[1] = this.getParameter("MSOffice.Types.Excel").split(",");
		}
		if (this.getParameter("MSOffice.Types.Outlook") != null) {
			OfficeLauncher.fileExtensions[2] = this.getParameter("MSOffice.Types.Outlook").split(",");
		}
		if (this.getParameter("MSOffice.Types.PowerPoint") != null) {
			OfficeLauncher.fileExtensions[3] = this.getParameter("MSOffice.Types.PowerPoint").split(",");
		}
		if (this.getParameter("MSOffice.Types.Word") != null) {
			OfficeLauncher.fileExtensions[4] = this.getParameter("MSOffice.Types.Word").split(",");
		}
		if (this.getParameter("MSOffice.Types.FrontPage") != null) {
			OfficeLauncher.fileExtensions[5] = this.getParameter("MSOffice.Types.FrontPage").split(",");
		}
		
		// Must run before selectPath, which stores the chosen folder in these settings.
		settings = new LocalSettings();
		if (settings.getProperty("userSelectedPath") != null) {
			selectedPath = new File(settings.getProperty("userSelectedPath"));
			Logger.log("user selected path inited from local settings : " + selectedPath);
		}
		
		try {
		    Logger.log("Set skin to system : " + UIManager.getSystemLookAndFeelClassName());
		    UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {
			Logger.log("System look and feel can not be applyed. Try use crossplatform theme.");
			e.printStackTrace();
			try {
				UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName());
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		 }
	}
	
	/**
	 * The bridge is created first, because fireJSEvent does nothing while it is null.
	 */
	public void start() { 
		jsBridge = new LauncherUtil(this);
		
		int officeDetectionFlags;
		// First searches only the saved folder; with no saved folder it runs the full scans.
		detectOffice();
		// Flags 0 or 2 mean no Microsoft application was found, so it rescans the registry and
		// standard program folders.
		if ((officeDetectionFlags = this.getDetectionFlags()) == 0 || officeDetectionFlags == 2) {
			this.detectInstallations(null);
		}
		// Flags 0 or 1 mean OpenOffice was not found, so it searches the standard locations.
		if (officeDetectionFlags <= 1) {
			this.officePath = this.findOpenOffice(null);
		}
		
		// Recomputed after the fallback scans. It is passed to both onOfficePathDetected and
		// onLauncherInited.
		officeDetectionFlags = this.getDetectionFlags();
		
		if (officeDetectionFlags > 0) {
			this.fireJSEvent("onOfficePathDetected", new Object[] {Integer.valueOf(officeDetectionFlags) });
		}
		else {
			this.fireJSEvent("onOfficePathNotDetected",  new Object[] { });
		}
		this.fireJSEvent("onLauncherInited", new Object[] {Integer.valueOf(officeDetectionFlags) });
		
	}

	
	public double getDetectedOfficeType() {
		return this.getDetectionFlags();
	}
	
	
	public boolean openDocument(String filePath) {
		return this.openDocument(filePath, 0);
	}

	/**
	 * option 0 tries Microsoft first, then OpenOffice. Option 1 tries OpenOffice first, then
	 * Microsoft. Option 2 uses only Microsoft and option 3 only OpenOffice. Option 4 asks for a
	 * folder, rescans and retries with option 0. Any other value returns false.
	 */
	public boolean openDocument(String filePath, int option) {
		String documentUrl = this.resolveUrl(filePath);	
		// The check runs on the resolved URL, so relative paths that climb out of the codebase are
		// also refused.
		if (!this.isInCodeBase(documentUrl)) {
			Logger.log("Document is outside the code base: " + documentUrl);
			return false;
		}
		String documentExtension = LauncherUtil.getFileExtension(documentUrl);
		boolean wasOpened = false;
		
		Logger.log("Trying open document " + documentUrl + " with option " + option);
		switch (option) {
		case 1: {	
			if (officePath != null) {
				wasOpened = this.openWithOpenOffice(documentUrl);
			}
			else if (isInstalled(getFormatGroup(documentExtension))) {
				wasOpened = this.openWithMsApplication(documentUrl);
			}
			break;
		}
		
		case 2: {
			if (isInstalled(getFormatGroup(documentExtension))) {
				wasOpened = this.openWithMsApplication(documentUrl);		
			}
			break;
		}
		
		case 3: {
			if (officePath != null) {
				wasOpened = this.openWithOpenOffice(documentUrl);
			}
			break;
		}
		
		// A cancelled chooser returns null, so no rescan happens.
		case 4: {
			if (this.selectPath() != null) {
				// Runs detectOffice with the newly chosen folder as root.
				AccessController.doPrivileged(new OfficeScanTask(this));
				double detectedOffice = getDetectedOfficeType();
				if (detectedOffice > 0.0) {
					wasOpened = this.openDocument(documentUrl, 0);
				}	
			}
			break;
		}
		case 0:
			Logger.log("getAssociatedMsApplication(ext): " + getFormatGroup(documentExtension)
					+ " isMsApplicationAvailable: " + this.isInstalled(getFormatGroup(documentExtension)));
			if (this.isInstalled(getFormatGroup(documentExtension))) {
				wasOpened = this.openWithMsApplication(documentUrl);
			}
			// no MS application for this type: fall back to OpenOffice
			else if (officePath != null) {
				wasOpened = this.openWithOpenOffice(documentUrl);
			}
			break;
		default: {
			break;

		}

		}
	
		return wasOpened;
	
		}	
	
	
	/**
	 * Shows the folder chooser through PathSelectAction. It updates selectedPath only when a
	 * folder was approved.
	 */
	public String selectPath() {
		String path;
		if ((path = (String) AccessController.doPrivileged(new PathSelectAction(this))) != null) {
			selectedPath = new File(path);
		}
		return path;
	}
	/**
	 * The URL is resolved again; an absolute URL resolves to itself.
	 */
	private boolean openWithOpenOffice(String documentUrl) {
		documentUrl = this.resolveUrl(documentUrl);
		return ((Boolean) AccessController.doPrivileged(new OpenOfficeOpener(this, documentUrl))).booleanValue();
	}
	
	private boolean openWithMsApplication(String documentUrl) {
		documentUrl = this.resolveUrl(documentUrl);
		return ((Boolean) AccessController.doPrivileged(new MsOfficeOpener(this, documentUrl))).booleanValue();
	}
	
	private String resolveUrl(String url) {
		try {
			URL codeBase = this.getCodeBase();
			URL resultUrl = new URL(codeBase, url);
			return resultUrl.toString();
		} catch (Exception e) {
			
			return url;
		}
		
	}
	
	/**
	 * Any parse error returns false.
	 */
	private boolean isInCodeBase(String documentUrl) {
		try {
			URL codeBase = this.getCodeBase();
			URL url = new URL(documentUrl.replace('\\', '/'));
			String path = new URI(null, null, url.getPath(), null).normalize().getPath();
			// String.valueOf turns a null authority into "null" on both sides, so two URLs without
			// an authority still compare equal.
			return url.getProtocol().equals(codeBase.getProtocol())
					&& String.valueOf(url.getAuthority()).equals(String.valueOf(codeBase.getAuthority()))
					&& path.startsWith(codeBase.getPath());
		} catch (Exception e) {
			return false;
		}
	}
	  
  /**
   * Returns the index of the first group listing the extension, or -1 for null or unknown. For
   * example, pdf gives 1 (Excel) and rtf gives 3 (PowerPoint).
   */
  static int getFormatGroup(String documentExtension) {
	    if (documentExtension != null) {
	      documentExtension = documentExtension.toLowerCase();
	      for (int i = 0; i < fileExtensions.length; i++) {
	        for (int j = 0; j < fileExtensions[i].length; j++) {
	          if (fileExtensions[i][j].toLowerCase().trim().equals(documentExtension)) {
	            return i;
	          }
	        }
	      }
	    }
	    return -1;
  }
	
  /**
   * -1 and other out-of-range indexes return false instead of throwing.
   */
  static boolean isInstalled(int i) {
	if (i >= 0 && installedPaths.length > i && installedPaths[i] != null)
		return true;
	
	return false;
  }
	
	/**
	 * With a null root it reads the registry on Windows and falls back to scanning program
	 * folders. With a root it only searches that folder. On Windows only empty entries are
	 * searched, so earlier results are kept. On macOS every entry is replaced by the new result.
	 */
	private void detectInstallations(File searchRoot) {
		int i;
		if (LauncherUtil.isWindows()) {
			for (i = 0; i < progIds.length; i++) {
				try {
					if (searchRoot == null)
					{
						// The ProgID's CLSID key gives the class id, and the default value of that
						// class's LocalServer32 key gives the executable path.
						String progKey = "Software\\Classes\\" + progIds[i] + "\\CLSID";
						String clsid;
						if ((clsid = LauncherUtil.readRegistryValue(progKey, "", false)) != null) {
							progKey = "Software\\Classes\\CLSID\\" + clsid + "\\LocalServer32";
							String path;
							if ((path = LauncherUtil.readRegistryValue(progKey, "", false)) != null) {
								Logger.log(progIds[i] + ": " + path);
								installedPaths[i] = path;
							}
						}
					}
						
				} catch (Exception e) {
					installedPaths[i] = null;
				}

				// This runs whether the registry lookup failed or was skipped because a search
				// root was given.
				if (installedPaths[i] == null) {
					File path = searchForApp(exeNames[i], "microsoft office",
							searchRoot);
					installedPaths[i] = (path == null) ? null : path
							.getAbsolutePath();
				}
			}
		}
		// On macOS it matches the entry names against displayNames, not exe names.
		if (LauncherUtil.isMac()) {
			for (i = 0; i < displayNames.length; i++) {
				File path = searchForApp(displayNames[i], "microsoft office",
						searchRoot);
				installedPaths[i] = (path == null) ? null : path
						.getAbsolutePath();
			}
		}
	}
		
	/**
	 * Value 1 means at least one Microsoft application, and 2 is added for OpenOffice. For
	 * example, Word plus OpenOffice gives 3, and nothing found gives 0.
	 */
	private int getDetectionFlags() {
		int retVal = 0;
		int i;
		for (i = 0; i < installedPaths.length; i++) {
			if (installedPaths[i] != null)
				retVal = 1;
		}

		if (this.officePath != null) {
			retVal += 2;
		}

		return retVal;
	}
	
	/**
	 * Searches only in selectedPath, or runs full scans when it is null. OfficeScanTask calls this
	 * after the user picks a folder.
	 */
	final int detectOffice() {
		detectInstallations(selectedPath);
		this.officePath = this.findOpenOffice(selectedPath);
		return this.getDetectionFlags();
	}
	
	private File findOpenOffice(File searchRoot) {
		return this.searchForApp(LauncherUtil.isWindows() ? "soffice.exe"
				: "soffice", "openoffice", searchRoot);
	}
	
	/**
	 * With no root, it lists direct children of each program folder on each drive whose names
	 * contain patternName. It then looks for the executable up to three levels inside them and
	 * returns the first hit. With a root, it looks for the executable directly under that root.
	 * Returns null when nothing matches.
	 */
	private File searchForApp(String exeFileName, String patternName,
			File searchRoot) {
		int i;
		FilenameFilter exeFilterPattern;
		FilenameFilter dirFilterPattern;

		File[] fileRoots = File.listRoots();
		ArrayList listRoots = new ArrayList();
		// For example, SystemDrive C: gives C:\, which is searched before other roots.
		if (LauncherUtil.isWindows()) // Add system Drive to first positions
		{
			File winRoot = new File(
					System.getenv("SystemDrive") + "\\");
			listRoots.add(winRoot);
		}
		// contains relies on File.equals, so the system drive is not listed twice.
		for (i = 0; i < fileRoots.length; i++) {
			if (!listRoots.contains(fileRoots[i])) {
				listRoots.add(fileRoots[i]);
			}
		}
		exeFilterPattern = new ExactNameFilter(this, exeFileName);
		dirFilterPattern = new SubstringDirFilter(this, patternName);

		String[] progDirs;
		if (LauncherUtil.isWindows()) {
			progDirs = new String[] { "Program Files", "Program Files (x86)" };
		} else if (LauncherUtil.isMac()) {
			progDirs = new String[] { "/Applications/" };
		} else {
			progDirs = new String[] { "/usr/lib/" };
		}

		// The A: and B: roots are skipped.
		if (searchRoot == null) {

			for (i = 0; i < listRoots.size(); i++) {
				Logger.log("root: " + listRoots.get(i));
				if (listRoots.get(i).toString().equalsIgnoreCase("a:\\")
						|| listRoots.get(i).toString().equalsIgnoreCase("b:\\")) {
					continue;
				}
				for (int j = 0; j < progDirs.length; j++) {
					File progDir = new File(listRoots.get(i).toString()	+ progDirs[j]);
					Logger.log("search " + exeFileName + " in  " + progDir);
					// A depth of 0 means only direct children of the program folder are tested
					// against the folder name pattern.
					File[] files = LauncherUtil.findFiles(progDir, dirFilterPattern, 0);

					for (int k = 0; k < files.length; k++) {
						File folder = files[k];
						File appExe;
						if ((appExe = findFirstMatch(folder, exeFilterPattern)) != null) {
							return appExe;
						}
					}
				}
			}
		} else {
			// A user-chosen root skips the folder-name filter and is searched for the executable
			// directly.
			File appExe;
			if ((appExe = findFirstMatch(searchRoot, exeFilterPattern)) != null) {
				return appExe;
			}

		}

		return null;
	}

	/**
	 * Returns the first file, in listing order, whose name matches the pattern within three levels
	 * of searchDir, or null.
	 */
	private static File findFirstMatch(File searchDir,
			FilenameFilter exePattern) {
		Logger.log(searchDir.getAbsolutePath());
		File[] allMatchingFiles = LauncherUtil.findFiles(searchDir,
				exePattern, 3);

		Logger.log("allMatchingFiles: " + allMatchingFiles.length);
		if (allMatchingFiles.length != 0) {
			File file = allMatchingFiles[0];
			Logger.log(file.getName());
			return file;
		}
		return null;
	}
	
	/**
	 * Does nothing before start() has created the bridge.
	 */
	public void fireJSEvent(String eventName, Object[] eventArguments) {
		if (jsBridge != null) {
			jsBridge.fireEvent(eventName, eventArguments);
		}	
	}
	}

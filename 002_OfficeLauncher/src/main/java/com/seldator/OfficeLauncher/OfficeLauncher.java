/*
 * Applet that finds installed Microsoft Office applications and an OpenOffice or LibreOffice
 * soffice executable, reports what it found to page JavaScript, and opens documents from its code
 * base in one of them. init reads extension overrides, the saved user path and the look and feel;
 * start creates the LiveConnect bridge and queues detection. Detection fills the static
 * officePaths and openOfficeFile, which getOfficeTypeFlags condenses into bits and the open
 * actions read, so a document opens in an application only once detection has found it. The
 * per-application arrays share one index: 0 Word, 1 Excel, 2 Outlook, 3 PowerPoint, 4 Access, 5
 * FrontPage, 6 Publisher.
 */
package com.seldator.OfficeLauncher;

import java.applet.Applet;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OfficeLauncher extends Applet {
	private static final long serialVersionUID = -7851909290289618075L;
	/**
	 * Path of the soffice executable found by detection, or null; it sets bit 0x02 in the flags
	 * and is what OpenOfficeDocumentAction launches.
	 */
	File openOfficeFile = null;
	
	/**
	 * COM program IDs looked up under Software\Classes in the Windows registry to find each
	 * application's launch command.
	 */
	private static final String[] progIds = 
	{
		"Word.Application",
		"Excel.Application",
		"Outlook.Application",
		"PowerPoint.Application",
		"Access.Application",
		"FrontPage.Application",
		"Publisher.Application"
	};
	
	/**
	 * File names searched for on Windows when the registry yields no path.
	 */
	private static final String[] executableNames = 
	{
		"Winword.exe",
		"Excel.exe",
		"Outlook.exe",
		"Powerpnt.exe",
		"Access.exe",
		"Frontpage.exe",
		"Publisher.exe"
	};	
	
    /**
     * Entry names searched for on macOS, where every slot is searched again on each detection.
     */
    private static final String[] displayNames = 
	{
		"Microsoft Word",
		"Microsoft Excel",
		"Microsoft Outlook",
		"Microsoft Powerpnt",
		"Microsoft Access",
		"Microsoft Frontpage",
		"Microsoft Publisher"	    	
	};		

	/**
	 * Launch path or registry command per application, null when not found; static, so shared by
	 * all instances and read directly by OpenMsOfficeAction.
	 */
	static final String[] officePaths = {null, null, null, null, null, null, null};	

	
	/**
	 * getOfficeTypeIndex takes the first row containing an extension, so extensions listed in
	 * several rows, such as "pdf", "rtf" and "xml", all resolve to Word at index 0. init may
	 * replace any row, and as the array is static the replacement holds for every instance in the
	 * JVM.
	 */
	private static final String[][] fileExtensions = 
			{
				{
	                "doc", "docm",
	                "docx", "dot",
	                "dotm", "dotx",
	                "htm", "html", "mht",
	                "mhtml", "odt",
	                "pdf", "rtf",
	                "txt", "wps",
	                "xml", "xml", "xps"
				},		
				{
	                "csv", "dbf","dif", "ods",
	                "pdf",
	                "prn", 
	                "slk", 
	                "xla", "xlam", 
	                "xls", "xlsb", "xlsm", "xlsx",
	                "xlt", "xltm", "xltx",
	                "xlw", "xml",
	                "xml", "xps"
				},	  
				{
	                "obi", "oft",
	                "ost", "prf",
	                "pst",
	                "msg",
	                "oab",
	                "iaf"
				},	
				{
	                "bmp",
	                "emf",  "gif",
	                "jpg",
	                "odp",
	                "pdf", "png",
	                "pot", "potm",  "potx",
	                "ppa",  "ppam",
	                "pps",   "ppsm", "ppsx",
	                "ppt", "pptm", "pptx", "pptx",
	                "rtf",
	                "thmx", "tif",
	                "wmf",    "wmv",
	                "xml", "xps"
				},
				{
	                "accda",
	                "accdb","accdc", "accde", 
	                "accdp","accdr",
	                "accdt", "accdu",
	                "ade", "adp", "maf", "mam", "maq", "mar", "mat",
	                "mda", "mdb", "mde", "mdt",
	                "mdw",
	                "laccdb",
	                "snp"
				},		
				{
	                "btr",
	                "dwt",
	                "elm",
	                "fwp",
	                "htx",
	                "mso"
				},
				{
	                "pub",
	                "bdr", "bdrpbr", "pbrpubhtml", "pubhtml", "pubmhtml", "puz",
	                "wiz"
				}				
	};		

	/**
	 * Directory chosen by the user or restored from settings; when set, detectAll searches only
	 * inside it.
	 */
	private File userSelectedPath = null;
	LocalSettings settings = null;
	private LiveConnect liveConnect = null;
	
	/**
	 * Prepended to every event name, e.g. prefix "ol_" turns onLauncherInited into
	 * ol_onLauncherInited.
	 */
	private String eventPrefix = "";

	@Override
	public void init() {
		Log.log("Init applet");

		if (getParameter("JavaScriptEventsPrefix") != null) {
			eventPrefix = getParameter("JavaScriptEventsPrefix");
		}

		// Each parameter replaces a whole row with its comma-separated values; entries are not
		// trimmed here, but getOfficeTypeIndex trims them, so "doc, docx" still matches "docx".
		if (getParameter("MSOffice.Types.Access") != null) {
			fileExtensions[4] = getParameter("MSOffice.Types.Access").split(
					",");
		}

		if (getParameter("MSOffice.Types.Excel") != null) {
			fileExtensions[1] = getParameter("MSOffice.Types.Excel").split(
					",");
		}

		if (getParameter("MSOffice.Types.Outlook") != null) {
			fileExtensions[2] = getParameter("MSOffice.Types.Outlook").split(
					",");
		}

		if (getParameter("MSOffice.Types.PowerPoint") != null) {
			fileExtensions[3] = getParameter("MSOffice.Types.PowerPoint")
					.split(",");
		}

		if (getParameter("MSOffice.Types.Word") != null) {
			fileExtensions[0] = getParameter("MSOffice.Types.Word")
					.split(",");
		}

		if (getParameter("MSOffice.Types.FrontPage") != null) {
			fileExtensions[5] = getParameter("MSOffice.Types.FrontPage").split(
					",");
		}

		if (getParameter("MSOffice.Types.Publisher") != null) {
			fileExtensions[6] = getParameter("MSOffice.Types.Publisher").split(
					",");
		}


		settings = new LocalSettings();
		
		// A path saved by an earlier directory choice makes detection search only that directory.
		if (settings.getProperty("userSelectedPath") != null) {
			userSelectedPath = new File(settings
					.getProperty("userSelectedPath"));
			Log.log("user selected path inited from local settings : "
					+ userSelectedPath);
		}

		// Set in init, before any file chooser is built, so the chooser uses the system look; the
		// cross-platform look is the fallback.
		try {
			Log
					.log("Set skin to system : "
							+ UIManager.getSystemLookAndFeelClassName());
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Log.log("System look and feel can not be applyed. Try use crossplatform theme.");
			e.printStackTrace();
			try {
				UIManager.setLookAndFeel(UIManager
						.getCrossPlatformLookAndFeelClassName());
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	@Override
	public void start() {
		Log.log("Start applet version " + "1.0.20130621");

		// Created before detection is queued so DetectionTask's events have a target; until then
		// fireJSEvent drops events.
		liveConnect = new LiveConnect(this, this.getParameter("JavaScriptEventsContext"));

        // office detection runs later on the event dispatch thread so start() returns quickly
        SwingUtilities.invokeLater(new DetectionTask(this));
	}

	
	/**
	 * Returns the current flags (0 to 3) as a double without running detection again.
	 */
	public double getDetectedOfficeType() {
		return getOfficeTypeFlags();			
	}
	
	/**
	 * Option 0 with index -1: Microsoft Office first, application chosen by the extension.
	 */
	public boolean openDocument(String fileName) {
		return openDocument(fileName, 0,  -1);
		
	}	

	/**
	 * Resolves the name against the code base and rejects anything outside it. opt selects the
	 * order: 0 Microsoft then OpenOffice, 1 OpenOffice then Microsoft, 2 Microsoft only, 3
	 * OpenOffice only, 4 pick a directory, detect there and retry with 0; any other value returns
	 * false.
	 */
	public boolean openDocument(String fileName, int opt, int officeTypeIndex) {
		String resolvedFileName = resolveUrl(fileName);
		if (!isInCodeBase(resolvedFileName)) {
			Log.log("Document is outside the code base: " + resolvedFileName);
			return false;
		}
		
		boolean result = false;
		
		String extension = SystemUtils.getFileExtension(resolvedFileName);
		Log.log("Trying open document " + resolvedFileName + " with option " + opt);
		// A non-negative officeTypeIndex forces the application; otherwise the extension decides,
		// e.g. "XLSX" gives 1 (Excel), and an unknown extension gives -1, which
		// isMsApplicationAvailable rejects.
		int msApp = officeTypeIndex >= 0 ? officeTypeIndex:getOfficeTypeIndex(extension);
		switch(opt) {
			case 0://msOffice first, then openOffice
				Log.log("getAssociatedMsApplication(ext): " + msApp + " isMsApplicationAvailable: " + isMsApplicationAvailable(msApp));
				// With no available Microsoft application, case 0 falls through into case 3 and
				// tries OpenOffice.
				if(isMsApplicationAvailable(msApp)) {
					result = openInMsOffice(resolvedFileName, msApp);
					break;
				}
				//fallthrough to openOffice if needed
			case 3://only openOffice
				if(openOfficeFile != null) {
					result = openInOpenOffice(resolvedFileName);
				}
				break;
			case 1://openOffice first, then msOffice
				if(openOfficeFile != null) {
					result = openInOpenOffice(resolvedFileName);
				} else {//fallthrough to msOffice if possible
					if(isMsApplicationAvailable(msApp)) {
						result = openInMsOffice(resolvedFileName, msApp);
					}
				}
					 
				break;			
			case 2://only msOffice
				if(isMsApplicationAvailable(msApp)) {
					result = openInMsOffice(resolvedFileName, msApp);
				}
				break;
			case 4://Select application path				
				if(selectPath()!=null) {
					AccessController.doPrivileged(new DetectOfficeAction(this));
					// The retry uses option 0, so case 4 does not recurse, and runs only when
					// detection found something.
					if(getDetectedOfficeType() > 0.0) {
						result = openDocument(resolvedFileName, 0, officeTypeIndex);
					}					
				}  
				break;
		}
		return result;
	}



	/**
	 * Select path with file chooser
	 */
	public String selectPath() {
		// The chooser runs as a privileged action; a non-null result becomes userSelectedPath for
		// the detection that follows.
		String result = (String) AccessController
				.doPrivileged(new SelectPathAction(this));
		if (result != null) {
			userSelectedPath = new File(result);
		}
		return result;
	}

	private boolean openInOpenOffice(String fileName) {
		// Resolving an already absolute URL leaves it unchanged, so openDocument's resolved name
		// passes through as is.
		String resolvedFileName = resolveUrl(fileName);
		return (Boolean) AccessController
				.doPrivileged(new OpenOfficeDocumentAction(this, resolvedFileName));
	}

	private boolean openInMsOffice(String fileName, int officeType) {
		String resolvedFileName = resolveUrl(fileName);
		return (Boolean) AccessController
				.doPrivileged(new OpenMsOfficeAction(this, resolvedFileName, officeType));
	}
	private String resolveUrl(String url) {
		try {
			URL codeBase = getCodeBase();
			URL resolvedUrl = new URL(codeBase, url);
			return resolvedUrl.toString();
		} catch (Exception e) {
			return url;
		}

	}

	/**
	 * True only when the URL has the code base's protocol and authority and its normalized path
	 * starts with the code base path.
	 */
	private boolean isInCodeBase(String url) {
		try {
			URL codeBase = getCodeBase();
			URL resolvedUrl = new URL(url.replace('\\', '/'));
			String path = new URI(null, null, resolvedUrl.getPath(), null).normalize().getPath();
			return resolvedUrl.getProtocol().equals(codeBase.getProtocol())
					&& String.valueOf(resolvedUrl.getAuthority()).equals(String.valueOf(codeBase.getAuthority()))
					&& path.startsWith(codeBase.getPath());
		} catch (Exception e) {
			// Any parse failure, such as a URL without a protocol, counts as outside.
			return false;
		}
	}

	/**
	 * Case-insensitive and trims list entries; returns the first matching row in index order, and
	 * -1 for null or unknown extensions.
	 */
	static int getOfficeTypeIndex(String ext) {
		if(ext!=null) {
	        ext=ext.toLowerCase();
	        for(int i=0;i< fileExtensions.length;i++) {
	        	for(int j=0;j<fileExtensions[i].length;j++) {
	        		if(fileExtensions[i][j].toLowerCase().trim().equals(ext)) {
	        			return i;
	        		}
	        	}
	        }		
		}
		return -1;
	}	
    


	private static boolean isMsApplicationAvailable(int appType) {
		if( appType >= 0 && officePaths.length > appType &&  officePaths[appType] != null  ) {
			return true;
		}
		return false;
	}

	
	/**
	 * Updates officePaths for the current platform; on neither Windows nor macOS nothing changes.
	 */
	private void detectOfficePaths(File selectedPath) {
		if(SystemUtils.isWindows()) {
			//detect office programmatically
			for(int i=0;i<progIds.length; i++) {
				try {
					// get  registry subkey by progId
					if (selectedPath == null) {
						String subKey = "Software\\Classes\\" + progIds[i]
								+ "\\CLSID";
						// The ProgID's CLSID default value leads to CLSID\<id>\LocalServer32,
						// whose default value is the launch command.
						String clsid = SystemUtils.readRegistryValue(subKey, "", false);
						if (clsid != null) {
							subKey = "Software\\Classes\\CLSID\\" + clsid
									+ "\\LocalServer32";
							String officePath = SystemUtils.readRegistryValue(subKey,
									"", false);
							if (officePath != null) {
								// (?i) makes the match case-insensitive, so "/Automation" is
								// removed too.
								officePath = officePath.replaceAll("(?i)/automation", "");// remove
								// /automation
								// parameter
								Log.log(progIds[i] + ": " + officePath);
								officePaths[i] = officePath;

							}
						}
					}
				} catch (Exception ex) {
					// A failed registry read clears the slot so the file search below is tried.
					officePaths[i] = null;
				}			
				// Only empty slots are searched, so a path already found is kept.
				if(officePaths[i] == null) {
					File f = findExecutable(executableNames[i], new String[]{"microsoft office"}, selectedPath);
					officePaths[i] = f == null ? null : f.getAbsolutePath();
				}

			}
		}
		if(SystemUtils.isMac()) {
			// On macOS every slot is overwritten, with null when the name is not found.
			for(int i=0;i<displayNames.length; i++) {
				File f = findExecutable(displayNames[i], new String[]{"microsoft office"}, selectedPath);
				officePaths[i] =  f == null ? null :f.getAbsolutePath();
			}
		}			

	}
	
    /**
     * @return bit flags, where first bit means microsoft found, and second - openoffice found
     */
    final int getOfficeTypeFlags() {
        int officeType = 0x00;
        for(int i=0; i< officePaths.length; i++) {
        	if(officePaths[i] != null) {
        		// Assigned rather than added, so any number of Microsoft applications sets bit
        		// 0x01 once; e.g. Word and Excel plus soffice gives 3.
        		officeType = 0x01;
        	}
        }
        if(openOfficeFile != null) {
            officeType+=0x02;
        }     	
    	
        return officeType;
    }
	
    /**
     * @return bit flags, where first bit means microsoft found, and second - openoffice found
     */
    final int detectAll() {
        // With userSelectedPath null both searches cover every root; otherwise only that
        // directory.
        detectOfficePaths(userSelectedPath);
        openOfficeFile = findOpenOfficeFile(userSelectedPath);    
        return getOfficeTypeFlags();
    }

    /**
     * Detects offices in the user selected path, then searches all roots for whatever was not found.
     * @return bit flags, where first bit means microsoft found, and second - openoffice found
     */
    final int detectWithFallback() {
        detectAll();

        int flags = getOfficeTypeFlags();

    	// 0 and 2 lack bit 0x01; the search below uses the registry and all roots.
    	if(flags == 0 || flags == 2) {//microsoft office not detected yet
    		detectOfficePaths(null);
    	}
    	
        // 0 and 1 lack bit 0x02, e.g. flags 1 repeats only the soffice search.
        if(flags <=1) {//openoffice not detected yet
        	openOfficeFile = findOpenOfficeFile(null);
        }      	

        return getOfficeTypeFlags();
    }

	private File findOpenOfficeFile(File dirToSearch) {
		// soffice.exe on Windows, soffice elsewhere, looked for under directories whose names
		// contain openoffice, program or libreoffice.
		return findExecutable(SystemUtils.isWindows()?"soffice.exe":"soffice", new String[] {
				"openoffice",
				"program",
				"libreoffice"
		}, dirToSearch);
	}	
	
	private File findExecutable(String executableName,
			String[] parentDirCandidates, File dirToSearch) {
		File result = null;
		
		//look for it
		File[] roots = File.listRoots();
		ArrayList rootsAL = new ArrayList();
		// The system drive goes first so it is searched before other roots; contains skips it when
		// listRoots returns it again.
		if(SystemUtils.isWindows()) {
			File f = new File(System.getenv("SystemDrive") + "\\");
			rootsAL.add(f);
		}
		for( int i=0; i < roots.length; i++) {
			if(!rootsAL.contains(roots[i]))
				rootsAL.add(roots[i]);
		}		
		
		// filter matches the executable itself; dirFilter picks candidate parent directories.
		FilenameFilter filter = new ExactNameFilter(this, executableName);
		FilenameFilter dirFilter = new ContainsNameFilter(this, parentDirCandidates);

		
		String[] additionalCrPoints = null;
		if(SystemUtils.isWindows()) {
			additionalCrPoints = new String[] {"Program Files", "Program Files (x86)"};
		} else if (SystemUtils.isMac()) {
			additionalCrPoints = new String[] {"/Applications/"};
		} else { //linux 
			additionalCrPoints = new String[] {"/usr/lib/"};
		}
		
		// Without a directory, roots are tried in order, skipping floppy drives A: and B:, looking
		// under each platform base directory, and the search stops at the first hit.
		if (dirToSearch == null) {
			outerloop: for (int i = 0; i < rootsAL.size(); i++) {
				if (result != null)
					break outerloop;
				Log.log("root: " + rootsAL.get(i));
				if (rootsAL.get(i).toString().equalsIgnoreCase("a:\\")
						|| rootsAL.get(i).toString()
								.equalsIgnoreCase("b:\\")) {
					continue;
				}
				innerloop: for (int j = 0; j < additionalCrPoints.length; j++) {
					// Root and base are joined as strings, e.g. "C:\" and "Program Files" give
					// "C:\Program Files".
					File dir = new File(rootsAL.get(i) + additionalCrPoints[j]);
					File[] dirs = SystemUtils.listFilesRecursive(dir, dirFilter, 0);

					outerloop2: for (int ii = 0; ii < dirs.length; ii++) {
						Log.log("search " + executableName + " in  " + dirs[ii]);
						result = findFirstMatch(dirs[ii], filter);
						if (result != null)
							break outerloop;
					}

				}
			}

		}else {
			// With a directory given, only it is searched and parent directory names are not
			// checked.
			result = findFirstMatch(dirToSearch, filter);
		}
		return result;
	}
	

	/**
	 * Returns the first entry SystemUtils.listFilesRecursive yields for the filter, or null when
	 * it yields none.
	 */
	private static File findFirstMatch(File rootdir, FilenameFilter filter) {
		Log.log(rootdir.getAbsolutePath());
		File[] allMatchingFiles = SystemUtils.listFilesRecursive(rootdir, filter, 3);
		Log.log("allMatchingFiles: " + allMatchingFiles.length);
		if(allMatchingFiles.length != 0) {
			File result = allMatchingFiles[0];
			Log.log(result.getName());
			return result;
		}

		return null;
	}
	
	
	/**
	 * Events are dropped while liveConnect is null, as before start.
	 */
	public void fireJSEvent(String eventName, Object[] args) {// default
		// application
		// event.
		if(liveConnect != null) {
			liveConnect.fireEvent(this.eventPrefix + eventName, args);
		}
	}

}

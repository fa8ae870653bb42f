/*
 * Connects the applet to page JavaScript and holds shared OS helpers. fireEvent calls a named
 * window function through LiveConnect. A call made while another is in progress is queued and sent
 * after the current one returns. Static helpers detect the OS, start external programs, read a
 * Windows registry default value through reflective access to the system Preferences class, and
 * walk directory trees with FilenameFilters. OfficeLauncher uses these helpers to find and launch
 * office programs.
 */
package com.seldator.OfficeLauncher;

import java.applet.Applet;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.prefs.Preferences;

import netscape.javascript.JSObject;

public class LauncherUtil { 

	
	/**
	 * Stays null when LiveConnect setup fails; later calls then fail inside callJs and fireEvent
	 * only logs them.
	 */
	private JSObject window = null;
	/**
	 * FIFO queue of {methodName, arguments} pairs fired while a call was already in progress.
	 */
	private ArrayList pendingEvents = new ArrayList();
	/**
	 * True while window.call runs, so re-entrant events are queued instead of nested.
	 */
	private boolean dispatching = false;
	
	
	/**
	 * Catches Error as well as Exception so a missing LiveConnect runtime does not stop the applet
	 * from starting.
	 */
	protected LauncherUtil(Applet applet) {
		try {
		  this.window = JSObject.getWindow(applet);
		  Logger.log("jsWin is " + this.window);
		}
		catch (Exception e) {
		  Logger.log("Exception while initializing JavaScript LiveConnect: " + e.getMessage());
		  e.printStackTrace();
		}
		catch (Error err) {
			Logger.log("Error initializing JavaScript LiveConnect");
			err.printStackTrace();
		}
	}
	
	/**
	 * Fire-and-forget: any failure from the JavaScript call, including a null window, is logged
	 * and swallowed.
	 */
	public final void fireEvent(String eventName, Object[] eventArguments) {
		try {
			callJs(eventName, eventArguments);
		}
		catch (Exception exc) {
			Logger.log("LiveConnect fireJsEvent (" + eventName + ")Exception:");
			if (exc.getMessage() != null) {
				Logger.log(exc.getMessage());
			}
		}	
	}
	
	/**
	 * Either queues the call or performs it and then drains the queue one entry at a time. For
	 * example, if A is running and B and C are fired meanwhile, B and C are queued. After A
	 * returns, flushPendingEvents sends B, and B's own flush sends C.
	 */
	private Object callJs(String methodName, Object[] arguments) {
		Object retVal = null;
		if (dispatching) {

			Logger.log("Add event to ArrayList" + methodName);
			pendingEvents.add(new Object[] {methodName, arguments});
		}
		else {
			try {
				dispatching = true;
				retVal = window.call(methodName, arguments);
				// Draining after every call keeps queued events in the order they were fired.
				this.flushPendingEvents();
			}
			catch (Exception exc) {
				// Still drains the queue and clears dispatching on failure, otherwise every later
				// event would be queued forever.
				this.flushPendingEvents();
				throw exc;
			}
		}
		return retVal;
	}
	
	/**
	 * Clears the dispatching flag and sends only the head of the queue. The callJs call it makes
	 * flushes again, which sends the rest recursively.
	 */
	private void flushPendingEvents()
	{
		dispatching = false;
		if (pendingEvents.size() > 0) {
			String eventName = ((String)((Object[])pendingEvents.get(0))[0]);
			Object[] eventArguments = ((Object[])((Object[])pendingEvents.get(0))[1]);
			pendingEvents.remove(0);
			try {
				this.callJs(eventName, eventArguments);
			}
			catch (Exception exc) {
				Logger.log("LiveConnect fireJsEvent (" + eventName + ")Exception: " + exc.getMessage());
			}
		}
	}

	public LauncherUtil() {
	}
	
	/**
	 * Treats a missing os.name as Windows.
	 */
	protected static boolean isWindows() {
		return System.getProperty("os.name") == null || System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;
	}
	
	/**
	 * A missing os.name gives an empty string, so the result is false.
	 */
	public static boolean isMac() {
		String os = "";
		if (System.getProperty("os.name") != null) {
			os = System.getProperty("os.name").toLowerCase();
		}
		return os.indexOf("mac") >= 0;
	}
	
	/**
	 * On systems whose separator is not a backslash, rewrites backslashes in the document path.
	 * For example, docs\a.doc becomes docs/a.doc on Unix.
	 */
	protected static int launchProgram(String exePath, String filePath) {
		if (!"\\".equalsIgnoreCase(File.separator)) {
			filePath = filePath.replaceAll("\\\\", File.separator);
		}
		Logger.log("launchProgramm : " + exePath + " " + filePath);
		return execCommand(new String[] {exePath, filePath}, false);
	}
	
	/**
	 * Returns -1 when exec fails. Otherwise it returns the exit code if the process has already
	 * ended, or 0 while it is still running.
	 */
	protected static int execCommand(String[] command, boolean silentMode) {
		int retVal = -1;
		try {
			Logger.log("launchProgramm : " + command[0]);
			Process proc;
			proc = Runtime.getRuntime().exec(command);
			Logger.log("after launchProgramm : " + command[0]);
			try {
				// exitValue throws IllegalThreadStateException for a running process, which is the
				// usual case right after launch.
				retVal = proc.exitValue(); 
				Logger.log("Return code: " + retVal);
			}
			catch (Exception exc) {
				// process is still running
				retVal = 0;
			}
		}
		catch (Exception exc) {
			Logger.log("Exception while launching programm on user computer : " + exc.getMessage());
			exc.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * The dot must come after the last slash. So a/b.doc gives doc, while a.b/c and names without
	 * a dot give an empty string.
	 */
	protected static String getFileExtension(String fileName) {
		int dotPos;
		String fileExt = "";
		if (fileName != null && (dotPos = fileName.lastIndexOf(".")) > fileName.lastIndexOf("/")) {
			fileExt = fileName.substring(dotPos + 1);
		}
		return fileExt;
	
	}
	
	/**
	 * 
	 * @return returns null if key or value was not found
	 */
	public static String readRegistryValue(String keyPath, String valueName, boolean bWOW64) {
		Preferences systemRoot = Preferences.userRoot();

		systemRoot = Preferences.systemRoot();

		// Opens the key with the private native helpers of the system Preferences implementation,
		// then queries one value and closes the handle. An empty valueName reads the key's default
		// value. Any reflection or native failure returns null.
		Class prefsClass = systemRoot.getClass();
		try {
			Method openKey = prefsClass.getDeclaredMethod("openKey",
					new Class[] { byte[].class, Integer.TYPE, Integer.TYPE });
			openKey.setAccessible(true);
			Method closeKey = prefsClass.getDeclaredMethod("closeKey",
					new Class[] { Integer.TYPE });
			closeKey.setAccessible(true);
			Method winRegQueryValue = prefsClass.getDeclaredMethod(
					"WindowsRegQueryValueEx", new Class[] { Integer.TYPE,
							byte[].class });
			winRegQueryValue.setAccessible(true);
			Method winRegEnumValue = prefsClass.getDeclaredMethod(
					"WindowsRegEnumValue1", new Class[] { Integer.TYPE,
							Integer.TYPE, Integer.TYPE });
			winRegEnumValue.setAccessible(true);
			Method winRegQueryInfo = prefsClass.getDeclaredMethod(
					"WindowsRegQueryInfoKey1", new Class[] { Integer.TYPE });
			winRegQueryInfo.setAccessible(true);

			// Passed as both integer arguments of openKey.
			final int KEY_READ = 131097;
			Integer handle = (Integer) openKey.invoke(systemRoot, new Object[] {
					toNullTerminatedBytes(keyPath), Integer.valueOf(KEY_READ), Integer.valueOf(KEY_READ) });
			byte[] vals = (byte[]) winRegQueryValue.invoke(systemRoot,
					new Object[] { handle,
							toNullTerminatedBytes(valueName) });
			// The raw bytes are trimmed so trailing padding and the terminator drop out of the
			// returned text.
			String result = vals != null ? new String(vals).trim() : null;
			closeKey.invoke(Preferences.userRoot(), new Object[] { handle });
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Keeps only the low 8 bits of each char and appends a 0 terminator. For example, "ab" becomes
	 * the bytes 'a', 'b', 0.
	 */
	private static byte[] toNullTerminatedBytes(String str) {
		byte[] result = new byte[str.length() + 1]; 
		for (int i = 0; i < str.length(); i++) { 
			result[i] = (byte) str.charAt(i);
		}
		result[str.length()] = 0;
		return result; }
	
	/**
	 * Array form of collectFiles. The order follows the order of File.listFiles.
	 */
	public static File[] findFiles(File path, FilenameFilter filter,
			int recursiveDepth) {
		Collection l = collectFiles(path, filter, recursiveDepth);

		File[] result = new File[l.size()];

		result = (File[]) l.toArray(result);

		return result;
	}

	/**
	 * Matching entries are returned and not searched further. Non-matching entries are searched
	 * recursively while depth allows. A depth of 0 checks only direct children, 3 descends three
	 * levels, and a negative depth has no limit.
	 */
	public static Collection collectFiles(File path, FilenameFilter filter,
			int recursiveDepth) {
		Vector result = new Vector();
		File[] children = path.listFiles();
		if (children != null) {
			for (File element : children) {
				// A null filter accepts every direct child and never recurses.
				if (filter == null || filter.accept(path, element.getName())) {
					result.add(element);
					continue;
				}
				// With a negative depth, plain files are also recursed into; their listFiles
				// returns null, so this adds nothing.
				if (recursiveDepth < 0
						|| (recursiveDepth > 0 && element.isDirectory())) {
					// Decrements for the child call and restores the value afterwards, so sibling
					// entries see the same depth.
					--recursiveDepth;
					result.addAll(collectFiles(element, filter, recursiveDepth));

					++recursiveDepth;
				}
			}
		}
		return result;
	}

}

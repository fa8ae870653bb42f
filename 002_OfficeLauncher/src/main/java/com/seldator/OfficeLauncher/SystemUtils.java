package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Vector;
import java.util.prefs.Preferences;

public final class SystemUtils {

	/**
	 * @return true if OS is windows
	 */
	protected static boolean isWindows() {
		// A missing os.name property counts as Windows. Only a name that lacks "windows", in any
		// case, returns false.
		if (System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
			return false;
		}
		return true;
	}

	public static boolean isMac() {
		// Unlike isWindows, a missing os.name yields false here.
		String OSName = "";
		if (System.getProperty("os.name") != null) {
	    	OSName = System.getProperty("os.name").toLowerCase();
	    }
	    if (OSName.indexOf("mac") >= 0) {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * Launch external program.
	 * @param program path to program's executable
	 * @param program_path argument to pass to program as file path. "path\to\file.doc" for example.
	 * @return program's return code
	 */
	protected static int launchProgram(String program, String program_path) {
		// Backslashes become the local separator only where that separator is not a backslash,
		// e.g. "docs\a.doc" becomes "docs/a.doc".
		if (!File.separator.equalsIgnoreCase("\\")) {
			program_path = program_path.replaceAll("\\\\", File.separator);
		}
		Log.log("launchProgramm : " + program + " " + program_path);
	    // The array form passes the path as a single argument, so spaces in it need no quoting.
	    return runCommand(new String[] { program, program_path }, false);
	}
	
	protected static int runCommand(String args[] , boolean consoleOutput){
		try {
			Log.log("launchProgramm : " + args[0]);
		    Process process = Runtime.getRuntime().exec(args);
		    Log.log("after launchProgramm : " + args[0]);
		    try {
		    	// exitValue throws while the process still runs, and the caller then gets 0, the
		    	// same as an exit code of 0. A failure to start gives -1.
		    	Log.log("Return code: " + process.exitValue());
		    	return process.exitValue();
		    } catch (Exception process_exception) {
		    	// Process still running.
		    }
		   
		} catch (Exception e) {
			Log.log("Exception while launching programm on user computer : " + e.getMessage());
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	

	/**
	 * Extract extension from filepath.
	 * @param filePath
	 * @return file extension without dot '.' Returns empty string if no extension exist.
	 */
	protected static String getFileExtension(String filePath) {
	    	// strip parameters if any
	    	String strippedPath = filePath;
	    	// Parameters are cut off only when '?' is not the first character, e.g. "a/b.doc?v=2"
	    	// gives "a/b.doc" and then "doc".
	    	if (filePath.indexOf("?") > 0)
	    	{
	    		strippedPath = filePath.substring(0, filePath.indexOf("?"));
			}
	    	
	    	Log.log("getFileExtension for file " + strippedPath + " path " + filePath);
	    	String fileExtension = "";
	        // A path with no dot after its last '/', or one ending in a dot, gives an empty string.
	        int lastIndex = strippedPath.lastIndexOf(".");
	        if (null != strippedPath && lastIndex > strippedPath.lastIndexOf("/")) {
	            fileExtension = strippedPath.substring( lastIndex + 1 );
	        }
	        Log.log("getFileExtension extension is " + fileExtension);
	        return fileExtension;
	}
	
	/**
	 * Reads Windows registry entry through the internal methods of the system preferences node.
	 * @param path key to read
	 * @param query which value is read
	 * @return read value
	 */
	public static String readRegistryValue(String path, String query, boolean exitFlag)
	{
		final int WOW64_READ = 0x20019;
	    final int KEY_READ = 0x20019;
	    Preferences userRoot  = Preferences.userRoot();
	    Preferences systemRoot = Preferences.systemRoot();
	    Class<? extends Preferences> clzz = systemRoot.getClass();
	    try
	    {
	        // These are private methods of the platform's Preferences class, looked up by name. If
	        // one is absent, or any call fails, the trace is printed and null is returned.
	        Method openKey = clzz.getDeclaredMethod("openKey", new Class[] { byte[].class, int.class, int.class });
	        openKey.setAccessible(true);
	        Method closeKey = clzz.getDeclaredMethod("closeKey", new Class[] { int.class });
	        closeKey.setAccessible(true);
	        Method winRegQueryValue = clzz.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] {int.class, byte[].class});
	        winRegQueryValue.setAccessible(true);
	        Method winRegEnumValue = clzz.getDeclaredMethod("WindowsRegEnumValue1", new Class[] {int.class, int.class, int.class});
	        winRegEnumValue.setAccessible(true);
	        Method winRegQueryInfo = clzz.getDeclaredMethod("WindowsRegQueryInfoKey1", new Class[] {int.class});
	        winRegQueryInfo.setAccessible(true);

	        int handle = ((Integer)openKey.invoke(systemRoot, new Object[] {toNullTerminatedBytes(path), Integer.valueOf(KEY_READ), Integer.valueOf(WOW64_READ)})).intValue();

	        // Both the key path and the value name are passed as zero-terminated byte arrays.
	        byte[] valb = (byte[])winRegQueryValue.invoke(systemRoot, new Object[] { Integer.valueOf(handle), toNullTerminatedBytes(query) });
	        // trim() also strips the trailing zero byte, because it removes every leading or
	        // trailing char at or below a space.
	        String val = valb != null ? new String(valb).trim() : null;

	        closeKey.invoke(Preferences.userRoot(), new Object[] { Integer.valueOf(handle) });
	        return val;
	    }
		catch (Exception e)
	    {
			 e.printStackTrace();
	          
	    }
		return null;
	 }
/**
 * Converts a string to a zero-terminated byte array, one byte per character.
 * @param s string to convert
 * @return bytes of the string followed by a 0 byte
 */
private static byte[] toNullTerminatedBytes(String s)
{
    byte[] res = new byte[s.length() + 1];
    for (int i = 0; i < s.length(); i++)
    {
        // The cast keeps only the low 8 bits, so characters above U+00FF change, e.g. U+20AC
        // becomes 0xAC. An empty string gives the single byte 0.
        res[i] = (byte)s.charAt(i);
    }
    res[s.length()] = 0;
    return res;
}

/**
 * Finds files in directory and its subdirectories. Returns one level list.
 * @param startDir directory to start search from
 * @param filenameFilter select filter to be applied to archive or null to use all files.
 * @param depth depth of subdirectory search. Zero - select files in startDir only. Negative - limitless.
 * @return one level list of all files. Empty if startDir could not be listed.
 */
public static File[] listFilesRecursive(
		File startDir, FilenameFilter filenameFilter, int depth)
{
	Collection<File> c = collectFiles(startDir, filenameFilter, depth);
	File[] files = new File[c.size()];
	files = c.toArray(files);
	return files;
}

/**
 * Recursively collects files while scanning from startDir.
 * @param dir file or subdirectory to start scanning from
 * @param filenameFilter filter to select specific files. If null - all files will pass.
 * @param depth amount of levels to be scanned. negative - scan all structure.
 * @return collected files
 */
private static Collection<File> collectFiles(File dir, FilenameFilter filenameFilter, int depth){
    Vector<File> files = new Vector<File>();
    // listFiles returns null for a plain file or an unreadable directory, and both give an empty
    // result.
    File[] content = dir.listFiles();
    if (content == null)
    {
        return files;
    }
    for (File f : content)
    {
        // The filter gets the parent directory and the entry name. Matching directories are
        // collected too, and rejected ones are still searched.
        if (filenameFilter == null ||  filenameFilter.accept(dir, f.getName())) {
            files.add(f);
        }
        // With depth 1, the entries of dir and of its subdirectories are collected, and the
        // children get depth 0 so they recurse no further. A negative depth stays negative, so the
        // whole tree is scanned.
        if (depth < 0 || (depth > 0 && f.isDirectory()) )
        {
            files.addAll(collectFiles(f, filenameFilter, depth-1));
        }
    }
    return files;
    }
}

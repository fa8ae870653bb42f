/*
 * Runs detection with fallback and reports to the page: onOfficePathDetected with the flags if any
 * suite was found, otherwise onOfficePathNotDetected, then onLauncherInited with the flags in both
 * cases.
 */
package com.seldator.OfficeLauncher;

final class DetectionTask implements Runnable {
    private OfficeLauncher launcher;
    
    DetectionTask(OfficeLauncher launcher) {
    	this.launcher = launcher;
    }
    
    public final void run() {
        int flags = launcher.detectWithFallback();
        if(flags > 0) {
        	launcher.fireJSEvent("onOfficePathDetected", new Object[]{flags});
        } else {
        	launcher.fireJSEvent("onOfficePathNotDetected", new Object[]{});
        }
        
        launcher.fireJSEvent("onLauncherInited", new Object[]{flags});
        
    }
}

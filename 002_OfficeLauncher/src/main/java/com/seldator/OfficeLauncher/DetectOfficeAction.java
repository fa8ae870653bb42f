/*
 * Privileged action that reruns the launcher's detectAll so the detection results are refreshed;
 * the returned flags are dropped and run yields null.
 */
package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class DetectOfficeAction implements PrivilegedAction {
	private OfficeLauncher launcher;
	DetectOfficeAction(OfficeLauncher launcher) {
		this.launcher = launcher;
	}
	
    public final Object run() {
    	launcher.detectAll();
    	return null;
    }
}

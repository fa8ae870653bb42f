package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class SelectPathAction implements PrivilegedAction {

	final OfficeLauncher launcher;

	SelectPathAction(OfficeLauncher launcher) {
		this.launcher = launcher;
	}
	
	/**
	 * Runs the file chooser task.
	 * @return path held by the task after it ran
	 */
	@Override
	public final Object run() {
		SelectedPathTask fileChooserTask = new FileChooserTask(this);
		try {
			// Any exception is only printed, and the path the task holds is returned even then.
			fileChooserTask.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileChooserTask.path;
	}
	
	
}

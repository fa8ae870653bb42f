/*
 * Shows a directories-only chooser over the applet. An approved choice is stored in selectedPath
 * and saved as userSelectedPath, which OfficeLauncher.init reads back on the next start. Cancel
 * leaves the result null and settings unchanged.
 */
package com.seldator.OfficeLauncher;

import javax.swing.JFileChooser;

final class PathChooserTask extends ChooserTask {
	private PathSelectAction pathAction;

	PathChooserTask(PathSelectAction pathAction) {
		this.pathAction = pathAction;
	}

	public final void run() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);

		if (fileChooser.showDialog(this.pathAction.launcher, "Ok") == JFileChooser.APPROVE_OPTION) {
			this.selectedPath = fileChooser.getSelectedFile().getAbsolutePath();
		}

		if (this.selectedPath != null) {
			this.pathAction.launcher.settings.setProperty("userSelectedPath", this.selectedPath);
			this.pathAction.launcher.settings.save();
		}

	}
}

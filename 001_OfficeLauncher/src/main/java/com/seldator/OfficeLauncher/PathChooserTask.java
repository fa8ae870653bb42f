package com.seldator.OfficeLauncher;

import javax.swing.JFileChooser;

final class PathChooserTask extends ChooserTask {
	private PathSelectAction pathAction;

	PathChooserTask(PathSelectAction pathAction) {
		this.pathAction = pathAction;
	}

	public final void run() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(1);
		fileChooser.setMultiSelectionEnabled(false);

		if (fileChooser.showDialog(this.pathAction.launcher, "Ok") == 0) {
			this.selectedPath = fileChooser.getSelectedFile().getAbsolutePath();
		}

		if (this.selectedPath != null) {
			this.pathAction.launcher.settings.setProperty("userSelectedPath", this.selectedPath);
			this.pathAction.launcher.settings.save();
		}

	}
}

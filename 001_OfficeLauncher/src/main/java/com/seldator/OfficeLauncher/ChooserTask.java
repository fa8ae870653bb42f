/*
 * Base for a Runnable that reports a chosen path, null until the task sets it.
 */
package com.seldator.OfficeLauncher;

public abstract class ChooserTask implements Runnable {
	public String selectedPath = null;
}

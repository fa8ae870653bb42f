/*
 * Base for tasks that leave a chosen path in path, which stays null until one is set.
 */
package com.seldator.OfficeLauncher;

public abstract class SelectedPathTask implements Runnable { 
   public String path;
   
   public SelectedPathTask() {
       this.path = null;
   }
}

/*
 * Shows a single-selection, directories-only chooser over the applet; on approval the absolute
 * path goes into the inherited path field and is saved as userSelectedPath in the launcher
 * settings.
 */
package com.seldator.OfficeLauncher;

import javax.swing.JFileChooser;

final class FileChooserTask extends SelectedPathTask { 
   private SelectPathAction selector;

   
   FileChooserTask(SelectPathAction selector) {
       this.selector = selector;       
   }
   
   public final void run() { 
       JFileChooser fc = new JFileChooser();
       fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
       fc.setMultiSelectionEnabled(false);
       
       if (fc.showDialog(this.selector.launcher, "Ok") == JFileChooser.APPROVE_OPTION) { 
            this.path = fc.getSelectedFile().getAbsolutePath();
       }
       // path starts null, so a cancelled dialog saves nothing and leaves null for the caller.
       if(this.path != null) {
           this.selector.launcher.settings.setProperty("userSelectedPath", this.path);
           this.selector.launcher.settings.save();
       }
   }
}

/*
 * Save-as command for the file menu, built on SaveFileAction. The one-argument constructor
 * registers the saveAs bindings and keeps the frame. isEnabled then requires a selected, savable
 * tab. The no-argument constructor registers nothing and leaves frameView null, which lets
 * subclasses such as SaveAction supply their own setup.
 */
package org.dranovex.asaf.editor.action;

import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.frame.SaveFileAction;

public class SaveAsAction extends SaveFileAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  /**
   * Leaves frameView null, so a subclass using it must override isEnabled.
   */
  public SaveAsAction() {

  }

  public SaveAsAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "saveAs");
    bindings.put("action.group", "file");
    bindings.put("action.menu.priority", 410);
    bindings.put("action.menu.path", "file#100");

    activate(null, bindings);

  }

  @Override
  public boolean isEnabled() {
    FileTab selectedTab = this.frameView.getSelectedFileTab();
    // No selection or a non-savable tab disables save-as.
    if (selectedTab == null || !selectedTab.isSavable()) {
      return false;
    }
    return true;
  }

}

/*
 * A menu placed under "file#100" at priority 900 whose items are the recent files, rebuilt each
 * time it opens. Choosing a path opens it through Utils.openFile only if it is still a regular
 * file.
 */
package org.dranovex.asaf.editor.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.dranovex.asaf.AppMenu;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.frame.FrameView;

/**
 * The recently opened files, newest first; choosing one opens it.
 */
public class RecentFileMenu extends AppMenu
{
  private static final long serialVersionUID = 1L;

  public RecentFileMenu(FrameView frameView) {
    super("recentFile", "file#100", 900);
    addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        // Rebuilding on every selection picks up files opened since the last time, because
        // openFile rewrites the setting.
        initMenu();
      }

      public void menuDeselected(MenuEvent e) {
      }

      public void menuCanceled(MenuEvent e) {
      }
    });
  }

  @Override
  public void initMenu() {
    removeAll();
    for (final String path : Utils.getRecentFiles()) {
      JMenuItem item = new JMenuItem(path);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A path whose file was deleted or moved does nothing and stays in the list.
          if (new File(path).isFile()) {
            Utils.openFile(new File(path));
          }
        }
      });
      add(item);
    }
  }
}

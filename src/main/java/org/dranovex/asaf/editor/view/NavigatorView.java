/*
 * Lists the visible FileTabs of the dock controller in a JList, each showing its title text with
 * the file path as tool tip. Whenever a FileTab's visibility changes, the list is rebuilt from
 * every dockable the controller knows. Clicking an entry brings that tab to front.
 */
package org.dranovex.asaf.editor.view;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.dranovex.asaf.AppView;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.frame.FrameView;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.event.CDockableStateListener;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.mode.ExtendedMode;

/**
 * Lists the open file tabs; choosing one brings it to front.
 */
public class NavigatorView extends AppView
{
  public static final String ID = "navigator";

  private final DefaultListModel<FileTab> tabs = new DefaultListModel<FileTab>();

  public NavigatorView(FrameView frameView) {
    super(ID);
    final CControl control = frameView.getDockController();
    final JList<FileTab> list = new JList<FileTab>(tabs);
    list.setCellRenderer(new DefaultListCellRenderer() {
      private static final long serialVersionUID = 1L;

      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index,
              boolean isSelected, boolean cellHasFocus) {
        FileTab tab = (FileTab) value;
        // The tab's title text is passed as the value, so a modified file shows its leading "*".
        super.getListCellRendererComponent(list, tab.getTitleText(), index, isSelected, cellHasFocus);
        setToolTipText(tab.getFilePath());
        return this;
      }
    });
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Any click acts, so clicking the entry that is already selected brings its tab forward
        // again.
        if (list.getSelectedValue() != null) {
          list.getSelectedValue().toFront();
        }
      }
    });
    add(new JScrollPane(list));

    control.addStateListener(new CDockableStateListener() {
      public void visibilityChanged(CDockable dockable) {
        if (dockable instanceof FileTab) {
          // The list is rebuilt from scratch in the controller's order so that hidden tabs drop
          // out. Visibility changes of other dockables leave it alone.
          tabs.clear();
          for (int i = 0; i < control.getCDockableCount(); i++) {
            if (control.getCDockable(i) instanceof FileTab && control.getCDockable(i).isVisible()) {
              tabs.addElement((FileTab) control.getCDockable(i));
            }
          }
        }
      }

      public void extendedModeChanged(CDockable dockable, ExtendedMode mode) {
      }
    });
  }
}

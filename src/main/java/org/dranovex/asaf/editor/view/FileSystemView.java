/*
 * A lazily filled JTree rooted at the user's home folder, with a File as each node's user object.
 * A folder's children are read only when the tree is about to expand it, and a double click on a
 * regular file opens it through Utils.openFile.
 */
package org.dranovex.asaf.editor.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.dranovex.asaf.AppView;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.frame.FrameView;

/**
 * A tree of the files under the user's home folder, read when a folder is expanded; opening a file
 * there opens it in a tab.
 */
public class FileSystemView extends AppView
{
  public static final String ID = "fileSystem";

  public FileSystemView(FrameView frameView) {
    super(ID);
    final DefaultMutableTreeNode root = node(new File(System.getProperty("user.home")).getAbsoluteFile());
    // With asksAllowsChildren true, only nodes made without children allowed are leaves, so
    // folders show an expand handle before their content is read.
    final DefaultTreeModel model = new DefaultTreeModel(root, true);
    final JTree tree = new JTree(model);
    // The root's children are read here, since no will-expand event comes for the root.
    load(root);
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent event) {
        DefaultMutableTreeNode folder = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
        // The folder is reread on every expansion, so files created since then appear.
        // nodeStructureChanged tells the tree that the children were replaced.
        load(folder);
        model.nodeStructureChanged(folder);
      }

      public void treeWillCollapse(TreeExpansionEvent event) {
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (e.getClickCount() == 2 && path != null) {
          File file = (File) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
          if (file.isFile()) {
            Utils.openFile(file);
          }
        }
      }
    });
    add(new JScrollPane(tree));
  }

  private static DefaultMutableTreeNode node(final File file) {
    // the tree shows the file's name
    return new DefaultMutableTreeNode(new File(file.getPath()) {
      private static final long serialVersionUID = 1L;

      @Override
      public String toString() {
        return getName().isEmpty() ? getPath() : getName();
      }
    }, file.isDirectory());
  }

  /** Reads the folder's files, folders first. */
  private static void load(DefaultMutableTreeNode folder) {
    folder.removeAllChildren();
    File[] files = ((File) folder.getUserObject()).listFiles();
    if (files != null) {
      Arrays.sort(files, new Comparator<File>() {
        public int compare(File a, File b) {
          // Folders come before files, then names compare ignoring case: "src" (a folder),
          // "a.txt", "B.txt".
          return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());
        }
      });
      for (File file : files) {
        folder.add(node(file));
      }
    }
  }
}

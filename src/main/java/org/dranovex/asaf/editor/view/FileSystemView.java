package org.dranovex.asaf.editor.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.dranovex.asaf.AppView;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.frame.FrameView;

/**
 * A tree of the files under the user's home folder; opening a file there opens it in a tab. A
 * folder is read again when it is collapsed and expanded.
 */
public class FileSystemView extends AppView
{
  public static final String ID = "fileSystem";

  public FileSystemView(FrameView frameView) {
    super(ID);
    final FileTreeModel model = new FileTreeModel(new Node(new File(System.getProperty("user.home")).getAbsolutePath()));
    final JTree tree = new JTree(model);
    tree.addTreeExpansionListener(new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent event) {
      }

      public void treeCollapsed(TreeExpansionEvent event) {
        model.children.remove(event.getPath().getLastPathComponent());
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (e.getClickCount() == 2 && path != null && ((File) path.getLastPathComponent()).isFile()) {
          Utils.openFile((File) path.getLastPathComponent());
        }
      }
    });
    add(new JScrollPane(tree));
  }

  /**
   * A file that shows its name in the tree.
   */
  private static class Node extends File {
    private static final long serialVersionUID = 1L;

    Node(String path) {
      super(path);
    }

    @Override
    public String toString() {
      return getName().isEmpty() ? getPath() : getName();
    }
  }

  private static class FileTreeModel implements TreeModel {
    private final Node root;

    private final Map<Object, Node[]> children = new HashMap<Object, Node[]>();

    FileTreeModel(Node root) {
      this.root = root;
    }

    private Node[] children(Object parent) {
      Node[] nodes = children.get(parent);
      if (nodes == null) {
        File[] files = ((File) parent).listFiles();
        nodes = new Node[files == null ? 0 : files.length];
        for (int i = 0; i < nodes.length; i++) {
          nodes[i] = new Node(files[i].getPath());
        }
        Arrays.sort(nodes, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        children.put(parent, nodes);
      }
      return nodes;
    }

    public Object getRoot() {
      return root;
    }

    public Object getChild(Object parent, int index) {
      return children(parent)[index];
    }

    public int getChildCount(Object parent) {
      return children(parent).length;
    }

    public boolean isLeaf(Object node) {
      return !((File) node).isDirectory();
    }

    public int getIndexOfChild(Object parent, Object child) {
      return Arrays.asList(children(parent)).indexOf(child);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }
  }
}

/*
 * Keeps the actions and menus by name and rebuilds the frame's whole menu bar and tool bar from
 * scratch each time one is added. build() first files every action and menu into a tree of Node
 * objects by their path segments. Each entry in that tree is a pair of an int priority and an
 * item. Each level is then sorted by priority and turned into Swing components, and stray
 * separators are removed. A global AWT listener calls updateActions() on the event thread after
 * every key or mouse release, so each action re-runs update() after any user input.
 */
package org.dranovex.asaf.frame;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.AppMenu;
import org.dranovex.asaf.AppView;
import org.dranovex.asaf.ResourceMap;

/**
 * Builds the menu bar and the tool bar from the actions' bindings: "action.menu.path"
 * ("file#100::new#100" is the submenu "new" at 100 of the menu "file" at 100),
 * "action.menu.priority", "action.menu.separator" ("#790::#810" puts separators at 790 and 810),
 * "action.toolbar.priority" and "action.toolbar.separator". Lower priorities come first.
 */
public class ComponentManager
{
	/**
	 * Marker entry for a separator, recognised by identity (==) in build() and createMenu().
	 */
	private static final Object SEPARATOR = new Object();

	private final FrameView frameView;

	/**
	 * Keeps insertion order. Because Collections.sort is stable, items with equal priority appear
	 * in the order they were added. Adding an action again under the same name replaces it but
	 * keeps its first position.
	 */
	private final Map<String, AppAction> actions = new LinkedHashMap<String, AppAction>();

	private final Map<String, AppMenu> menus = new LinkedHashMap<String, AppMenu>();

	public ComponentManager(FrameView frameView)
	{
		this.frameView = frameView;
		// The actions' states can change after any key or mouse input.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
		{
			public void eventDispatched(AWTEvent event)
			{
				// Only releases are handled. invokeLater runs the update after the current event
				// has been fully dispatched, so handlers of this event have already changed the
				// state.
				if (event.getID() == KeyEvent.KEY_RELEASED || event.getID() == MouseEvent.MOUSE_RELEASED)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							updateActions();
						}
					});
				}
			}
		}, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}

	public void addAction(AppAction action)
	{
		// The action is stored before build() so that the rebuild includes it.
		actions.put(action.getName(), action);
		action.update();
		build();
	}

	public void addMenu(AppMenu menu)
	{
		menus.put(menu.getName(), menu);
		// The menu fills its items before build() places it.
		menu.initMenu();
		build();
	}

	public void addView(AppView view)
	{
		frameView.addView(view);
	}

	public AppAction getAction(String name)
	{
		return actions.get(name);
	}

	public AppMenu getMenu(String name)
	{
		return menus.get(name);
	}

	public void updateActions()
	{
		for (AppAction action : actions.values())
		{
			action.update();
		}
	}

	private void build()
	{
		// The root node has a null name. Every path hangs at least one named Node under it, so all
		// root entries are Nodes, which the cast in the loop below relies on.
		Node menuBar = new Node(null);
		List<Object[]> toolBar = new ArrayList<Object[]>();
		for (AppAction action : actions.values())
		{
			String path = (String) action.getBinding("action.menu.path");
			if (path != null)
			{
				// Creates any missing segment nodes. A segment's "#priority" only counts when that
				// node is first created; a later path with another priority for the same name
				// reuses the first one.
				Node menu = menuBar.child(path);
				// A missing priority binding becomes 0, which places the item before all numbered
				// ones.
				menu.add(action.getBinding("action.menu.priority"), action);
				// For ExitAction, "#990" in "file" puts a separator at 990, just before exit at
				// 1000.
				menu.addSeparators(action.getBinding("action.menu.separator"));
			}
			if (action.getBinding("action.toolbar.priority") != null)
			{
				add(toolBar, action.getBinding("action.toolbar.priority"), action);
				for (Integer priority : separators(action.getBinding("action.toolbar.separator")))
				{
					add(toolBar, priority, SEPARATOR);
				}
			}
		}
		for (AppMenu menu : menus.values())
		{
			// AppMenus go into the tree the same way as actions, as submenus at their own
			// priority.
			menuBar.child(menu.getPath()).add(menu.getPriority(), menu);
		}

		JMenuBar bar = frameView.getMenuBar();
		// Everything is removed and rebuilt on each addAction or addMenu, so components built
		// earlier are discarded.
		bar.removeAll();
		for (Object[] entry : sorted(menuBar.entries))
		{
			bar.add(((Node) entry[1]).createMenu());
		}
		bar.revalidate();

		JToolBar tools = frameView.getToolBar();
		tools.removeAll();
		for (Object[] entry : sorted(toolBar))
		{
			if (entry[1] == SEPARATOR)
			{
				tools.addSeparator();
			}
			else
			{
				JButton button = new JButton((AppAction) entry[1]);
				// A non-focusable button leaves keyboard focus where it was when clicked.
				button.setFocusable(false);
				tools.add(button);
			}
		}
		dropLoneSeparators(tools);
		tools.revalidate();
	}

	/**
	 * Removes the separators at the start and at the end, and those that follow another.
	 */
	private static void dropLoneSeparators(Container container)
	{
		// Runs backwards so a removal does not shift indexes not yet visited. The last-index test
		// uses the current count, so trailing separators go one by one. For example, [A, S, S, B,
		// S] becomes [A, S, B], and [S, S, A] becomes [A].
		for (int i = container.getComponentCount() - 1; i >= 0; i--)
		{
			if (container.getComponent(i) instanceof JSeparator && (i == 0 || i == container.getComponentCount() - 1
					|| container.getComponent(i - 1) instanceof JSeparator))
			{
				container.remove(i);
			}
		}
	}

	private static void add(List<Object[]> entries, Object priority, Object item)
	{
		// The priority must be a Number or null; null becomes 0, and anything else throws
		// ClassCastException.
		entries.add(new Object[] { priority == null ? 0 : ((Number) priority).intValue(), item });
	}

	private static List<Object[]> sorted(List<Object[]> entries)
	{
		// Sorts a copy, so the stored entries keep their insertion order; the stable sort keeps
		// that order for equal priorities.
		List<Object[]> sorted = new ArrayList<Object[]>(entries);
		Collections.sort(sorted, new Comparator<Object[]>()
		{
			public int compare(Object[] a, Object[] b)
			{
				// Integer.compare avoids the overflow that subtracting two priorities could cause.
				return Integer.compare((Integer) a[0], (Integer) b[0]);
			}
		});
		return sorted;
	}

	private static List<Integer> separators(Object binding)
	{
		List<Integer> priorities = new ArrayList<Integer>();
		if (binding != null)
		{
			for (String separator : binding.toString().split("::"))
			{
				// Drops the first character of each token, the "#": "#790::#810" yields 790 and
				// 810. A token with no digits after it throws NumberFormatException.
				priorities.add(Integer.valueOf(separator.trim().substring(1)));
			}
		}
		return priorities;
	}

	/**
	 * A menu of the menu bar, or the menu bar itself, with its entries: actions, menus and
	 * separators.
	 */
	private class Node
	{
		private final String name;

		/**
		 * Pairs of { Integer priority, item }, where the item is a Node, an AppMenu, an AppAction
		 * or SEPARATOR.
		 */
		private final List<Object[]> entries = new ArrayList<Object[]>();

		Node(String name)
		{
			this.name = name;
		}

		Node child(String path)
		{
			Node node = this;
			for (String segment : path.split("::"))
			{
				// "new#100" splits into ["new", "100"]; a segment without "#" has only the name,
				// and its priority becomes 0.
				String[] parts = segment.split("#");
				Node child = null;
				for (Object[] entry : node.entries)
				{
					// Looks only at direct children, so the same name can exist under different
					// parents.
					if (entry[1] instanceof Node && ((Node) entry[1]).name.equals(parts[0]))
					{
						child = (Node) entry[1];
					}
				}
				if (child == null)
				{
					child = new Node(parts[0]);
					ComponentManager.add(node.entries, parts.length > 1 ? Integer.valueOf(parts[1]) : null, child);
				}
				node = child;
			}
			return node;
		}

		void add(Object priority, Object item)
		{
			ComponentManager.add(entries, priority, item);
		}

		void addSeparators(Object binding)
		{
			for (Integer priority : separators(binding))
			{
				add(priority, SEPARATOR);
			}
		}

		JMenu createMenu()
		{
			// The label comes from the resource key name + ".Menu.text", such as "file.Menu.text".
			JMenu menu = new JMenu(ResourceMap.getString(name + ".Menu.text"));
			menu.setName(name);
			for (Object[] entry : sorted(entries))
			{
				if (entry[1] == SEPARATOR)
				{
					menu.addSeparator();
				}
				else if (entry[1] instanceof Node)
				{
					menu.add(((Node) entry[1]).createMenu());
				}
				else if (entry[1] instanceof AppMenu)
				{
					menu.add((AppMenu) entry[1]);
				}
				else
				{
					// Anything that is not a separator, Node or AppMenu is taken to be an
					// AppAction.
					menu.add((AppAction) entry[1]);
				}
			}
			// A JMenu keeps its items in its popup menu, so that is where stray separators are
			// removed.
			dropLoneSeparators(menu.getPopupMenu());
			return menu;
		}
	}
}

/*
 * The constructor takes the label from resources under name + ".Menu.text" and keeps the path and
 * priority for placement in the menu bar. Subclasses fill in the items in initMenu.
 */
package org.dranovex.asaf;

import javax.swing.JMenu;

/**
 * A menu whose items change while the program runs; initMenu() builds them anew. The path
 * ("settings#400") and the priority place it in the menu bar as an action's bindings do.
 */
public abstract class AppMenu extends JMenu
{
	private static final long serialVersionUID = 1L;

	private final String path;

	private final int priority;

	protected AppMenu(String name, String path, int priority)
	{
		super(ResourceMap.getString(name + ".Menu.text"));
		setName(name);
		this.path = path;
		this.priority = priority;
	}

	public String getPath()
	{
		return path;
	}

	public int getPriority()
	{
		return priority;
	}

	public abstract void initMenu();
}

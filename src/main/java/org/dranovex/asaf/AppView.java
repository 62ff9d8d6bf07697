/*
 * A closeable dockable whose id also keys its title in the resources.
 */
package org.dranovex.asaf;

import bibliothek.gui.dock.common.DefaultSingleCDockable;

/**
 * A view beside the working area, titled from the resources under its unique id.
 */
public class AppView extends DefaultSingleCDockable
{
	public AppView(String id)
	{
		super(id, ResourceMap.getString(id + ".View.title"));
		setCloseable(true);
	}
}

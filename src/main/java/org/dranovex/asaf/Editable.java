/*
 * Each is* method reports whether its matching operation can run now, on the current selection or
 * clipboard.
 */
package org.dranovex.asaf;

import java.awt.event.ActionEvent;

/**
 * A dockable whose content the edit actions cut, copy, paste and delete.
 */
public interface Editable
{
	boolean isCuttable();

	void cut(ActionEvent event);

	boolean isCopyable();

	void copy(ActionEvent event);

	boolean isPastable();

	void paste(ActionEvent event);

	boolean isDeletable();

	void delete(ActionEvent event);
}

/*
 * Drives the running program's Swing frame through its menus, docked views, perspectives, saved
 * layout, status bar and splash screen, and checks what each shows after simulated clicks and
 * actions. The helpers view, click and texts find a docked view by id, send a synthetic mouse
 * click and flatten a container's buttons into one string, and the tests combine them with the
 * run, call and until helpers from Program. All tests share the one program started in
 * startProgram, so open tabs, perspectives and the saved layout carry over from test to test,
 * which is why some tests first load the "Default" perspective.
 */
package org.dranovex.asaf;

import static org.dranovex.asaf.EditorTest.file;
import static org.dranovex.asaf.EditorTest.open;
import static org.dranovex.asaf.Program.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.tree.DefaultMutableTreeNode;

import org.dranovex.asaf.editor.view.FileSystemView;
import org.dranovex.asaf.editor.view.NavigatorView;
import org.dranovex.asaf.frame.StatusBar;
import org.dranovex.asaf.frame.theme.eclipse.TabCloseButton;
import org.dranovex.asaf.frame.view.ConsoleView;
import org.dranovex.asaf.splash.SplashScreen;
import org.dranovex.asaf.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The views, the perspectives and the saved layout, the status bar and the splash screen.
 */
public class ViewTest
{
	@BeforeClass
	public static void startProgram() throws Exception
	{
		// Runs once for the whole class, and every test then works on the frame this call sets up.
		start();
	}

	static AppView view(String id)
	{
		// The dockable found for the id is cast to AppView, so a dockable of another type fails
		// here with a ClassCastException, while a null result passes through the cast.
		return (AppView) frame.getDockController().getSingleDockable(id);
	}

	static void click(JComponent component, Rectangle at, int count) throws Exception
	{
		// The click lands 2 pixels right of and below the corner of the given rectangle, so it
		// falls inside the list cell or tree row rather than on its edge; a count of 2 reaches
		// listeners as a double click. The event goes straight to the component, with no press or
		// release before it.
		run(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				0, at.x + 2, at.y + 2, count, false)));
	}

	static String texts(Container container)
	{
		StringBuilder texts = new StringBuilder();
		for (Component component : container.getComponents())
		{
			// Buttons and menus give their text, and any other component, such as a separator,
			// gives "|": a menu holding New, a separator and Exit reads "New | Exit". The trim
			// drops the space after the last entry, and an empty container gives "".
			texts.append(component instanceof AbstractButton ? ((AbstractButton) component).getText() : "|")
					.append(' ');
		}
		return texts.toString().trim();
	}

	@Test
	public void menusAndToolBarFollowTheActionsBindings() throws Exception
	{
		assertEquals("File Edit Window Settings Help", texts(frame.getMenuBar()));
		assertEquals("New Open... | Save Save As... Save All Reload | Print... | Recent Files | Exit",
				texts(frame.getMenuBar().getMenu(0).getPopupMenu()));
		// The first entry of the File menu is itself a submenu, whose popup must hold exactly one
		// "File" item.
		assertEquals("File", texts(((JMenu) frame.getMenuBar().getMenu(0).getMenuComponent(0)).getPopupMenu()));
		assertEquals("Undo Redo | Cut Copy Paste | Delete", texts(frame.getMenuBar().getMenu(1).getPopupMenu()));
		assertEquals("Open... Save Save All Print... | Cut Copy Paste Delete | Undo Redo", texts(frame.getToolBar()));
	}

	@Test
	public void showViewBringsAClosedViewBack() throws Exception
	{
		AppMenu menu = frame.getComponentManager().getMenu("showView");
		assertNotNull(item(menu, "Navigator"));
		assertNotNull(item(menu, "File System"));
		// The Console view is hidden first, so the menu item has to be what makes it visible
		// again.
		run(() -> view(ConsoleView.ID).setVisible(false));
		run(() -> item(menu, "Console").doClick());
		assertTrue(view(ConsoleView.ID).isVisible());
	}

	@Test
	public void navigatorBringsTheChosenTabToFront() throws Exception
	{
		FileTab first = open(file("nav1.txt", "")), second = open(file("nav2.txt", ""));
		JList<?> list = find(view(NavigatorView.ID).getContentPane(), JList.class);
		// The navigator's model holds the open tabs themselves, so the first tab's position is
		// found by looking it up in the model's elements.
		int index = call(() -> Arrays.asList(((DefaultListModel<?>) list.getModel()).toArray()).indexOf(first));
		// The second tab, opened last, must be the visible one, so that choosing the first really
		// changes the selected tab.
		assertTrue(index >= 0 && second.isVisible());
		// In Swing a JList selects on mouse press, and a bare MOUSE_CLICKED event doesn't change
		// the selection, so the row is selected before the click is sent.
		run(() -> list.setSelectedIndex(index));
		click(list, list.getCellBounds(index, index), 1);
		until(() -> frame.getSelectedFileTab() == first);
	}

	@Test
	public void fileSystemOpensAFileOnDoubleClick() throws Exception
	{
		File file = new File(home, "tree.txt");
		file.createNewFile();
		JTree tree = find(view(FileSystemView.ID).getContentPane(), JTree.class);
		// Collapsing and expanding the root again makes the tree list the root's children anew, so
		// they include the file created just before.
		run(() -> {
			tree.collapseRow(0);
			tree.expandRow(0);
		});
		int row = call(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				if (file.equals(((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject()))
				{
					return i;
				}
			}
			// If no row holds the file, row stays -1, getRowBounds returns null and click then
			// fails with a NullPointerException.
			return -1;
		});
		click(tree, tree.getRowBounds(row), 2);
		until(() -> frame.getFileTab(file) != null);
	}

	@Test
	public void consoleShowsWhatTheProgramPrints() throws Exception
	{
		// Written to the error stream, so the Console view must show what is printed there.
		System.err.println("printed for the console");
		JTextArea console = find(view(ConsoleView.ID).getContentPane(), JTextArea.class);
		until(() -> console.getText().contains("printed for the console"));
	}

	static void savePerspectiveAs(String name) throws Exception
	{
		perform("saveAsPerspective");
		JTextField field = find(dialog(), JTextField.class);
		run(() -> field.setText(name));
		answer("OK");
	}

	@Test
	public void perspectivesAreSavedOpenedAndDeleted() throws Exception
	{
		run(() -> frame.loadPerspective("Default"));
		int count = frame.getDockController().layouts().length;
		// A name made only of a space must not add a layout, so the number of layouts stays the
		// same.
		savePerspectiveAs(" ");
		assertEquals(count, frame.getDockController().layouts().length);

		savePerspectiveAs("Mine");
		AppMenu delete = frame.getComponentManager().getMenu("deletePerspective");
		assertNotNull(item(delete, "Mine"));
		// The built-in "Default" perspective is not offered for deletion, while a saved one is.
		assertNull(item(delete, "Default"));
		run(() -> item(frame.getComponentManager().getMenu("openPerspective"), "Default").doClick());
		assertEquals("Default", frame.getCurrentPerspective());
		run(() -> item(frame.getComponentManager().getMenu("openPerspective"), "Mine").doClick());
		assertEquals("Mine", frame.getCurrentPerspective());

		run(() -> item(delete, "Mine").doClick());
		assertFalse(Arrays.asList(frame.getDockController().layouts()).contains("Mine"));
		// Deleting "Mine" while it is the current perspective switches back to "Default".
		assertEquals("Default", frame.getCurrentPerspective());
	}

	@Test
	public void resetBringsBackTheBuiltInLayout() throws Exception
	{
		run(() -> frame.loadPerspective("Default"));
		// With the navigator hidden, the reset has to restore the built-in layout, in which the
		// navigator is visible.
		run(() -> view(NavigatorView.ID).setVisible(false));
		performAndWait("resetPerspective");
		assertTrue(view(NavigatorView.ID).isVisible());
	}

	@Test
	public void theSavedLayoutBringsTheOpenFilesBack() throws Exception
	{
		File file = file("layout.txt", "kept");
		FileTab tab = open(file);
		run(() -> frame.saveDockSettings());
		// closeTab reports whether the tab was closed; the test requires it closed, so the file is
		// open only in the saved layout.
		assertTrue(call(() -> tab.closeTab()));
		call(() -> {
			frame.getDockController().readXML(new File(ASAF.PERSPECTIVES_FILE));
			frame.loadPerspective();
			return null;
		});
		// The reopened tab must be a new tab for the same file, and its "kept" text shows the
		// content was read from disk again.
		until(() -> frame.getFileTab(file) != null && frame.getFileTab(file) != tab);
		assertEquals("kept", frame.getFileTab(file).getTextEditorPane().getText());
	}

	@Test
	public void tabsHaveTheFlatCloseButton() throws Exception
	{
		open(file("flat.txt", ""));
		until(() -> find(frame.getFrame(), TabCloseButton.class) != null);
	}

	@Test
	public void theStatusBarShowsTheRunningTask() throws Exception
	{
		// The latch keeps the background task inside doInBackground until the status bar has been
		// checked, so its message and its progress of 40 stay on show.
		CountDownLatch done = new CountDownLatch(1);
		AppAction work = new AppAction()
		{
			@Override
			public Task<?, ?> processAction(java.awt.event.ActionEvent event)
			{
				return new Task<Void, Void>()
				{
					@Override
					protected Void doInBackground() throws Exception
					{
						setMessage("Working");
						setProgress(40);
						done.await();
						return null;
					}
				};
			}
		};
		Map<String, Object> bindings = new HashMap<String, Object>();
		bindings.put("action.name", "work");
		// The action gets its name from the "action.name" entry of the bindings and is activated
		// with null as the first argument.
		work.activate(null, bindings);
		run(() -> work.actionPerformed(null));

		StatusBar bar = frame.getStatusBar();
		JLabel message = (JLabel) bar.getComponent(0);
		JProgressBar progress = find(bar, JProgressBar.class);
		until(() -> "Working".equals(message.getText()) && progress.isVisible() && progress.getValue() == 40);
		done.countDown();
		// Once the task ends, the message falls back to a single space and the progress bar is
		// hidden.
		until(() -> " ".equals(message.getText()) && !progress.isVisible());
	}

	@Test
	public void aClickStopsTheBlinkingMessageAndAsksToOpenIt() throws Exception
	{
		List<String> events = new ArrayList<String>();
		// Every property name the views announce is recorded, so the click must give exactly one
		// "openMessage" event and nothing else.
		ASAF.addViewListener(event -> events.add(event.getPropertyName()));
		StatusBar bar = frame.getStatusBar();
		JLabel label = bar.getP2PMessageLabel();
		run(() -> bar.blinkMessage("message"));
		until(() -> Color.RED.equals(label.getForeground()));
		click(label, new Rectangle(), 1);
		assertEquals(Arrays.asList("openMessage"), events);
		Thread.sleep(700);
		// After the pause the label must no longer be red, so the click stopped the blinking and
		// did not just catch it between flashes.
		assertNotEquals(Color.RED, label.getForeground());
	}

	@Test
	public void theSplashShowsProgressAndClosesAt100() throws Exception
	{
		SplashScreen.showSplash();
		SplashScreen.increaseProgress();
		JProgressBar progress = call(() -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof JWindow && window.isShowing())
				{
					// The splash is taken as the first JWindow on screen, and its progress bar is
					// read from it.
					return find((JWindow) window, JProgressBar.class);
				}
			}
			return null;
		});
		// One call to increaseProgress must leave the bar at 10.
		assertEquals(10, progress.getValue());
		SplashScreen.setProgress(100);
		until(() -> !progress.isShowing());
	}
}

/*
 * Drives the editor end to end in the test process. One shared program is started before all
 * tests, actions are fired by name through ASAF.getAction, dialogs are answered by clicking their
 * buttons, and results are checked on tabs, on files under the temporary home and on the system
 * clipboard. The helpers hand work to the event thread and wait for it, so assertions read settled
 * state. Tests share the frame and its tabs, so several of them close tabs or clear the modified
 * flag at the end, which keeps later tests free of pending save questions.
 */
package org.dranovex.asaf;

import static org.dranovex.asaf.Program.*;
import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.dranovex.asaf.frame.theme.eclipse.TabCloseAction;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file and edit jobs, through the actions of the started program.
 */
public class EditorTest
{
	/**
	 * Program.start checks for an existing frame first, so this class and others in the same JVM
	 * share one program.
	 */
	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
	}

	static File file(String name, String text) throws Exception
	{
		// Files go under the temporary home's files folder. A name with a slash, such as
		// gone/failed.txt, needs subfolders, which mkdirs creates.
		File file = new File(home, "files/" + name);
		file.getParentFile().mkdirs();
		// Written in the platform default charset, the same one read uses, so the text
		// round-trips.
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Opens the file as File > Open does and waits until its tab is the selected one. */
	static FileTab open(File file) throws Exception
	{
		// Utils.openFile runs on the event thread. The tab can appear later, so the test polls
		// until the selected tab holds exactly this file.
		run(() -> Utils.openFile(file));
		until(() -> frame.getSelectedFileTab() != null && frame.getSelectedFileTab().getFile().equals(file));
		return frame.getSelectedFileTab();
	}

	static void type(FileTab tab, String text) throws Exception
	{
		run(() -> tab.getTextEditorPane().replaceSelection(text));
	}

	static void choose(File file) throws Exception
	{
		// A file chooser dialog must already be showing; dialog() polls about ten seconds for it.
		JFileChooser chooser = find(dialog(), JFileChooser.class);
		run(() -> {
			// A null file stands for the Cancel button.
			if (file == null)
			{
				chooser.cancelSelection();
			}
			else
			{
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		// An empty invokeAndWait drains the event queue, so whatever approve or cancel queued has
		// run before the test looks at files.
		run(() -> {});
	}

	static boolean enabled(String action) throws Exception
	{
		// The enabled state is read on the event thread, where the actions change it.
		return call(() -> ASAF.getAction(action).isEnabled());
	}

	@Test
	public void newFileOpensNumberedTabs() throws Exception
	{
		// Two New File actions in a row get distinct titles: New File, then New File 1.
		performAndWait("file");
		performAndWait("file");
		FileTab first = frame.getFileTab(new File("New File"));
		FileTab second = frame.getFileTab(new File("New File 1"));
		assertTrue(first.isNewFile() && second.isNewFile());
		assertEquals("New File 1", second.getTitleText());
		// Both tabs must close. Because of &&, the second close is only tried if the first one
		// succeeds.
		assertTrue(call(() -> first.closeTab() && second.closeTab()));
	}

	@Test
	public void saveOfANewFileAsksWhereAndWritesThere() throws Exception
	{
		performAndWait("file");
		until(() -> frame.getSelectedFileTab() != null && frame.getSelectedFileTab().isNewFile());
		FileTab tab = frame.getSelectedFileTab();
		type(tab, "new text");
		File target = new File(home, "files/saved.txt");
		// The first save is cancelled in the chooser: nothing is written, and the tab stays a
		// modified new file.
		perform("save");
		choose(null);
		assertFalse(target.exists());
		assertTrue(tab.isNewFile() && tab.isModified());

		// The second save picks the target. The text lands there, and the same tab is now found
		// under the target's path, neither new nor modified.
		perform("save");
		choose(target);
		assertEquals("new text", read(target));
		assertSame(tab, frame.getFileTab(target));
		assertFalse(tab.isNewFile() || tab.isModified());
	}

	@Test
	public void openTakesSeveralFilesSkipsFoldersAndRemembersThem() throws Exception
	{
		File a = file("a.txt", "A"), b = file("b.txt", "B");
		// The chooser must open in the remembered folder.
		ASAF.setLastOpenDir(a.getParent());
		perform("open");
		JFileChooser chooser = find(dialog(), JFileChooser.class);
		assertEquals(a.getParentFile(), chooser.getCurrentDirectory());
		run(() -> {
			// The folder in the selection must not become a tab, while both files do.
			chooser.setSelectedFiles(new File[] { a, b, a.getParentFile() });
			chooser.approveSelection();
		});
		until(() -> frame.getFileTab(a) != null && frame.getFileTab(b) != null);
		assertNull(frame.getFileTab(a.getParentFile()));
		assertEquals("A", frame.getFileTab(a).getTextEditorPane().getText());
		// Opened files are added to the recent list by absolute path.
		assertTrue(Utils.getRecentFiles().contains(b.getAbsolutePath()));

		FileTab tab = frame.getFileTab(a);
		run(() -> tab.closeTab());
		AppMenu recent = frame.getComponentManager().getMenu("recentFile");
		// The recentFile menu is selected before its item is looked up. The item's text is a's
		// absolute path, and clicking it reopens the closed tab.
		run(() -> recent.setSelected(true));
		run(() -> item(recent, a.getAbsolutePath()).doClick());
		assertNotNull(frame.getFileTab(a));
		// Opening a file that is already open returns the same tab, not a second one.
		assertSame(frame.getFileTab(a), open(a));
		assertEquals(a.getAbsolutePath(), ASAF.getLastOpenFile());
	}

	@Test
	public void typingMarksTheTabAndSaveWritesInPlace() throws Exception
	{
		File file = file("save.txt", "old");
		FileTab tab = open(file);
		// A freshly opened, unmodified file offers nothing to save or reload.
		assertFalse(enabled("save") || enabled("reload"));
		type(tab, "new ");
		// A leading asterisk in the title marks the modified tab.
		assertEquals("*save.txt", tab.getTitleText());
		assertTrue(enabled("save") && enabled("saveAll") && enabled("reload"));
		performAndWait("save");
		assertEquals("new old", read(file));
		assertEquals("save.txt", tab.getTitleText());
		assertFalse(enabled("save"));
	}

	@Test
	public void saveAllWritesEveryModifiedTab() throws Exception
	{
		File one = file("one.txt", "1"), two = file("two.txt", "2");
		// The caret sits at offset 0 after opening, so the typed character goes in front: 1
		// becomes x1 and 2 becomes y2.
		type(open(one), "x");
		type(open(two), "y");
		performAndWait("saveAll");
		assertEquals("x1", read(one));
		assertEquals("y2", read(two));
		assertFalse(enabled("saveAll"));
	}

	@Test
	public void aFailedWriteShowsTheErrorAndKeepsTheTabModified() throws Exception
	{
		File file = file("gone/failed.txt", "disk");
		FileTab tab = open(file);
		type(tab, "typed ");
		// With the file and its folder gone, writing back fails for both save and saveAll. Each
		// shows a message that names the path and keeps the asterisk.
		Files.delete(file.toPath());
		Files.delete(file.getParentFile().toPath());
		for (String action : new String[] { "save", "saveAll" })
		{
			perform(action);
			assertTrue(find(dialog(), JOptionPane.class).getMessage().toString().contains(file.getPath()));
			answer("OK");
			assertEquals("*failed.txt", tab.getTitleText());
		}
		// Clearing the modified flag keeps later exit or close questions from stopping at this
		// tab.
		run(() -> tab.setModified(false));
	}

	@Test
	public void reloadBringsBackWhatIsOnDisk() throws Exception
	{
		FileTab tab = open(file("reload.txt", "disk"));
		type(tab, "typed");
		performAndWait("reload");
		assertEquals("disk", tab.getTextEditorPane().getText());
		assertFalse(tab.isModified());
	}

	@Test
	public void saveAsWritesToThePickedFile() throws Exception
	{
		FileTab tab = open(file("original.txt", "text"));
		File copy = new File(home, "files/copy.txt");
		perform("saveAs");
		choose(copy);
		assertEquals("text", read(copy));
		// After Save As, the tab follows the copy.
		assertEquals(copy, tab.getFile());
	}

	@Test
	public void theLicenseTabIsReadOnly() throws Exception
	{
		// The license is open from the start, from the cache folder. With all of its text
		// selected, copy is the only action that stays enabled.
		FileTab license = frame.getFileTab(new File(ASAF.CACHE_DIR + File.separator + "LICENSE"));
		run(() -> license.toFront());
		until(() -> frame.getSelectedFileTab() == license);
		run(() -> license.getTextEditorPane().selectAll());
		assertFalse(enabled("saveAs") || enabled("print") || enabled("cut") || enabled("paste") || enabled("delete"));
		assertTrue(enabled("copy"));
	}

	@Test
	public void printWithoutPrintServicesShowsTheError() throws Exception
	{
		open(file("print.txt", "print me"));
		perform("print");
		JOptionPane pane = find(dialog(), JOptionPane.class);
		// The test expects no print service, so Print shows the errorNoPrintServices text, which
		// is answered with OK.
		assertEquals(ResourceMap.getString("errorNoPrintServices.text"), pane.getMessage());
		answer("OK");
	}

	@Test
	public void editActionsActOnTheFocusedTab() throws Exception
	{
		FileTab tab = open(file("edit.txt", "abc"));
		assertFalse(enabled("cut") || enabled("copy") || enabled("delete"));
		// Trace: select "a" in abc and cut, giving bc with a on the clipboard. Paste at offset 2
		// gives bca. Selecting "b" and copying puts b on the clipboard, and delete leaves ca.
		run(() -> tab.getTextEditorPane().select(0, 1));
		performAndWait("cut");
		assertEquals("bc", tab.getTextEditorPane().getText());
		assertEquals("a", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		run(() -> tab.getTextEditorPane().setCaretPosition(2));
		assertTrue(enabled("paste"));
		performAndWait("paste");
		run(() -> tab.getTextEditorPane().select(0, 1));
		performAndWait("copy");
		performAndWait("delete");
		assertEquals("ca", tab.getTextEditorPane().getText());
		assertEquals("b", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	public void undoAndRedoActOnTheSelectedTab() throws Exception
	{
		FileTab tab = open(file("undo.txt", "base"));
		// Undo takes back "more " in one step, leaving base, and redo puts it back.
		assertFalse(enabled("undo") || enabled("redo"));
		type(tab, "more ");
		performAndWait("undo");
		assertEquals("base", tab.getTextEditorPane().getText());
		assertTrue(enabled("redo"));
		performAndWait("redo");
		assertEquals("more base", tab.getTextEditorPane().getText());
	}

	@Test
	public void ctrlTabBringsTheNextAndThePreviousTabToFront() throws Exception
	{
		// second is opened last and so is selected. next and previous are the tabs that Ctrl+Tab
		// and Ctrl+Shift+Tab should bring forward from it.
		FileTab first = open(file("first.txt", "")), second = open(file("second.txt", ""));
		FileTab next = second.getFileTab(true), previous = second.getFileTab(false);
		assertNotSame(next, second);
		// Trace: Ctrl+Tab goes from second to next. Ctrl+Tab, then Ctrl+Shift+Tab, comes back to
		// next. Ctrl+Shift+Tab from next returns to second, and once more reaches previous, which
		// must be first.
		press(second, InputEvent.CTRL_DOWN_MASK);
		until(() -> frame.getSelectedFileTab() == next);
		press(next, InputEvent.CTRL_DOWN_MASK);
		press(frame.getSelectedFileTab(), InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		until(() -> frame.getSelectedFileTab() == next);
		press(next, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		until(() -> frame.getSelectedFileTab() == second);
		press(second, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		until(() -> frame.getSelectedFileTab() == previous);
		assertSame(first, previous);
	}

	static void press(FileTab tab, int modifiers) throws Exception
	{
		// A raw KEY_PRESSED event for Tab, with the given modifiers, is dispatched straight to the
		// editor on the event thread.
		run(() -> tab.getTextEditorPane().dispatchEvent(new KeyEvent(tab.getTextEditorPane(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), modifiers, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void closingAModifiedTabAsksToSaveIt() throws Exception
	{
		File file = file("close.txt", "disk");
		// Closes the tab through the dock controller's close path, which asks about unsaved
		// changes.
		TabCloseAction close = new TabCloseAction(frame.getDockController());
		FileTab tab = open(file);
		type(tab, "changed ");
		// This uses later, not run, because the close waits in a modal question. The test thread
		// must stay free to answer it.
		later(() -> close.close(tab));
		answer("Cancel");
		assertTrue(tab.isVisible());
		later(() -> close.close(tab));
		// No closes without saving, so the file still reads disk.
		answer("No");
		assertFalse(tab.isVisible());
		assertEquals("disk", read(file));

		FileTab again = open(file);
		type(again, "saved ");
		later(() -> close.close(again));
		// Yes saves first, so the file becomes saved disk.
		answer("Yes");
		assertFalse(again.isVisible());
		assertEquals("saved disk", read(file));
	}

	@Test
	public void exitAsksForEachModifiedTabAndCancelKeepsTheProgram() throws Exception
	{
		FileTab tab = open(file("exit.txt", "x"));
		type(tab, "y");
		// Cancel on the save question stops the exit, so the program and the modified tab both
		// stay.
		perform("exit");
		answer("Cancel");
		assertTrue(tab.isVisible() && tab.isModified());
		// The flag is cleared so that later exit and close paths in this JVM don't ask about this
		// tab.
		run(() -> tab.setModified(false));
	}

	@Test
	public void aRestartOpensTheLastFileOrTheLicenseAndRegisteredEditors() throws Exception
	{
		// Files ending in md now open as MarkdownTab, and showFrame reopens the last open file
		// with that editor.
		Utils.registerFileEditor("md", MarkdownTab.class);
		File file = file("last.md", "# last");
		ASAF.setLastOpenFile(file.getAbsolutePath());
		ASAF.showFrame();
		assertTrue(frame.getFileTab(file) instanceof MarkdownTab);

		// The license tab is closed and the last file points to a missing path. showFrame then
		// falls back to a fresh license tab that is neither savable nor editable.
		ASAF.setLastOpenFile(new File(home, "gone.txt").getPath());
		run(() -> frame.getFileTab(new File(ASAF.CACHE_DIR + File.separator + "LICENSE")).closeTab());
		ASAF.showFrame();
		FileTab license = frame.getFileTab(new File(ASAF.CACHE_DIR + File.separator + "LICENSE"));
		assertFalse(license.isSavable() || license.getTextEditorPane().isEditable());
	}

	/**
	 * A plain FileTab subclass with FileTab's (file, source, savable) constructor, so the test can
	 * recognise the registered editor by its class.
	 */
	public static class MarkdownTab extends FileTab
	{
		public MarkdownTab(File file, File source, boolean savable)
		{
			super(file, source, savable);
		}
	}
}

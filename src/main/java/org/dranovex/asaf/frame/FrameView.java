/*
 * Builds and runs the application's main window: a JFrame with menu bar, tool bar and status bar,
 * and a DockingFrames CControl in the Eclipse theme with a working area named "work" that holds
 * the file tabs. The constructor needs a fixed order: frame first, then the docking controller
 * (which reads the saved layout file), then the actions, menus and views registered with the
 * ComponentManager. show() loads a perspective, opens the last file or the bundled license, then
 * makes the frame visible. close() closes modified tabs, writes the layout and hides the frame.
 * Built-in perspectives are kept apart for resets, and both perspective menus are rebuilt whenever
 * the set of perspectives changes.
 */
package org.dranovex.asaf.frame;

import bibliothek.extension.gui.dock.theme.EclipseTheme;
import bibliothek.gui.DockStation;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.StackDockStation;
import bibliothek.gui.dock.action.ButtonDockAction;
import bibliothek.gui.dock.action.view.ActionViewConverter;
import bibliothek.gui.dock.action.view.ViewGenerator;
import bibliothek.gui.dock.action.view.ViewTarget;
import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CWorkingArea;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CloseActionFactory;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.intern.CommonDockable;
import bibliothek.gui.dock.common.perspective.CPerspective;
import bibliothek.gui.dock.themes.basic.action.BasicButtonHandler;
import bibliothek.gui.dock.themes.basic.action.BasicTitleViewItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppView;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.SystemInfo;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.editor.action.CopyAction;
import org.dranovex.asaf.editor.action.CutAction;
import org.dranovex.asaf.editor.action.DeleteAction;
import org.dranovex.asaf.editor.action.NewFileAction;
import org.dranovex.asaf.editor.action.OpenFileAction;
import org.dranovex.asaf.editor.action.PasteAction;
import org.dranovex.asaf.editor.action.PrintAction;
import org.dranovex.asaf.editor.action.RedoAction;
import org.dranovex.asaf.editor.action.ReloadAction;
import org.dranovex.asaf.editor.action.SaveAction;
import org.dranovex.asaf.editor.action.SaveAllAction;
import org.dranovex.asaf.editor.action.SaveAsAction;
import org.dranovex.asaf.editor.action.UndoAction;
import org.dranovex.asaf.editor.menu.RecentFileMenu;
import org.dranovex.asaf.editor.view.FileSystemView;
import org.dranovex.asaf.editor.view.NavigatorView;
import org.dranovex.asaf.frame.action.AboutAction;
import org.dranovex.asaf.frame.action.ExitAction;
import org.dranovex.asaf.frame.action.ProxyAction;
import org.dranovex.asaf.frame.action.ResetPerspectiveAction;
import org.dranovex.asaf.frame.action.SaveAsPerspectiveAction;
import org.dranovex.asaf.frame.action.WebServicePortAction;
import org.dranovex.asaf.frame.menu.DeletePerspectiveMenu;
import org.dranovex.asaf.frame.menu.LanguageMenu;
import org.dranovex.asaf.frame.menu.LookAndFeelMenu;
import org.dranovex.asaf.frame.menu.OpenPerspectiveMenu;
import org.dranovex.asaf.frame.menu.ShowViewMenu;
import org.dranovex.asaf.frame.theme.eclipse.EclipseThemeConnector;
import org.dranovex.asaf.frame.theme.eclipse.TabCloseAction;
import org.dranovex.asaf.frame.theme.eclipse.TabCloseButton;
import org.dranovex.asaf.frame.view.ConsoleView;

/**
 * Owns the main window and its docking layout, and is handed as "this" to most actions, menus and
 * views so they can reach the frame, the dock controller and the file tabs.
 */
public class FrameView {

	private JFrame mainFrame;

	/**
	 * Docking controller bound to mainFrame, so it can only be created once initMainFrame has run.
	 */
	private CControl dockController;

	/**
	 * Area registered under the id "work"; getMainDockStation looks the station up by that same
	 * id, so the two strings must stay equal.
	 */
	private CWorkingArea workingArea;

	/**
	 * Tab last reported as selected via setSelectedFileTab; the Ctrl+Tab handler starts from it
	 * and does nothing while it is null.
	 */
	private FileTab selectedFileTab;

	/**
	 * Pristine copies of built-in perspectives by name, in insertion order;
	 * resetCurrentPerspective restores a layout from here, so user-saved perspectives that are not
	 * in this map cannot be reset.
	 */
	private Map<String, CPerspective> perspectives = new LinkedHashMap<String, CPerspective>();

	/**
	 * Docked views keyed by getUniqueId; addView puts entries on the event thread while removeView
	 * removes them on the caller's thread.
	 */
	private Map<String, AppView> views = new ConcurrentHashMap<String, AppView>();

	private ComponentManager componentManager;

	private JToolBar toolBar;

	private StatusBar statusBar;

	/**
	 * Order matters: the CControl is built on mainFrame, and the components created in
	 * initComponents receive this object after the controller and working area already exist.
	 */
	public FrameView() {
		initMainFrame();
		initDockingController();
		initComponents();
	}

	private void initMainFrame() {
		mainFrame = new JFrame();
		mainFrame.setName("mainFrame");
		mainFrame.setTitle(ResourceMap.getString("App.title"));
		mainFrame.setIconImage(ResourceMap.getImageIcon("App.icon").getImage());
		// The close button does nothing by itself; closing is left to listeners added through
		// addWindowListener and to close().
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		setFrameSize();

		setMenuBar(new JMenuBar());
		setToolBar(new MainToolBar());
		setStatusBar(createStatusBar());
	}

	/**
	 * Leaves a margin split evenly on both sides, e.g. a 1920x1080 screen gives bounds (80, 60,
	 * 1760, 960).
	 */
	private void setFrameSize() {
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

		int xGap = 160;
		int yGap = 120;
		mainFrame.setBounds(xGap / 2, yGap / 2, size.width - xGap,
				size.height - yGap);
	}

	@SuppressWarnings("unchecked")
	private void initDockingController() {
		dockController = new CControl(mainFrame);

		// Eclipse theme; the next property keeps tab icons drawn on tabs that are not selected.
		dockController.setTheme("eclipse");
		dockController.putProperty(EclipseTheme.PAINT_ICONS_WHEN_DESELECTED,
				true);

		// Connector that receives the controller; it is installed before any dockable is added.
		dockController.putProperty(EclipseTheme.THEME_CONNECTOR,
				new EclipseThemeConnector(dockController));

		// Every FLAT_BUTTON action shown in a dockable title is rendered as a TabCloseButton; all
		// six borders are set to null so the button draws no frame in any state, and setModel ties
		// the handler to the button's model so handler state drives the button.
		dockController
				.getController()
				.getActionViewConverter()
				.putClient(
						TabCloseAction.FLAT_BUTTON,
						ViewTarget.TITLE,
						new ViewGenerator<ButtonDockAction, BasicTitleViewItem<JComponent>>() {
							@Override
							public BasicTitleViewItem<JComponent> create(
									ActionViewConverter converter,
									ButtonDockAction action,
									Dockable dockable) {
								BasicButtonHandler handler = new BasicButtonHandler(
										action, dockable);
								TabCloseButton button = new TabCloseButton(
										handler, handler);

								button.setNormalBorder(null);
								button.setNormalSelectedBorder(null);
								button.setMouseOverBorder(null);
								button.setMouseOverSelectedBorder(null);
								button.setMousePressedBorder(null);
								button.setMousePressedSelectedBorder(null);

								handler.setModel(button.getModel());
								return handler;
							}
						});

		// Every dockable's close action is a TabCloseAction instead of the library default.
		dockController.putProperty(CControl.CLOSE_ACTION_FACTORY,
				new CloseActionFactory() {
					@Override
					public CAction create(CControl control, CDockable element) {
						return new TabCloseAction(control);
					}
				});

		// Ctrl+Shift+Tab / Ctrl+Tab switch to the previous / next file tab
		final KeyStroke prevKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
				InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK);
		final KeyStroke nextKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
				KeyEvent.CTRL_DOWN_MASK);

		// A global listener sees key events from every dockable, so the tab switch works wherever
		// focus is inside the docking area.
		dockController.addGlobalKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				processKeyEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				processKeyEvent(e);
			}

			@Override
			public void keyTyped(KeyEvent e) {
				processKeyEvent(e);
			}

			// All three event kinds route here; an event already consumed elsewhere is left alone.
			private void processKeyEvent(KeyEvent e) {
				if (e.isConsumed())
					return;

				// Ctrl+Shift+Tab does not equal nextKey because its modifiers differ, so
				// getFileTab receives false for the previous tab and true for the next one. The
				// event is consumed even when no tab is selected, so later handlers skip it.
				if (KeyStroke.getKeyStrokeForEvent(e).equals(prevKey)
						|| KeyStroke.getKeyStrokeForEvent(e).equals(nextKey)) {
					FileTab selectedTab = getSelectedFileTab();
					if (selectedTab != null) {
						FileTab nextTab = selectedTab.getFileTab(KeyStroke
								.getKeyStrokeForEvent(e).equals(nextKey));
						if (nextTab != null)
							nextTab.toFront();
					}
					e.consume();
				}
			}
		});

		// Created before the layout file is read, so saved layouts that reference the working area
		// find it.
		workingArea = dockController.createWorkingArea("work");
		// The content area fills the frame's centre; the tool bar and status bar occupy north and
		// south.
		mainFrame.add(dockController.getContentArea());

		loadDockSettings();
	}

	/**
	 * Nothing is read on a first run when the file does not exist; an I/O error is printed and
	 * startup continues with the default layout.
	 */
	private void loadDockSettings() {
		try {
			File localFile = new File(ASAF.PERSPECTIVES_FILE);
			if (localFile.exists())
				dockController.readXML(localFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clicking the P2P message label stops its blinking and fires the "openMessage" view event
	 * with no payload; consuming the click keeps it from going further.
	 */
	private StatusBar createStatusBar() {
		final StatusBar statusBar = new StatusBar(ASAF.getTaskMonitor());
		statusBar.getP2PMessageLabel().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				statusBar.stopBlinkMessage();
				ASAF.fireViewEvent("openMessage", null);
				e.consume();
			}
		});

		return statusBar;
	}

	/**
	 * ShowViewMenu must be registered before the views, because each view is then looked up by the
	 * "showView" key, cast and listed in that menu. A missing key or a different menu type would
	 * fail here.
	 */
	private void initComponents() {
		componentManager = new ComponentManager(this);

		componentManager.addAction(new NewFileAction(this));
		componentManager.addAction(new OpenFileAction());
		componentManager.addAction(new SaveAction(this));
		componentManager.addAction(new SaveAsAction(this));
		componentManager.addAction(new SaveAllAction(this));
		componentManager.addAction(new ReloadAction(this));
		componentManager.addAction(new PrintAction(this));
		componentManager.addAction(new ExitAction(this));

		componentManager.addAction(new CutAction(this));
		componentManager.addAction(new CopyAction(this));
		componentManager.addAction(new PasteAction(this));
		componentManager.addAction(new DeleteAction(this));
		componentManager.addAction(new UndoAction(this));
		componentManager.addAction(new RedoAction(this));

		componentManager.addAction(new ProxyAction());
		componentManager.addAction(new WebServicePortAction());

		componentManager.addAction(new ResetPerspectiveAction(this));
		componentManager.addAction(new SaveAsPerspectiveAction(this));

		componentManager.addAction(new AboutAction());

		componentManager.addMenu(new LanguageMenu());
		componentManager.addMenu(new LookAndFeelMenu(this));
		componentManager.addMenu(new RecentFileMenu(this));
		componentManager.addMenu(new ShowViewMenu(this));
		componentManager.addMenu(new OpenPerspectiveMenu(this));
		componentManager.addMenu(new DeletePerspectiveMenu(this));

		NavigatorView navigatorView = new NavigatorView(this);
		componentManager.addView(navigatorView);
		((ShowViewMenu) componentManager.getMenu("showView"))
				.addView(navigatorView);

		FileSystemView fileSystemView = new FileSystemView(this);
		componentManager.addView(fileSystemView);
		((ShowViewMenu) componentManager.getMenu("showView"))
				.addView(fileSystemView);

		ConsoleView consoleView = new ConsoleView();
		componentManager.addView(consoleView);
		((ShowViewMenu) componentManager.getMenu("showView"))
				.addView(consoleView);
	}

	/**
	 * save() stores the current arrangement into the controller's current perspective before
	 * writeXML writes all perspectives to the file loadDockSettings reads at startup; I/O errors
	 * are only printed.
	 */
	public void saveDockSettings() {
		try {
			dockController.save();
			dockController.writeXML(new File(ASAF.PERSPECTIVES_FILE));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public JFrame getFrame() {
		return mainFrame;
	}

	/**
	 * Example: "/tmp/a.txt" gives "/tmp/a.txt - " followed by the application title.
	 */
	public void setFrameTitle(String filePath, File file) {
		// A null path leaves only the application title. The client property gives the macOS look
		// and feel the document file for the window.
		mainFrame
				.setTitle((filePath == null ? "" : filePath + " - ") + ASAF.getTitle());
		mainFrame.getRootPane().putClientProperty("Window.documentFile", file);
	}

	public ComponentManager getComponentManager() {
		return componentManager;
	}

	public CControl getDockController() {
		return dockController;
	}

	public CWorkingArea getWorkingArea() {
		return workingArea;
	}

	/**
	 * Name of the layout the controller last loaded; loadPerspective treats null as nothing loaded
	 * yet.
	 */
	public String getCurrentPerspective() {
		return dockController.intern().getCurrentSetting();
	}

	/**
	 * Stores the current layout under the name, then rebuilds both perspective menus so the new
	 * name appears in them.
	 */
	public void saveCurrentPerspective(String name) {
		dockController.save(name);

		componentManager.getMenu("openPerspective")
				.initMenu();
		componentManager.getMenu("deletePerspective")
				.initMenu();
	}

	/**
	 * Reapplies the current layout, e.g. after a view is added; it does nothing before the first
	 * perspective is loaded.
	 */
	public void refreshCurrentPerspective() {
		if (getCurrentPerspective() != null)
			loadPerspective();
	}

	/**
	 * Overwrites the controller's stored perspective with the built-in copy and reloads it; it
	 * does nothing when the current perspective is not built in.
	 */
	public void resetCurrentPerspective() {
		String current = getCurrentPerspective();
		CPerspective perspective = perspectives.get(current);
		if (perspective != null) {
			dockController.getPerspectives().setPerspective(current, perspective);
			loadPerspective(current);
		}
	}

	public void loadPerspective() {
		String current = getCurrentPerspective();
		if (current == null) {
			// On the first load the "Dranovex" perspective is used when the system property is set
			// and that perspective is known. Otherwise "Default" is used.
			if (Boolean.getBoolean("asaf.dranovex")) {
				current = "Dranovex";
				if (dockController.getPerspectives().getPerspective(current) == null)
					current = "Default";
			} else {
				current = "Default";
			}
			// Only on this first load is the open-perspective menu rebuilt after the layout is
			// applied.
			loadPerspective(current);
			componentManager.getMenu("openPerspective")
					.initMenu();
		} else {
			loadPerspective(current);
		}
	}

	/**
	 * Loads the named layout, then reapplies the look and feel from the "Theme" setting,
	 * defaulting to the system look and feel. If that fails the cross-platform one is tried, and
	 * if that also fails the current one stays. updateComponentTreeUI makes components that
	 * already exist pick up the change.
	 */
	public void loadPerspective(String name) {
		dockController.load(name);

		try {
			UIManager.setLookAndFeel(ASAF.getSetting("Theme",
					UIManager.getSystemLookAndFeelClassName()));
		} catch (Exception e) {
			try {
				UIManager.setLookAndFeel(UIManager
						.getCrossPlatformLookAndFeelClassName());
			} catch (Exception ignored) {
			}
		}
		// On macOS only, file chooser labels are replaced with strings from the resource map; this
		// runs on every load, so a language change takes effect on the next perspective load.
		if (SystemInfo.isMacOS()) {
			UIManager.put("FileChooser.fileNameHeaderText",
					ResourceMap.getString("FileChooser.fileNameHeaderText"));
			UIManager.put("FileChooser.fileSizeHeaderText",
					ResourceMap.getString("FileChooser.fileSizeHeaderText"));
			UIManager.put("FileChooser.fileDateHeaderText",
					ResourceMap.getString("FileChooser.fileDateHeaderText"));
			UIManager.put("FileChooser.upFolderToolTipText",
					ResourceMap.getString("FileChooser.upFolderToolTipText"));
			UIManager.put("FileChooser.refreshActionLabelText",
					ResourceMap.getString("FileChooser.refreshActionLabelText"));
			UIManager
					.put("FileChooser.newFolderActionLabelText",
							ResourceMap.getString("FileChooser.newFolderActionLabelText"));
			UIManager.put("FileChooser.viewMenuLabelText",
					ResourceMap.getString("FileChooser.viewMenuLabelText"));
			UIManager
					.put("FileChooser.listViewActionLabelText",
							ResourceMap.getString("FileChooser.listViewActionLabelText"));
			UIManager
					.put("FileChooser.detailsViewActionLabelText",
							ResourceMap.getString("FileChooser.detailsViewActionLabelText"));

		}
		SwingUtilities.updateComponentTreeUI(mainFrame);
	}

	/**
	 * Registers the copy used by resets; both perspective menus are rebuilt so the name appears.
	 */
	public void addBuiltinPerspective(String name, CPerspective perspective) {
		perspectives.put(name, perspective);
		componentManager.getMenu("openPerspective")
				.initMenu();
		componentManager.getMenu("deletePerspective")
				.initMenu();
	}

	/**
	 * Deletes the perspective from the controller and the built-in map; if no perspective is
	 * current afterwards, "Default" is loaded so the window is not left without a layout.
	 */
	public void removeBuiltinPerspective(String name) {
		dockController.delete(name);
		perspectives.remove(name);
		componentManager.getMenu("openPerspective")
				.initMenu();
		componentManager.getMenu("deletePerspective")
				.initMenu();
		if (getCurrentPerspective() == null)
			loadPerspective("Default");
	}

	public CPerspective getBuiltinPerspective(String name) {
		return perspectives.get(name);
	}

	/**
	 * The dockable is added on the event thread: directly when already there, otherwise queued
	 * with invokeLater, so the method may return before the view is docked. Outside startup the
	 * current perspective is reloaded so the saved layout places the new view.
	 */
	public void addView(final AppView view) {
		Runnable doAddView = new Runnable() {
			@Override
			public void run() {
				dockController.addDockable(view);
				views.put(view.getUniqueId(), view);

				if (!ASAF.isStarting())
					refreshCurrentPerspective();
			}
		};

		if (SwingUtilities.isEventDispatchThread())
			doAddView.run();
		else
			SwingUtilities.invokeLater(doAddView);
	}

	/**
	 * Runs on the caller's thread, unlike addView.
	 */
	public void removeView(AppView view) {
		dockController.removeDockable(view);
		views.remove(view.getUniqueId());
	}

	/**
	 * Returns the "work" station, or the StackDockStation that is its first child when the tabs
	 * are stacked there, so callers iterate the file tabs directly. Only the first child is
	 * examined.
	 */
	public DockStation getMainDockStation() {
		DockStation station = dockController.getStation("work").getStation();
		if (station.getDockableCount() > 0) {
			Dockable firstDockable = station.getDockable(0);
			if (firstDockable instanceof StackDockStation) {
				station = (StackDockStation) firstDockable;
			}
		}
		return station;
	}

	/**
	 * Linear search comparing files with File.equals. Every CommonDockable on the station is cast
	 * to FileTab, so a non-FileTab dockable there would throw ClassCastException. Returns null
	 * when no tab matches.
	 */
	public FileTab getFileTab(File file) {
		DockStation mainStation = getMainDockStation();
		for (int i = 0; i < mainStation.getDockableCount(); i++) {
			Dockable dockable = mainStation.getDockable(i);
			if (dockable instanceof CommonDockable) {
				FileTab fileTab = (FileTab) ((CommonDockable) dockable)
						.getDockable();
				if (fileTab.getFile().equals(file))
					return fileTab;
			}
		}
		return null;
	}

	/**
	 * Collects the tabs whose isModified is true; the set is empty when none are, and its
	 * iteration order is unspecified.
	 */
	public Set<FileTab> getModifiedTabs() {
		Set<FileTab> tabs = new HashSet<FileTab>();
		DockStation mainStation = getMainDockStation();
		for (int i = 0; i < mainStation.getDockableCount(); i++) {
			Dockable dockable = mainStation.getDockable(i);
			if (dockable instanceof CommonDockable) {
				FileTab fileTab = (FileTab) ((CommonDockable) dockable)
						.getDockable();
				if (fileTab.isModified())
					tabs.add(fileTab);
			}
		}
		return tabs;
	}

	public boolean hasModifiedTabs() {
		return !getModifiedTabs().isEmpty();
	}

	/**
	 * Calls closeTab on each modified tab and ignores its result; unmodified tabs are not touched.
	 */
	public void closeAllFileTabs() {
		for (FileTab tab : getModifiedTabs()) {
			tab.closeTab();
		}
	}

	/**
	 * Stops at the first tab whose closeTab returns false and reports false. Tabs closed before it
	 * stay closed, and because the set is a HashSet, which tabs those are is not fixed.
	 */
	public boolean canExit() {
		boolean canExit = true;
		for (FileTab tab : getModifiedTabs()) {
			if (!tab.closeTab()) {
				canExit = false;
				break;
			}
		}
		return canExit;
	}

	/**
	 * The working area shows the tab first, then toFront selects it.
	 */
	public void showFileTab(FileTab fileTab) {
		workingArea.show(fileTab);
		fileTab.toFront();
	}

	public FileTab getSelectedFileTab() {
		return selectedFileTab;
	}

	/**
	 * Set from outside; the Ctrl+Tab handler reads it.
	 */
	public void setSelectedFileTab(FileTab selectedFileTab) {
		this.selectedFileTab = selectedFileTab;
	}

	public JMenuBar getMenuBar() {
		return mainFrame.getJMenuBar();
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	private JRootPane getRootPane() {
		return mainFrame.getRootPane();
	}

	/**
	 * The tool bar goes in the content pane's north region.
	 */
	public void setToolBar(JToolBar tb) {
		toolBar = tb;
		getRootPane().getContentPane().add(tb, BorderLayout.NORTH);
	}

	public void setMenuBar(JMenuBar menuBar) {
		getRootPane().setJMenuBar(menuBar);
	}

	/**
	 * The status bar goes in the content pane's south region.
	 */
	public void setStatusBar(StatusBar sb) {
		statusBar = sb;
		getRootPane().getContentPane().add(sb, BorderLayout.SOUTH);
	}

	public void addWindowListener(WindowListener listener) {
		mainFrame.addWindowListener(listener);
	}

	/**
	 * The perspective is loaded first so the layout exists before any tab is shown.
	 */
	public void show() {
		loadPerspective();

		FileTab lastFileTab = null;
		String lastOpenFile = ASAF.getLastOpenFile();
		File file = new File(lastOpenFile);

		// The license is shown when the last file no longer exists or is itself the license. The
		// bundled copy is written to the cache directory, opened read-only unless already open,
		// and the file is deleted after the tab is built. If the resource is missing and no copy
		// exists, no tab is opened.
		if (!file.exists() || lastOpenFile.endsWith("LICENSE")) {
			// Show the bundled license as a read-only tab
			File licenseFile = new File(ASAF.CACHE_DIR + File.separator
					+ "LICENSE");
			InputStream ins = FrameView.class.getClassLoader()
					.getResourceAsStream("META-INF/LICENSE");
			if (ins != null)
				Utils.saveToFile(ins, licenseFile);
			lastFileTab = ASAF.getFileTab(licenseFile);
			if (lastFileTab == null && licenseFile.exists()) {
				lastFileTab = new FileTab(licenseFile, null, false);
				lastFileTab.getTextEditorPane().setEditable(false);
				lastFileTab.getTextEditorPane().setReadOnly(true);
			}
			licenseFile.delete();
		} else {
			// An already open tab for the file is reused; otherwise a new one is created.
			lastFileTab = ASAF.getFileTab(file);
			if (lastFileTab == null) {
				lastFileTab = Utils.createFileTab(file);
			}
		}

		// A tab with no control has not been docked yet, so only such a tab is shown; lastFileTab
		// may be null, and it is still passed on as the selection.
		if (lastFileTab != null && lastFileTab.getControl() == null) {
			ASAF.showFileTab(lastFileTab);
		}
		ASAF.setSelectedFileTab(lastFileTab);

		// The frame is made visible on the event thread; invokeAndWait makes an off-thread caller
		// wait until this is done.
		Runnable doShow = new Runnable() {
			@Override
			public void run() {
				mainFrame.setVisible(true);
				mainFrame.toFront();
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			doShow.run();
		else
			try {
				SwingUtilities.invokeAndWait(doShow);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Modified tabs are closed before the layout is written, so their tabs are gone when the
	 * arrangement is saved. Hiding is queued when called off the event thread, and the frame is
	 * disposed only when the system property asaf.standalone is true.
	 */
	public void close() {
		closeAllFileTabs();
		saveDockSettings();
		Runnable doHide = new Runnable() {
			@Override
			public void run() {
				mainFrame.setVisible(false);
				if (Boolean.getBoolean("asaf.standalone"))
					mainFrame.dispose();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			doHide.run();
		} else {
			SwingUtilities.invokeLater(doHide);
		}
	}
}

package mc;

import com.symbian.epoc.awt.CBAEvent;
import com.symbian.epoc.awt.CBAListener;
import com.symbian.epoc.awt.CKONToolkit;
import com.symbian.epoc.awt.EikCommandButtonGroup;
import com.symbian.epoc.awt.EikStatusPane;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The frame containing ViewWidgets. The main view, ticker and commands
 * specified by the application are added.
 * 
 */
public class ViewContainer extends Frame
		implements ActionListener, WindowListener {
	/**
	 * Border layout that additionally places a ticker component at the top
	 * of the container.
	 * 
	 */
	private static class TickerBorderLayout extends BorderLayout {
		/**
		 * Compared by reference in addLayoutComponent, so callers must pass this constant itself,
		 * not an equal string built elsewhere.
		 */
		public static final String TICKER = "Ticker";

		private Component ticker;

		public void addLayoutComponent(Component comp, Object constraints) {
			// Any other constraint goes to BorderLayout; the ticker is kept out of the border
			// regions so it does not displace the view.
			if (constraints != TICKER) {
				super.addLayoutComponent(comp, constraints);
			} else {
				ticker = comp;
			}
		}

		public void removeLayoutComponent(Component comp) {
			// A component that is not the ticker is handed back to BorderLayout to drop from its
			// regions.
			if (comp != ticker) {
				super.removeLayoutComponent(comp);
			} else {
				ticker = null;
			}
		}

		public void layoutContainer(Container target) {
			synchronized (target.getTreeLock()) {
				if (ticker != null) {
					Insets insets = target.getInsets();
					// The frame insets just read are discarded, so the ticker is placed from the
					// frame's origin, 50 pixels in from the left.
					insets = new Insets(0, 0, 0, 0);
					Dimension d = ticker.getPreferredSize();
					ticker.setBounds(insets.left + 50, insets.top, d.width,
							d.height);
				}

				// Runs after the ticker is placed; BorderLayout does not know the ticker, so the
				// view may overlap it.
				super.layoutContainer(target);
			}
		}
	}

	/**
	 * A CBAListener that holds references to all containers. The command of
	 * the currently shown container is run.
	 * 
	 */
	private static class CBACallback implements CBAListener {
		/** Reference to all containers */
		private Vector containers;

		/** Create a new callback object */
		private CBACallback() {
			containers = new Vector();

			// Stores into the outer static field, so one button group is shared by every
			// container; it is created only while that field is null.
			cba = new EikCommandButtonGroup();

			// The button group is put into a separate frame of its own, which is shown before any
			// container is.
			Frame f = new Frame();
			f.add((EikCommandButtonGroup) cba);
			f.show();

			((EikCommandButtonGroup) cba).addCBAListener(this);
		}

		void add(ViewContainer container) {
			containers.addElement(container);
		}

		void remove(ViewContainer container) {
			containers.removeElement(container);
		}

		/**
		 * Every container receives CBA events, so only the one currently shown acts on them.
		 */
		public final void cbaActionPerformed(CBAEvent event) {
			int n = containers.size();
			for (int i = 0; i < n; i++) {
				ViewContainer current = (ViewContainer) containers
						.elementAt(i);

				if (current == Api.getShownView()) {
					int commandIndex;

					// Event ids 1 to 4 pick slots 0 to 3; any other id is ignored.
					switch (event.getID()) {
					case 1:
						commandIndex = 0;
						break;
					case 2:
						commandIndex = 1;
						break;
					case 3:
						commandIndex = 2;
						break;
					case 4:
						commandIndex = 3;
						break;
					default:
						return;
					}

					// Slots left empty by fillCBA hold null and run nothing.
					if (current.cbaCommands[commandIndex] != null) {
						current.listener
								.commandAction(current.cbaCommands[commandIndex]);
					}
				}
			}
		}
	}

	private Component ticker = null;

	/**
	 * Actions bound to the CBA buttons: three regular commands and one
	 * special command in the last slot.
	 */
	private String cbaCommands[];
	/** Labels shown on the CBA buttons */
	private String cbaLabels[];
	/** EikCommandButtonGroup indices for cbaLabels. */
	private int cbaIndices[];

	/** CBA, not initialized if !Api.EPOC */
	private static Object cba = null;

	/**
	 * Commands and their actions added to the CBA, stored alternately.
	 */
	private Vector cbaCommandPairs;

	/** The view was set by the application */
	private Component view;
	/**
	 * Non-epoc implements commands as a row of buttons. This variable holds the
	 * panel for them.
	 */
	private Panel buttonPanel;

	/** Creates its menubar in the constructor and adds the menu items later */
	private MenuBar menuBar;
	/** Holds the commands not of type 1; shown only when not empty. */
	private Menu mainMenu = new Menu("Main");
	/** Holds the commands of type 1; shown only when not empty. */
	private Menu goMenu = new Menu("Command");
	private Hashtable nameToButton = new Hashtable();
	private Hashtable nameToMenuItem = new Hashtable();

	/**
	 * Use the button or menu item to find the action specified when adding
	 * the command.
	 * 
	 */
	private Hashtable objectToAction = new Hashtable();

	private CommandListener listener;
	/**
	 * Commands added to the container.
	 */
	private Vector commands = new Vector();

	/**
	 * Create a new ViewContainer
	 */
	public ViewContainer() {
		// Four slots, one per CBA button; the last is kept for the special command.
		cbaCommands = new String[4];
		cbaLabels = new String[] { "", "", "", "" };
		// Button group index for each slot, so slot 0 is button 1.
		cbaIndices = new int[] { 1, 2, 3, 4 };

		this.setLayout(new TickerBorderLayout());

		// Tab and Shift+Tab reach the pages' own key listeners instead of moving the focus.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);

		if (Api.EPOC) {
			if (cba == null) {
				// The callback is static as well and is built together with cba, so later
				// containers reuse it.
				callback = new CBACallback();
			}
			cbaCommandPairs = new Vector();
			new EikStatusPane();
			EikStatusPane.setStatusPaneStyle(0);
			// On EPOC the frame takes the available screen area instead of a fixed size.
			this.setBounds(CKONToolkit.getAvailableScreenRect());
			validate();
			((CBACallback) callback).add(this);
		} else {
			buttonPanel = new Panel(new FlowLayout());
			this.add(buttonPanel, BorderLayout.SOUTH);
		}

		menuBar = new MenuBar();
		setMenuBar(menuBar);

		// Screens larger than 200 by 300 get a 400 by 300 window; the offset is centred as if for
		// 640 by 480, so on a 1024 by 768 screen it lands at 192, 144.
		if (getToolkit().getScreenSize().height > 300
				&& getToolkit().getScreenSize().width > 200) {
			setLocation((getToolkit().getScreenSize().width - 640) / 2,
					(getToolkit().getScreenSize().height - 480) / 2);
			setSize(400, 300);
		} else {
			if (Api.EPOC) {
				this.setBounds(CKONToolkit.getAvailableScreenRect());
				validate();
			} else {
				setSize(getToolkit().getScreenSize());
			}
		}

		if (Api.EPOC) {
			setFont(new Font("Systemfont10bold", Font.PLAIN, 10));
		} else {
			// default font is fine
			setFont(new Font("", Font.PLAIN, 10));
		}

		addWindowListener(this);
	}

	public void show() {
		if (Api.EPOC) {
			super.show();
			// The shared buttons are relabelled with this container's commands each time it is
			// shown, since another container may have set them before.
			setCBAButtons();

			setBounds(CKONToolkit.getAvailableScreenRect());
			validate();
		} else {
			super.show();
		}
	}

	public void dispose() {
		// Drops this container from the shared callback so a disposed frame no longer receives CBA
		// events.
		if (Api.EPOC) {
			((CBACallback) callback).remove(this);
		}

		super.dispose();
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public Object getView() {
		return view;
	}

	/**
	 * Sets the view to display in the center of the container. Only one view is
	 * supported.
	 * 
	 */
	public void addView(Component view) {
		// A second call replaces the earlier view.
		if (this.view != null) {
			this.remove(this.view);
		}

		this.view = view;
		add(view, BorderLayout.CENTER);
	}

	public void addTicker(String text) {
		if (ticker != null) {
			remove(ticker);
		}

		// A null text only removes the current ticker.
		if (text == null) {
			return;
		}

		this.ticker = new Label(text);
		this.add(ticker, TickerBorderLayout.TICKER);
	}

	/**
	 * Add a cba softkey or a regular command
	 * 
	 */
	public void addCommand(Command command, String action) {

		// Each command is added as a button or CBA entry and also as a menu item.
		commands.addElement(command);

		if (Api.EPOC) {
			addCBA(command, action);
		} else {
			addButton(command, action);
		}

		addMenuItem(command, action);
	}

	private void addButton(Command command, String action) {
		Button button = new Button(command.label);
		button.addActionListener(this);
		objectToAction.put(button, action);
		// Keyed by label, so two commands with the same label share one entry and removing either
		// drops the latter one.
		nameToButton.put(command.label, button);
		buttonPanel.add(button);
	}

	/**
	 * Add the command to the CBA. The first three regular commands go to the
	 * first three CBA buttons, the first special command to the last one, and
	 * the rest are available only from the menus.
	 * 
	 */
	private void addCBA(Command command, String action) {

		// Command and action are stored as neighbours: the command at an even index, its action at
		// the next odd one.
		cbaCommandPairs.addElement(command);
		cbaCommandPairs.addElement(action);

		updateCBA();
	}

	/**
	 * Delete one command.
	 * 
	 */
	public void removeCommand(Command command) {
		commands.removeElement(command);

		if (Api.EPOC) {
			removeCBA(command);
		} else {
			removeButton(command);
		}

		removeMenuItem(command);
	}

    private void removeCBA(final Command command) {

        // Only the first pair holding this command by reference is removed.
        int n = cbaCommandPairs.size() / 2;
        for (int i = 0; i < n; i++) {
            if (cbaCommandPairs.elementAt(i * 2) == command) {
                // The action at the odd index is removed first, so the command's index does not
                // shift before its own removal.
                cbaCommandPairs.removeElementAt(i * 2 + 1);
                cbaCommandPairs.removeElementAt(i * 2);
                updateCBA();
                return;
            }
        }
    }

	private void removeButton(Command command) {
		Button button = (Button) nameToButton.get(command.label);

		buttonPanel.remove(button);
		nameToButton.remove(command.label);
		objectToAction.remove(button);
	}

	private void addMenuItem(Command command, String action) {
		MenuItem item = new MenuItem(command.label);
		item.addActionListener(this);
		objectToAction.put(item, action);
		nameToMenuItem.put(command.label, item);

		// Type 1 commands go to the "Command" menu, all others to "Main".
		if (command.type == 1) {
			goMenu.add(item);
		} else {
			mainMenu.add(item);
		}

		updateMenuBar();
	}

	private void removeMenuItem(Command command) {
		MenuItem item = (MenuItem) nameToMenuItem.get(command.label);

		if (command.type == 1) {
			goMenu.remove(item);
		} else {
			mainMenu.remove(item);
		}

		nameToMenuItem.remove(command.label);
		objectToAction.remove(item);

		updateMenuBar();
	}

	/**
	 * Add or remove the navigation menus if needed.
	 * 
	 */
	private void updateMenuBar() {
		int count = 0;
		Menu[] menus = new Menu[] {
				this.goMenu, this.mainMenu
		};

		for (int i = 0, n = menus.length; i < n; i++) {
			if (menus[i].getItemCount() != 0) {
				count++;
			}
		}

		// The bar is rebuilt only when the number of non-empty menus changes; items added to a
		// menu already on the bar show without a rebuild.
		if (count == menuBar.getMenuCount()) {
			return;
		}

		for (int i = 0, n = menuBar.getMenuCount(); i < n; i++) {
			// Menus are removed from the last index down, so the remaining indices stay valid.
			menuBar.remove(n - i - 1);
		}

		// Rebuilt in a fixed order, goMenu before mainMenu.
		for (int i = 0, n = menus.length; i < n; i++) {
			if (menus[i].getItemCount() != 0) {
				menuBar.add(menus[i]);
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		listener.commandAction((String) objectToAction.get(event.getSource()));
	}

	/**
	 * All slots are cleared first so a removed command leaves no stale label or action. The shared
	 * buttons are relabelled only while this container is shown; show() labels them otherwise.
	 */
	private void updateCBA() {
		for (int i = 0, n = cbaLabels.length; i < n; i++) {
			cbaLabels[i] = "";
			cbaCommands[i] = null;
		}

		fillCBA();
		if (Api.getShownView() == this)
			setCBAButtons();
	}

	/**
	 * Look at the command list and fill the soft keys.
	 * 
	 */
	private void fillCBA() {
		int normalCount = 0;

		for (int i = 0, n = cbaCommandPairs.size() / 2; i < n; i++) {
			Command c = (Command) cbaCommandPairs.elementAt(i * 2);
			String action = (String) cbaCommandPairs.elementAt(i * 2 + 1);

			// The first command of type 2, 3 or 7 takes the last slot; any later one is treated as
			// a regular command.
			if ( (cbaCommands[3] == null)
					&& ( (c.type == 2) || (c.type == 7) || 
							(c.type == 3)))
			{
				cbaCommands[3] = action;
				cbaLabels[3] = c.label;
			} else if (normalCount < 3) {
				cbaCommands[normalCount] = action;
				cbaLabels[normalCount] = c.label;
				normalCount++;
			}
		}
	}

	private void setCBAButtons() {
		for (int i = 0, n = cbaLabels.length; i < n; i++) {
			((EikCommandButtonGroup) cba).setText(cbaIndices[i], cbaLabels[i]);
		}
	}

	static private Object callback;

	public void windowClosing(WindowEvent we) {
		Api.exit();
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	private static final boolean debug = false;
}

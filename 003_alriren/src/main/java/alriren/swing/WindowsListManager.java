/*
 * Keeps a window menu and layout tools in step with the internal frames of one desktop pane. The
 * constructor records where in the menu the per-frame entries start. init must be called before
 * frames are added, so that a container listener can register each new frame: its checkbox entry,
 * its title and icon updates, and its place in an activation-ordered list. Shown frames get menu
 * entries up to a limit; after that, a single item opens a selection dialog, and hiding or closing
 * a frame takes its entry out and refills the menu. doArrange asks for one of four layouts in a
 * modal dialog and lays out the frames of that ordered list across the desktop.
 */
package alriren.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/** 
 * Windows Menu Manager
*/ 

public final class WindowsListManager {
	protected static final boolean maxMenuItem=true;
	/**
	 * Number of frame entries shown directly in the menu; later entries are still tracked in
	 * menuEntries but are reached only through the overflow dialog.
	 */
	protected static final int maxMenuEntries=10;
	protected static final int X_OFFSET=20;
	protected static final int Y_OFFSET=20;
	/**
	 * Layout codes: arrangeWindowsDialog returns one of these four (or -1 on cancel), and arrange
	 * and the stored arrangement use the same values.
	 */
	protected static final int SUBDEVIDED=0;
	protected static final int HORIZONTAL=1;
	protected static final int VERTICAL=2;
	protected static final int OVERLAPED=3;
	
	/**
	 * Every frame registered by the container listener, from when it is first added until
	 * internalFrameClosed; compared with recent to tell whether some frames are iconified or
	 * hidden.
	 */
	protected Set<Component> windows=new HashSet<Component>(23);
	/**
	 * Shown, non-iconified frames in activation order, with the most recently activated last;
	 * arrange places frames in this order.
	 */
	protected ArrayList<JInternalFrame> recent = new ArrayList<JInternalFrame>();
	/**
	 * True while the overflow item is the last component of the menu.
	 */
	protected boolean moreWindows=false;
	/**
	 * Entries of all listed frames in the order they were listed, including those past the limit
	 * that are not in the menu; its size decides between direct insertion and the overflow item.
	 */
	protected LinkedList<JCheckBoxMenuItem> menuEntries=new LinkedList<JCheckBoxMenuItem>();
	protected JDesktopPane desktop;
	protected JMenu menu;
	/**
	 * Menu index where entries are inserted: the component count at construction, so entries go
	 * after the menu's existing items.
	 */
	protected int offset;
	/**
	 * Last layout confirmed in the dialog, used to preselect its radio button next time.
	 */
	protected int arrangement=SUBDEVIDED;

	/**
	 * You have to create a <code>JDeskTopPane</code> and a {@link javax.swing.JMenu JMenu} 
	 * before you can use the windows manager. You can pass these two elements to the constructor.
	 * If you have created a <code>WindowsListManager</code> you have to use {@link #init()}
	 * to initialize.
	 * 
	 * @param d the <code>JDeskTopPane</code> 
	 * @param menu a {@link javax.swing.JMenu JMenu}
	 */
	public WindowsListManager(JDesktopPane d, JMenu menu) {
		this.desktop = d;
		this.menu=menu;
		// Read once here, so the menu's fixed items must already be present; entries are always
		// inserted at this index, so the newest entry appears first.
		this.offset=this.menu.getMenuComponentCount();
	}

	/**
	 * Initialize the windows manager. Typically you call this method right after
	 * the constructor.
	 * 
	 * @return the initialized windows manager
	 */
	public WindowsListManager init() {
		desktop.addContainerListener(new ContainerListener() {
			public void componentAdded(ContainerEvent evt) {
				Component c = evt.getChild();
				// The contains check stops a frame that is removed from the desktop and added
				// again (as iconifying and deiconifying can do) from getting a second entry and a
				// second set of listeners.
				if (c instanceof JInternalFrame && !windows.contains(c)) {
					windows.add(c);
					final JInternalFrame iframe = (JInternalFrame) c;
					final JCheckBoxMenuItem listEntry = new JCheckBoxMenuItem();
					final String name = iframe.getTitle();
					final Icon icon = iframe.getFrameIcon();
					listEntry.setAction(new AbstractAction(name, icon) {
						private static final long serialVersionUID = 1L;
						public void actionPerformed(ActionEvent evt) {
							// Restores an iconified frame, selects it and shows it; a veto from
							// setIcon or setSelected skips the remaining steps, but toFront below
							// still runs.
							try {
								iframe.setIcon(false);
								iframe.setSelected(true);
								iframe.setVisible(true);
								listEntry.setState(true);
							} catch (PropertyVetoException e) {
							}
							iframe.toFront();
						}
					});
					final PropertyChangeListener propListener = new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							String prop = evt.getPropertyName();
							// A null property name means any property may have changed, so both
							// the title and the icon are refreshed; changing the action's values
							// updates the menu item's text and icon.
							if (prop == null
									|| prop.equals(JInternalFrame.TITLE_PROPERTY)) {
								String title = iframe.getTitle();
								listEntry.getAction().putValue(Action.NAME, title);
							}
							if (prop == null
									|| prop.equals(JInternalFrame.FRAME_ICON_PROPERTY)) {
								Icon icon = iframe.getFrameIcon();
								listEntry.getAction().putValue(Action.SMALL_ICON, icon);
							}
						}
					};
					final ComponentListener compListener = new ComponentAdapter() {
						public void componentHidden(ComponentEvent evt) {
							JInternalFrame frame = (JInternalFrame) evt.getComponent();
							// Hiding takes the entry out of the menu and the frame out of the
							// arrangement order; componentShown puts both back.
							removeFromMenu(listEntry);
							recent.remove(frame);
						}
						public void componentShown(ComponentEvent evt) {
							JInternalFrame frame = (JInternalFrame) evt.getComponent();
							if (!recent.contains(frame)) {
								recent.add(frame);
							}
							// Keeps an entry that is already in the menu from being added again.
							if (!menu.isMenuComponent(listEntry)) {
								addToMenu(listEntry);
							}
						}
					};
					iframe.addPropertyChangeListener(propListener);
					iframe.addComponentListener(compListener);
					// Keeps recent in step with the frame's life: opening, activation and
					// deiconifying add it, while iconifying and closing remove it.
					iframe.addInternalFrameListener(new InternalFrameListener() {
						public void internalFrameOpened(InternalFrameEvent evt) {
							JInternalFrame frame = evt.getInternalFrame();
							if (!recent.contains(frame))
								recent.add(frame);
						}
						public void internalFrameClosing(InternalFrameEvent evt) {
						}
						public void internalFrameClosed(InternalFrameEvent evt) {
							JInternalFrame frame = evt.getInternalFrame();
							// Closing drops the frame from every structure and detaches all three
							// listeners, so a closed frame is no longer tracked; adding it to the
							// desktop again registers it anew.
							windows.remove(frame);
							removeFromMenu(listEntry);
							recent.remove(evt.getInternalFrame());
							frame.removeInternalFrameListener(this);
							frame.removeComponentListener(compListener);
							frame.removePropertyChangeListener(propListener);
						}
						public void internalFrameActivated(InternalFrameEvent evt) {
							listEntry.setState(true);
							final JInternalFrame iframe = evt.getInternalFrame();
							// Removing and then adding moves the frame to the end, so recent ends
							// with the most recently activated frame.
							recent.remove(iframe);
							recent.add(iframe);
						}
						public void internalFrameDeactivated(InternalFrameEvent evt) {
							listEntry.setState(false);
						}
						public void internalFrameIconified(InternalFrameEvent evt) {
							recent.remove(evt.getInternalFrame());
						}
						public void internalFrameDeiconified(InternalFrameEvent evt) {
							JInternalFrame frame = evt.getInternalFrame();
							if (!recent.contains(frame)) {
								recent.add(frame);
							}
						}
					});
					// A frame added hidden gets its entry when it is shown (componentShown).
					if (iframe.isVisible()) addToMenu(listEntry);
				}
			}
			// Nothing is done on removal; cleanup happens in internalFrameClosed, so a frame
			// removed without being closed stays in windows.
			public void componentRemoved(ContainerEvent evt) {
			}
		});
		return this;
	}

	/**
	 * Execute the arrangement of windows. Please call {@link #init()} after the
	 * constructor.
	 */
	public void doArrange() {
			// A cancelled dialog returns -1, which matches no case in arrange, so only validate
			// runs.
			int oriantation=arrangeWindowsDialog();
			arrange(recent,oriantation);
			desktop.validate();
	}
	
	protected void arrange(List<JInternalFrame> frames, int oriantation) {
		int width=desktop.getWidth();
		// Reserves a 30-pixel strip at the bottom, kept free for desktop icons, when some tracked
		// frame is not in the list (for example an iconified one).
		int iconSpace= (hasIcon(frames)?30:0);
		int height=desktop.getHeight()-iconSpace;
		switch(oriantation) {
		case SUBDEVIDED:
			subdevided(frames,width,height);
			break;
		case HORIZONTAL:
			horizontal(frames,width,height);
			break;
		case VERTICAL:
			vertical(frames,width,height);
			break;
		case OVERLAPED:
			overlaped(frames,width,height);
			break;
		}
	}
	protected void vertical(List<JInternalFrame> frames, int dw, int dh) {
		if(frames!=null) {
			int count=frames.size();
			if(count > 0) {
				// Equal-width columns across the full height; e.g. width 1000 with 3 frames gives
				// width 333 at x 0, 333 and 666, leaving 1 pixel unused.
				int tmpWidth=dw/count;
				int xpos=0;
				for (JInternalFrame iframe : frames) {
					iframe.setBounds(xpos,0,tmpWidth,dh);
					xpos+=tmpWidth;
				}
			}
		}
	}

	protected void horizontal(List<JInternalFrame> frames, int dw, int dh) {
		if (frames!=null) {
			int count=frames.size();
			if(count > 0) {
				// Equal-height rows across the full width; the integer remainder of dh/count is
				// left empty at the bottom.
				int tmpHeight=dh/count;
				int ypos=0;
				for (JInternalFrame iframe : frames) {
					iframe.setBounds(0,ypos,dw,tmpHeight);
					ypos+=tmpHeight;
				}
			}
		}
	}
	
	protected void overlaped(List<JInternalFrame> frames, int dw, int dh) {
		if(frames!=null && frames.size() > 0) {
			int xpos=0;
			int ypos=0;
			// Each frame is three quarters of the desktop in each dimension; dividing first
			// truncates, so a width of 803 gives 200*3 = 600.
			int width=dw/4*3;
			int height=dh/4*3;
			for (JInternalFrame iframe : frames) {
				iframe.setBounds(xpos,ypos,width,height);
				// The cascade advances 20 pixels only while the next frame would stay inside the
				// desktop; after that, further frames reuse the same position. With an 800 by 600
				// desktop the frames are 600 by 450 and the offsets run 0, 20, ... 140, so the
				// eighth and later frames all sit at 140.
				if(xpos+X_OFFSET < (dw-width) && ypos+Y_OFFSET < (dh-height)) {
					xpos+=X_OFFSET;
					ypos+=Y_OFFSET;
				}
			}
		}
	}
	
	protected void subdevided(final List<JInternalFrame> frames, int dw, int dh) {
		if (frames != null) {
			int framecount = frames.size();
			if (framecount > 0) {
				// Number of columns: floor(sqrt(n - 1)) + 1, so 1 frame gives 1 column, 2 to 4
				// give 2, and 5 to 9 give 3; it never exceeds n, so maxsubs below is at least 1.
				int hs = getHightSplits(framecount);
				// lessSplits is how many leading columns hold one frame fewer: the first
				// lessSplits columns get n/hs frames and the rest get n/hs + 1, which sums to n.
				// E.g. n 5 gives hs 3, lessSplits 1 and maxsubs 1, so the columns hold 1, 2 and 2
				// frames.
				int lessSplits=((framecount%hs)==0?0:hs-(framecount%hs));
				int maxsubs=framecount/hs;
				int hsc=1;
				int subc=1;
				int width = dw / hs;
				int tmpHeight = 0;
				int xpos = 0;
				int ypos = 0;
				for (JInternalFrame iframe : frames) {
					// On reaching the first column past the short ones, the per-column count grows
					// by one; the hsc != 1 test keeps it unchanged when lessSplits is 0 and all
					// columns are full.
					if (hsc==lessSplits+1 && hsc != 1) maxsubs=(framecount/hs)+1;
					tmpHeight = dh / maxsubs;
					iframe.setBounds(xpos, ypos, width, tmpHeight);
					subc++;
					ypos += tmpHeight;
					// A full column moves placement to the top of the next column.
					if (subc > maxsubs) {
						ypos = 0;
						subc = 1;
						xpos += width;
						hsc++;
					}
				}
			}
		}
	}
	
	protected int getHightSplits(final int frames) {
		return ((int) Math.sqrt(frames-1))+1;
	}
	
	protected void addToMenu(final JCheckBoxMenuItem item) {
		// menuEntries counts the listed frames before this one (a hidden frame is not listed).
		// Only the first maxMenuEntries get a visible item. After that, a single "more
		// windows" item is appended at the end of the menu.
		if(menuEntries.size() < maxMenuEntries) {
			// Inserting at offset places the new entry first among the entries.
			menu.add(item,offset);
		} else if (!moreWindows){
			moreWindows=true;
			// Appended rather than inserted at offset, so it stays the last component, which
			// removeFromMenu depends on.
			menu.add(new JMenuItem(new AbstractAction("Weitere Fenster...") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent event) {
					JInternalFrame frame = moreWindowsDialog(); 
					if(frame != null) {
						// Only a frame chosen with OK is acted on; a veto on selection also skips
						// making it visible.
						try {
							frame.setSelected(true);
							frame.setVisible(true);
						} catch (PropertyVetoException e) {}
					}
				}
			}));
		}
		// Counted even when over the limit, so the entry can be listed later when others go.
		menuEntries.add(item);
	}	
	
	protected void removeFromMenu(final JCheckBoxMenuItem item) {
		menu.remove(item);
		menuEntries.remove(item);
		// When the count drops back to the limit, the trailing "more windows" item is removed (it
		// is always the last component). Every tracked entry that is not yet in the menu is then
		// inserted (several, when listed frames were closed while the item was shown).
		if(moreWindows && menuEntries.size() == maxMenuEntries) {
			moreWindows=false;
			Iterator<JCheckBoxMenuItem> iter = menuEntries.iterator();
			JCheckBoxMenuItem tmpitem=null;
			// The overflow item is removed by position, relying on it being last.
			menu.remove(menu.getMenuComponentCount()-1);
			while(iter.hasNext()) {
				tmpitem=iter.next();
				if(!menu.isMenuComponent(tmpitem)) {
					// Each unlisted entry is inserted at offset in menuEntries order, so
					// later-listed ones end up above earlier ones.
					menu.add(tmpitem,offset);
				}
			}
		}
	}
	
	protected JInternalFrame moreWindowsDialog() {
		// Obtain parent window.
		Window window = getWindowForComponent(desktop);
		// Create a modal dialog.
		final JDialog dialog = new JDialog(window, "Fenster aktivieren");
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setLocationRelativeTo(desktop);
		// Set by OK only, so Abbrechen and closing the dialog activate no frame.
		final boolean[] ok = new boolean[1];

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent evt) {
				ok[0] = true;
				dialog.dispose();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(new JButton(new AbstractAction("Abbrechen") {
			public void actionPerformed(ActionEvent evt) {
				dialog.dispose();
			}
		}));
		
		// Lists every frame of the desktop, including iconified and hidden ones, not only the
		// entries past the limit.
		JInternalFrame[] frames = desktop.getAllFrames();
		// Create JList and set its icon/label renderer.
		final JList<JInternalFrame> list = new JList<JInternalFrame>(frames);
		list.setBackground(Color.LIGHT_GRAY);
		// One label is reused for all rows, taking its icon, title and colors from the frame and
		// the selection state; setOpaque lets the background color show.
		class LabelCellRenderer extends JLabel implements ListCellRenderer<JInternalFrame> {
			public Component getListCellRendererComponent(
					JList<? extends JInternalFrame> list, JInternalFrame value, int index,
					boolean isSelected, boolean cellHasFocus) {
				setIcon(value.getFrameIcon());
				setText(value.getTitle());
				setBackground(isSelected ? list.getSelectionBackground() : list
						.getBackground());
				setForeground(isSelected ? list.getSelectionForeground() : list
						.getForeground());
				setOpaque(true);
				return this;
			}
		}
		list.setCellRenderer(new LabelCellRenderer());
		list.setVisibleRowCount(10);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JScrollPane sp = new JScrollPane(list);
		JPanel listPanel = new JPanel();
		listPanel.add(Box.createRigidArea(new Dimension(3,0)));
		listPanel.add(sp);
		listPanel.add(Box.createRigidArea(new Dimension(3,0)));
		Container dialogPane = dialog.getContentPane();
		dialogPane.setLayout(new BoxLayout(dialogPane,BoxLayout.Y_AXIS));
		dialogPane.add(Box.createRigidArea(new Dimension(0,10)));
		dialogPane.add(listPanel);
		dialogPane.add(Box.createRigidArea(new Dimension(0,10)));
		dialogPane.add(buttonPanel);
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);
		// The modal dialog blocks until it is disposed. The list selection is returned after OK,
		// null if nothing was selected or the dialog was cancelled.
		return ok[0] ? list.getSelectedValue() : null;
	}

	
	/**
	 * Returns the chosen layout code, or -1 when the dialog is cancelled or closed; setModal makes
	 * setVisible block until a button or the close box disposes the dialog.
	 */
	protected int arrangeWindowsDialog() {
		final int[] res= new int[1];
		// Create radio buttons.
		final ButtonGroup group = new ButtonGroup();
		final JRadioButton button1 = new JRadioButton("Unterteilt");
		final JRadioButton button2 = new JRadioButton("Horizontal");
		final JRadioButton button3 = new JRadioButton("Vertikal");
		final JRadioButton button4 = new JRadioButton("Überlappend");
		group.add(button1);
		group.add(button2);
		group.add(button3);
		group.add(button4);

		// Display in column layout.
		JPanel radioPanel = new JPanel(new GridLayout(0,1));
		radioPanel.add(button1);
		radioPanel.add(button2);
		radioPanel.add(button3);
		radioPanel.add(button4);

		res[0]=-1;
		
		// Preselects the last confirmed layout (SUBDEVIDED at first), so pressing OK without a
		// change repeats it.
		switch(arrangement) {
		case SUBDEVIDED:
			button1.setSelected(true);
				break;
		case HORIZONTAL:
			button2.setSelected(true);
			break;
		case VERTICAL:
			button3.setSelected(true);
			break;
		case OVERLAPED:
			button4.setSelected(true);
			break;
		}

		// Obtain parent window.
		Window window = getWindowForComponent(desktop);
		// Create a modal dialog.
		final JDialog dialog = new JDialog(window, "Fenster anordnen");
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(new AbstractAction("OK") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				if (button1.isSelected())
					res[0]=SUBDEVIDED;
				else if (button2.isSelected())
					res[0]=HORIZONTAL;
				else if (button3.isSelected())
					res[0]=VERTICAL;
				else if (button4.isSelected())
					res[0]=OVERLAPED;
				// Only OK records the choice; cancelling leaves the previous arrangement in place.
				arrangement=res[0];
				dialog.dispose();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(new JButton(new AbstractAction("Abbrechen") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				res[0] = -1;
				dialog.dispose();
			}
		}));

		Container dialogPane = dialog.getContentPane();
		dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.Y_AXIS));
		dialogPane.add(radioPanel);
		dialogPane.add(Box.createRigidArea(new Dimension(0, 5)));
		dialogPane.add(buttonPanel);
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.pack();

		dialog.setLocationRelativeTo(desktop);
		dialog.setVisible(true);
		return res[0];
	}

	/**
	 * Walks up the parents to the first JFrame or JDialog; the desktop must have such an ancestor.
	 */
	protected Window getWindowForComponent(final Component parentComponent) {
		if (parentComponent instanceof JFrame
				|| parentComponent instanceof JDialog)
			return (Window) parentComponent;
		return getWindowForComponent(parentComponent.getParent());
	}

	protected int numberOfIcon(final List<JInternalFrame> frames) {
		// Tracked frames missing from the given list; with recent as the argument, these are the
		// iconified or hidden ones.
		return windows.size()-frames.size();
	}
	
	protected boolean hasIcon(final List<JInternalFrame> frames) {
		// Same comparison as numberOfIcon, as a boolean: true when at least one tracked frame is
		// absent from the list.
		return windows.size() > frames.size();
	}

}

/*
 * Provides a wizard step where the user types a regular expression that splits imported text into
 * fields, and it keeps that expression under the "regex" key of the wizard's shared Properties.
 * The editable combo box holds the pending expression, which doRefresh commits to the property
 * before calling update. update then sets the box back to the committed value. next compares the
 * box with the property and asks before leaving with an expression that was never applied. A
 * second small combo box inserts predefined regex fragments at the caret. makeDataScanner and the
 * static createDataScanner build a RegexDataScanner from the committed property.
 */
package generic.ui.importwizard;

import generic.io.DataScanner;
import generic.io.RegexDataScanner;
import generic.ui.swing.JAutoResizeComboBox;
import generic.ui.swing.JMemoryComboBox;
import generic.ui.swing.SeparatorFeaturedComboBoxModel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

final class RegexFormatWizardPanel extends AbstractCharacterFormatWizardPanel {

	private static final long serialVersionUID = -1054719478033275246L;

	/**
	 * Its selected item is the expression as typed. It only becomes the "regex" property in
	 * doRefresh, which also adds it to the box's items.
	 */
	protected JComboBox<String> regexComboBox;

	protected boolean dirty;

	RegexFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	}

	private void init() {
		setBannerTitle("Muster");
		setBannerText("Geben Sie einen regul\u00e4ren Ausdruck an, durch den die Felder gruppiert sind.");
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		JLabel regexLabel = new JLabel("Regul\u00e4rer Ausdruck:");
		regexComboBox = new JMemoryComboBox<>();
		regexComboBox.setEditable(true);
		// The default uses multiline mode, so each line becomes one record whose single capture
		// group is the whole line.
		String regex = props.getProperty("regex", "(?m)^(.*)$");
		regexComboBox.setSelectedItem(regex);
		// The preferred size is the arrow button plus the insets, so only the button shows.
		// Minimum and maximum return the same size so the layout cannot stretch it. Together with
		// the empty prototype value, the selected entry name is never displayed.
		JComboBox regexElementsComboBox = new JAutoResizeComboBox(new RegexElementsComboBoxModel()) {
			private static final long serialVersionUID = -4663508786708925426L;

			@Override
			public Dimension getPreferredSize() {
				int count = getComponentCount();
				for(int i = 0 ; i < count ; i++) {
					Component bt = getComponent(i);
					if(bt instanceof JButton) {
						Dimension btsz = bt.getPreferredSize();
						Insets insets = getInsets();
						return new Dimension(insets.left + btsz.width + insets.right, insets.top + btsz.height + insets.bottom);
					}
				}
				return super.getPreferredSize();
			}
			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
			@Override
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		};
		regexElementsComboBox.setRenderer(SeparatorFeaturedComboBoxModel.createSeparatorFeaturedListCellRenderer());
		regexElementsComboBox.setToolTipText("Auswahl vordefinierter Elemente");
		regexElementsComboBox.setPrototypeDisplayValue("");
		regexElementsComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				Object item = cb.getSelectedItem();
				// Only ComboBoxItem selections insert text; any other selected item is ignored.
				if(item instanceof SeparatorFeaturedComboBoxModel.ComboBoxItem) {
					RegexElementsComboBoxModel.Entry entry = (RegexElementsComboBoxModel.Entry)((SeparatorFeaturedComboBoxModel.ComboBoxItem)item).getDelegate();
					JTextField tf = (JTextField)regexComboBox.getEditor().getEditorComponent();
					StringBuilder buf = new StringBuilder(tf.getText());
					int oldCaretPosition = tf.getCaretPosition();
					// A pos of -1 inserts at the caret; otherwise the value goes at that fixed
					// index. For example, "(?m)" has pos 0 and is always prefixed to the text.
					int offset = entry.pos != -1 ? entry.pos : oldCaretPosition;
					buf.insert(offset, entry.value);
					regexComboBox.setSelectedItem(buf.toString());
					// Deferred so that focus returns to the text field, and the caret moves, only
					// after the current selection event has finished.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							tf.requestFocus();
							int newCaretPosition =
								oldCaretPosition + (entry.offset != -1 ? entry.offset : entry.value.length());
							tf.setCaretPosition(newCaretPosition);
						}
					});
				}
			}
		});
		JButton refreshPreviewButton = new JButton(new AbstractAction("", new ImageIcon(getClass().getResource("refresh.gif"))) {
			private static final long serialVersionUID = -268548547556850522L;

			@Override
			public void actionPerformed(ActionEvent e) {
				doRefresh();
			}
		});
		refreshPreviewButton.setToolTipText("Vorschau aktualisieren");
		Insets insets = refreshPreviewButton.getMargin();
		// Zero vertical margin keeps the icon button no taller than the combo box row.
		refreshPreviewButton.setMargin(new Insets(0, insets.left, 0, insets.right));
		// In TableLayout, positive values are pixels, -2 is preferred size and -1 fills the
		// remaining space. Column 9 fits the elements box, and the last column and last row absorb
		// extra width and height for the preview.
		double[] columnSizes = {
			22, 65, 22, 65, 22, 65, 22, 124, 5, -2, 11, 50, -1
		};
		double[][] sizes = {
			columnSizes,
			{ -2, -2, -2, -1 }
		};
		getWizardPane().setLayout(new TableLayout(sizes));
		// Constraints read "col1,row1,col2,row2" for spans. "c,c" centers a component within its
		// single cell.
		getWizardPane().add(regexLabel,             "0,0,2,0");
		getWizardPane().add(regexComboBox,          "3,0,7,0");
		getWizardPane().add(regexElementsComboBox,  "9,0,c,c");
		getWizardPane().add(refreshPreviewButton,   "11,0");
		getWizardPane().add(createDefaultSeparator(), "0,1,12,1");
		getWizardPane().add(fieldCheckBox,          "0,2");
		getWizardPane().add(fieldLabel,             "1,2,3,2");
		getWizardPane().add(previewScrollPane,      "0,3,12,3");
	}

	@Override
	public void update() {
		// A null selection counts as the default expression. The box is reset only when it differs
		// from the committed property, which discards uncommitted edits.
		super.update();
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		String regex = props.getProperty("regex", "(?m)^(.*)$");
		Object item = regexComboBox.getSelectedItem();
		if(item == null) { item = "(?m)^(.*)$"; }
		if(!item.equals(regex)) {
			regexComboBox.getModel().setSelectedItem(regex);
		}
	}

	@Override
	public void next() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		String regex = props.getProperty("regex", "(?m)^(.*)$");
		Object item = regexComboBox.getSelectedItem();
		if(item == null) { item = "(?m)^(.*)$"; }
		// YES commits and refreshes before continuing, NO continues with the old property, and
		// cancel or closing the dialog stays on this step.
		if(!item.equals(regex)) { // Vorschau ist nicht aktuell!
			// Abfragen ob Vorschau jetzt aktualisiert werden soll
			int option = JOptionPane.showConfirmDialog(this, "Soll der Regul\u00e4re Ausdruck angewendet werden?",
					"Vorschau nicht aktuell", JOptionPane.YES_NO_CANCEL_OPTION);
			switch(option) {
			case JOptionPane.YES_OPTION:
				doRefresh();
				break;
			case JOptionPane.NO_OPTION:
				break;
			default: // Abbruch oder Dialog geschlossen
				return;
			}
		}
		super.next();
	}

	void doRefresh() {
		Object item = regexComboBox.getSelectedItem();
		String regex;
		// The text is trimmed, so "  (\d+)  " is stored as "(\d+)". Blank text falls back to the
		// default and is not added to the box.
		if(item != null && (regex = item.toString().trim()).length() > 0) {
			regexComboBox.addItem(regex);
		} else {
			regex = "(?m)^(.*)$";
		}
		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("regex", regex);
		// Runs after the property is set, so update sees the new expression and finds the box
		// already in agreement.
		update();
	}

	@Override
	DataScanner makeDataScanner(CharSequence in, Properties props) {
		return createDataScanner(in, props);
	}

	static DataScanner createDataScanner(CharSequence in, Properties props) throws PatternSyntaxException {
		RegexDataScanner dataScanner = new RegexDataScanner(in);
		// Uses the same key and default as the panel, so the scanner only ever sees the committed
		// expression, never unapplied box text.
		String regex = props.getProperty("regex", "(?m)^(.*)$");
		dataScanner.setRegex(regex);
		return dataScanner;
	}

	static final class RegexElementsComboBoxModel extends SeparatorFeaturedComboBoxModel {

		private static final long serialVersionUID = -8475342847868814020L;

		/**
		 * name is what the list shows; value is the inserted text. pos is a fixed insertion index,
		 * or -1 for the caret. offset is how far the caret advances after inserting, or -1 for the
		 * end of value.
		 */
		static final class Entry {
			String name;
			String value;
			int pos;
			int offset;

			Entry(String name, String value) {
				this(name, value, -1, -1);
			}

			Entry(String name, String value, int pos, int offset) {
				this.name = name;
				this.value = value;
				this.pos = pos;
				this.offset = offset;
			}

			@Override
			public String toString() {
				return name;
			}
		}

		/**
		 * The null elements split the list into groups. For bracket-like entries, the offset puts
		 * the caret inside: "(?:)" with offset 3 leaves it just after "(?:", and "[^]" with offset
		 * 2 leaves it before "]".
		 */
		protected static final Object[] entries = {
			new Entry("Gruppe (erfasst)", "()", -1, 1),
			new Entry("Gruppe (nicht erfasst)", "(?:)", -1, 3),
			null,
			new Entry("Datum",             "(?:(?:\\d){1,2}.){2}(?:(?:\\d){2}){1,2}"),
			new Entry("Datum und Uhrzeit", "(?:(?:\\d){1,2}.){2}(?:(?:\\d){2}){1,2}[ \\t\\f]+\\d\\d(?::\\d\\d){1,2}"),
			new Entry("Dezimalzahl",       "[-]?[0-9]*[\\.,]?[0-9]+"),
			new Entry("Uhrzeit",           "\\d\\d(?::\\d\\d){1,2}"),
			null,
			new Entry("Leerzeichen", "[ \\t\\f]"),
			new Entry("Beliebiges Zeichen", "."),
			new Entry("Ziffer", "\\d"),
			new Entry("Keine Ziffer", "\\D"),
			new Entry("Alphanumerisches Zeichen", "\\w"),
			new Entry("Nicht-alphanumerisches Zeichen", "\\W"),
			new Entry("Zeichen im Bereich", "[]", -1, 1),
			new Entry("Zeichen nicht im Bereich", "[^]", -1, 2),
			new Entry("Keine Zeilenbegrenzung", "(?m)", 0, 0),
			new Entry("Zeilenanfang", "^"),
			new Entry("Zeilenende", "$"),
			new Entry("Oder", "|"),
			new Entry("0 oder Mehrere", "*"),
			new Entry("1 oder Mehrere", "+"),
			new Entry("0 oder 1", "?"),
			new Entry("Quantifizierer", "{}", -1, 1)
		};

		/**
		 * Every instance is built from the same static entries array.
		 */
		RegexElementsComboBoxModel() {
			super(entries);
		}

	}

}

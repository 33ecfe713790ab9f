/*
 * Editable combo box that remembers what the user enters: when an action fires from the editor
 * while the popup is closed, the editor text goes to JMemoryComboBox.addItem, which moves it to
 * the front of the list and caps the list length. A left click in the list instead copies the
 * chosen item into the editor. Each constructor installs this same listener and then makes the box
 * editable.
 */
package generic.ui.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;

public class JAutoMemoryComboBox extends JMemoryComboBox {

	private static final long serialVersionUID = -338824950049037639L;

	public JAutoMemoryComboBox(ComboBoxModel model) {
		super(model);

		if (getEditor() != null) {
			Component ec = getEditor().getEditorComponent();
			if (ec instanceof JTextField) {
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ComboBoxModel aModel = getModel();
						JTextField tf = (JTextField) getEditor().getEditorComponent();
						// Exactly BUTTON1_MASK marks a left click in the list; the editor is
						// synced to the picked item and nothing is remembered.
						if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
							Object selectedItem = aModel.getSelectedItem();
							tf.setText(selectedItem == null ? null
									: selectedItem.toString());
						} else {
							// Entries are recorded only while the popup is hidden, so actions
							// fired with the list open leave the memory unchanged.
							if (!isPopupVisible()) {
								// add this item to the combobox memory and 
								// make sure it is the new front of the list
								String text = tf.getText();
								JAutoMemoryComboBox.this.addItem(text);
							}
						}
					}
				});
			}
		}

		// Turning editing on makes the text field usable, which the memory listener depends on for
		// its input.
		setEditable(true);

	}

	/**
	 * Array variant with the same memory listener.
	 */
	public JAutoMemoryComboBox(Object[] items) {
		super(items);

		if (getEditor() != null) {
			Component ec = getEditor().getEditorComponent();
			if (ec instanceof JTextField) {
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ComboBoxModel aModel = getModel();
						JTextField tf = (JTextField) getEditor().getEditorComponent();
						if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
							Object selectedItem = aModel.getSelectedItem();
							tf.setText(selectedItem == null ? null
									: selectedItem.toString());
						} else {
							if (!isPopupVisible()) {
								// add this item to the combobox memory and 
								// make sure it is the new front of the list
								String text = tf.getText();
								JAutoMemoryComboBox.this.addItem(text);
							}
						}
					}
				});
			}
		}

		setEditable(true);

	}

	/**
	 * Vector variant with the same memory listener.
	 */
	public JAutoMemoryComboBox(Vector<?> vector) {
		super(vector);

		if (getEditor() != null) {
			Component ec = getEditor().getEditorComponent();
			if (ec instanceof JTextField) {
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ComboBoxModel aModel = getModel();
						JTextField tf = (JTextField) getEditor().getEditorComponent();
						if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
							Object selectedItem = aModel.getSelectedItem();
							tf.setText(selectedItem == null ? null
									: selectedItem.toString());
						} else {
							if (!isPopupVisible()) {
								// add this item to the combobox memory and 
								// make sure it is the new front of the list
								String text = tf.getText();
								JAutoMemoryComboBox.this.addItem(text);
							}
						}
					}
				});
			}
		}

		setEditable(true);

	}

}

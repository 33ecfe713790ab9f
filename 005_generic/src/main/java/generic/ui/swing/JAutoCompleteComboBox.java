/*
 * Turns an editable combo box into a type-ahead selector: each time text is inserted into the
 * editor, the list is searched for the first entry whose text starts with the typed text, ignoring
 * case, and that entry is selected and completed in the editor. Each constructor swaps the
 * editor's document for a CBDocument and registers the same listener; CBDocument turns every
 * non-empty insert into an action event, and the listener does the matching. A left click in the
 * list instead copies the chosen item's text into the editor, and when nothing matches the
 * selection falls back to defaultItem or the first entry.
 */
package generic.ui.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JAutoCompleteComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = 6096897877161619303L;
	/**
	 * Entry selected when the typed text matches nothing; while null, the first entry is selected
	 * instead, if the model has any.
	 */
	protected Object defaultItem;

	public JAutoCompleteComboBox() {
		super();

		// if we have a text field editor, then do the doc switcheroo
		if (getEditor() != null) {
			// The completion only works with a text-field editor; with any other editor the box
			// behaves as a plain JComboBox.
			Component ec = getEditor().getEditorComponent();
			if (ec instanceof javax.swing.JTextField) {
				JTextField tf = (JTextField) ec;
				// Replacing the document routes every insertion through CBDocument.insertString,
				// which is what drives the matching listener below.
				tf.setDocument(new CBDocument());
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ComboBoxModel<E> aModel = getModel();
						JTextField tf = (JTextField) getEditor().getEditorComponent();
						// Modifiers equal to exactly BUTTON1_MASK mark a left click in the list,
						// so the editor is just synced to the picked item instead of being
						// matched.
						if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
							Object selected = aModel.getSelectedItem();
							tf.setText(selected == null ? null
									: selected.toString());
						} else {
							String text = tf.getText();
							// The scan runs in model order, so the first matching entry wins; an
							// empty editor matches the first entry.
							for (int i = 0; i < aModel.getSize(); i++) {
								Object current = aModel.getElementAt(i);
								String curString = current.toString();
								// regionMatches with ignoreCase set checks that the entry starts
								// with the typed text; typed text longer than the entry never
								// matches.
								if (curString != null &&
								        curString.regionMatches(true, 0, text, 0, text.length())) {
									setSelectedItem(current);
									tf.setText(curString);
									// Example: typing "ap" with "Apple" in the list sets the text
									// to "Apple" and selects characters 2 to 5, so "ple" is
									// highlighted and the next keystroke replaces the guessed
									// part.
									tf.setSelectionStart(text.length());
									tf.setSelectionEnd(curString.length());
									return;
								}
							}

							// if no match is found, fall back to the default
							// item or the first in the list
							if (defaultItem == null) {
								if (aModel.getSize() > 0) {
									setSelectedIndex(0);
								}
							} else {
								setSelectedItem(defaultItem);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Applies the same document swap and matching listener as the no-argument constructor to a
	 * given model.
	 */
	public JAutoCompleteComboBox(ComboBoxModel<E> model) {
		super(model);

		// if we have a text field editor, then do the doc switcheroo
		if (getEditor() != null) {
			Component ec = getEditor().getEditorComponent();
			if (ec instanceof JTextField) {
				JTextField tf = (JTextField) ec;
				tf.setDocument(new CBDocument());
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ComboBoxModel<E> aModel = getModel();
						JTextField tf = (JTextField) getEditor().getEditorComponent();
						if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
							Object selected = aModel.getSelectedItem();
							tf.setText(selected == null ? null
									: selected.toString());
						} else {
							String text = tf.getText();
							for (int i = 0; i < aModel.getSize(); i++) {
								Object current = aModel.getElementAt(i);
								String curString = current.toString();
								if (curString != null &&
								        curString.regionMatches(true, 0, text, 0, text.length())) {
									setSelectedItem(current);
									tf.setText(curString);
									tf.setSelectionStart(text.length());
									tf.setSelectionEnd(curString.length());
									return;
								}
							}

							// if no match is found, fall back to the default
							// item or the first in the list
							if (defaultItem == null) {
								if (aModel.getSize() > 0) {
									setSelectedIndex(0);
								}
							} else {
								setSelectedItem(defaultItem);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Wraps the array in a model and installs the same completion behaviour.
	 */
	public JAutoCompleteComboBox(E[] items) {
		super(items);

		// if we have a text field editor, then do the doc switcheroo
		if (getEditor() != null) {
			Component ec = getEditor().getEditorComponent();
			if (ec instanceof JTextField) {
				JTextField tf = (JTextField) ec;
				tf.setDocument(new CBDocument());
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ComboBoxModel<E> aModel = getModel();
						JTextField tf = (JTextField) getEditor().getEditorComponent();
						if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
							Object selected = aModel.getSelectedItem();
							tf.setText(selected == null ? null
									: selected.toString());
						} else {
							String text = tf.getText();
							for (int i = 0; i < aModel.getSize(); i++) {
								Object current = aModel.getElementAt(i);
								String curString = current.toString();
								if (curString != null &&
								        curString.regionMatches(true, 0, text, 0, text.length())) {
									setSelectedItem(current);
									tf.setText(curString);
									tf.setSelectionStart(text.length());
									tf.setSelectionEnd(curString.length());
									return;
								}
							}

							// if no match is found, fall back to the default
							// item or the first in the list
							if (defaultItem == null) {
								if (aModel.getSize() > 0) {
									setSelectedIndex(0);
								}
							} else {
								setSelectedItem(defaultItem);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Vector variant with the same completion behaviour.
	 */
	public JAutoCompleteComboBox(Vector<E> vector) {
		super(vector);

		// if we have a text field editor, then do the doc switcheroo
		if (getEditor() != null) {
			Component ec = getEditor().getEditorComponent();
			if (ec instanceof JTextField) {
				JTextField tf = (JTextField) ec;
				tf.setDocument(new CBDocument());
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						ComboBoxModel<E> aModel = getModel();
						JTextField tf = (JTextField) getEditor().getEditorComponent();
						if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
							Object selected = aModel.getSelectedItem();
							tf.setText(selected == null ? null
									: selected.toString());
						} else {
							String text = tf.getText();
							for (int i = 0; i < aModel.getSize(); i++) {
								Object current = aModel.getElementAt(i);
								String curString = current.toString();
								if (curString != null &&
								        curString.regionMatches(true, 0, text, 0, text.length())) {
									setSelectedItem(current);
									tf.setText(curString);
									tf.setSelectionStart(text.length());
									tf.setSelectionEnd(curString.length());
									return;
								}
							}

							// if no match is found, fall back to the default
							// item or the first in the list
							if (defaultItem == null) {
								if (aModel.getSize() > 0) {
									setSelectedIndex(0);
								}
							} else {
								setSelectedItem(defaultItem);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Sets the fallback used when no entry matches; passing null restores selection of the first
	 * entry.
	 */
	public void setDefaultItem(E item) {
		defaultItem = item;
	}

	/**
	 * Document that reports each non-empty insertion to the combo box's action listeners, so
	 * typing drives the completion listener one insert at a time.
	 */
	protected class CBDocument extends PlainDocument {
		private static final long serialVersionUID = 625529389862042133L;

		public void insertString(int offset, String str, AttributeSet a)
				throws BadLocationException {
			// A null insert is dropped before reaching PlainDocument, so no event is fired.
			if (str == null) {
				return;
			}

			super.insertString(offset, str, a);

			// check for input that does not change the text, e.g. arrows
			if (str.length() != 0) {
				// fireActionEvent notifies every registered ActionListener, including the
				// completion listener, only after the text is already in the document so the
				// listener can read it.
				fireActionEvent();
			}
		}
	}
}

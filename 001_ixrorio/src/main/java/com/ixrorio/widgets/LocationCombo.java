/*
 * Edits an address in an editable combo box and sends it to the active browser of a
 * BrowsersTabbedPane, keeping a most-recent-first list of addresses. Enter in the editor records
 * the address and then navigates, while a combo selection event carrying modifiers navigates
 * without recording. MyEditor supplies the combo's editor, a text field beside an icon, and
 * ComboBoxCellRenderer draws list entries with the same icon. baseUrl stands in for about:blank
 * input and for null editor items.
 */
package com.ixrorio.widgets;

import com.ixrorio.resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Location combo box
 */
public class LocationCombo extends JComboBox {

	public static final Icon DEFAULT_ICON = ResourceLoader.loadIcon("browserDoc.gif");
	MyEditor addressField;
	private BrowsersTabbedPane tabbedPane;
	public String baseUrl;


	public LocationCombo(BrowsersTabbedPane tPane, String baseUrl) {
		super();
		tabbedPane = tPane;
		
		addressField = new MyEditor();
		this.baseUrl = baseUrl;
		// Runs on Enter in the text field; about:blank becomes baseUrl, and the address is
		// recorded before navigating.
		addressField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String loc = addressField.getInputBox().getText();
				if (!loc.equals("about:blank")) {
					setLocation(loc, true);
				} else {
					setLocation(baseUrl, true);
				}

			}
		});
		// Only comboBoxChanged events with modifiers above zero navigate; passing false keeps the
		// chosen entry from being inserted again.
		addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String str = e.getActionCommand();
				if (str.equals("comboBoxChanged") && e.getModifiers() > 0) {
					String url = (String) getSelectedItem();
					if (url != null && url.length() != 0)
						setLocation(url, false);
				}
			}
		});
		setEditable(true);
		setEditor(addressField);
		setRenderer(new ComboBoxCellRenderer());
		// The width may grow without limit while the height stays at most 22 pixels.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
	
	}

	/**
	 * Navigation goes to whichever browser is active at the moment of the call.
	 */
	private void setLocation(String urlString, boolean addUrl) {
		if (addUrl)
			addUrlToComboBox(urlString);
		
		tabbedPane.getActiveBrowser().navigate(urlString);

	}

	/**
	 * A match found with equals leaves the list unchanged; otherwise the address goes to index 0
	 * and is selected. Example: with ["a", "b"], "b" stops at index 1, while "c" reaches index 2,
	 * equal to the size, giving ["c", "a", "b"].
	 */
	private void addUrlToComboBox(String urlString) {

		ComboBoxModel model = getModel();
		int items = model.getSize();
		int index = 0;
		while ((index < items) && !(model.getElementAt(index).equals(urlString))) {
			index++;
		}

		if (index == items) {
			insertItemAt(urlString, 0);
			setSelectedIndex(0);
		}

	}

	/**
	 * Only changes the shown text; it neither navigates nor adds a list entry.
	 */
	public void setURLText(String url) {
		addressField.setText(url);
	}

	public void requestFocus() {
		addressField.requestFocus();
	}

	/**
	 * Inner class to draw the editor & the icon
	 */
	public class MyEditor extends JPanel implements ComboBoxEditor {

		/**
		 * Codes for setFocusAndSelectedText that choose how selection and focus change.
		 */
		public static final int STATE_END_LOADING = 0;

		public static final int STATE_FOCUS_GAINED = 1;

		public static final int STATE_FOCUS_LOST = 2;

		public static final int STATE_TAB_CHANGED = 3;

		private static final String ABOUT_BLANK = "about:blank";
		private static final long serialVersionUID = 1L;
		/**
		 * Last non-null item from setItem; getItem converts edited text back to its class.
		 */
		private Object oldValue;
		private JLabel icon;

		JTextField inputBox;

		private void init() {
			/*
			 * Set up the editor for the combo box.
			 */
			icon = new JLabel(DEFAULT_ICON);
			icon.setPreferredSize(new Dimension(20, 20));
			inputBox = new JTextField("");
			inputBox.setBorder(BorderFactory.createEmptyBorder());
			// With the border removed and the background copied, the icon and the text read as one
			// field.
			setBackground(inputBox.getBackground());
			setLayout(new BorderLayout());
			add(icon, BorderLayout.WEST);
			add(inputBox, BorderLayout.CENTER);

			inputBox.addMouseListener(new MouseAdapter() {
				// True when the pointer entered while the field lacked focus, so a click then
				// selects all text if none is selected.
				private boolean firstClicked;

				public void mouseEntered(MouseEvent e) {
					firstClicked = !inputBox.isFocusOwner();
				}

				public void mousePressed(MouseEvent event) {
					if ((event.getModifiers() & java.awt.event.MouseEvent.BUTTON1_MASK) != 0)
						return;
					if (inputBox.getSelectedText() == null && firstClicked)
						inputBox.selectAll();
					firstClicked = false;
				}

				public void mouseReleased(MouseEvent event) {

					if ((event.getModifiers() & java.awt.event.InputEvent.BUTTON3_MASK) != 0)
						return;
					if (inputBox.getSelectedText() == null && firstClicked)
						inputBox.selectAll();
					firstClicked = false;
				}
			});
			inputBox.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent e) {

					// A temporary loss to a JRootPane keeps the selection; any other loss clears
					// it.
					if (e.isTemporary() && (e.getOppositeComponent() instanceof JRootPane)) {
						return;
					}
					setFocusAndSelectedText(STATE_FOCUS_LOST);

				}
			});

		}

		public void setFocusAndSelectedText(int whichState) {

			if (whichState == STATE_FOCUS_LOST) {
				String selectedText = inputBox.getSelectedText();
				if (selectedText != null)
					inputBox.select(0, 0);

			} else if (whichState == STATE_TAB_CHANGED) {

				// invokeLater runs this after the queued events; the text is selected only while
				// it is about:blank and the field still owns focus.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						if (inputBox.getText().equals(ABOUT_BLANK) && inputBox.isFocusOwner()) {
							inputBox.selectAll();
							inputBox.requestFocusInWindow();
						}
					}
				});
			} else if (whichState == STATE_END_LOADING) {
				// Unlike the tab case, this selects all and requests focus with no condition.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						inputBox.selectAll();
						inputBox.requestFocusInWindow();
					}
				});
			}

		}

		public JTextField getInputBox() {
			return inputBox;
		}

		void setText(String str) {
			inputBox.setText(str);
		}

		public String getText() {
			return inputBox.getText();
		}

		public void requestFocus() {
			inputBox.requestFocusInWindow();
		}

		public void addActionListener(ActionListener l) {
			inputBox.addActionListener(l);
		}

		public Component getEditorComponent() {
			return this;
		}

		/**
		 * Strings come back as typed. For other classes, unchanged text returns the old object and
		 * edited text goes through a public valueOf(String): Integer 5 edited to "7" gives 7,
		 * while "x" fails and is rethrown as IllegalArgumentException with the cause attached.
		 */
		public Object getItem() {
			Object newValue = inputBox.getText();
			if (oldValue != null && !(oldValue instanceof String)) {
				// the editor only supports String values; return a value
				// of the same class as oldValue
				if (newValue.equals(oldValue.toString())) {
					return oldValue;
				} else {
					// The user has edited the String.
					// Build a new object from the String
					// through the class's valueOf(String) method.
					Class<?> cls = oldValue.getClass();
					Method method;
					try {
						method = cls.getMethod("valueOf", new Class[] { String.class });

						newValue = method.invoke(oldValue, new Object[] { inputBox.getText() });
					} catch (Exception ex) {
						IllegalArgumentException iae = new IllegalArgumentException();
						iae.initCause(ex);
						throw iae;
					}
				}
			}

			return newValue;
		}

		public void removeActionListener(ActionListener l) {
			inputBox.removeActionListener(l);
		}

		public void selectAll() {
			inputBox.selectAll();
		}

		/**
		 * A null item shows baseUrl and keeps the previous oldValue.
		 */
		public void setItem(Object anObject) {
			if (anObject != null) {
				inputBox.setText(anObject.toString());
				oldValue = anObject;

			} else {
				inputBox.setText(baseUrl);

			}
		}

		public MyEditor() {
			init();
		}

	}

	/**
	 * One label is reused for every row, so each call resets its text and colors.
	 */
	private class ComboBoxCellRenderer extends JPanel implements ListCellRenderer {
		private JLabel component;
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			String url = value.toString();
			component.setText(url);
			component.setForeground((isSelected) ? list.getSelectionForeground() : list.getForeground());
			setBackground((isSelected) ? list.getSelectionBackground() : list.getBackground());
			return this;

		}

		private ComboBoxCellRenderer() {
			component = new JLabel();
			component.setBorder(new EmptyBorder(1, 4, 1, 0));
			component.setIcon(DEFAULT_ICON);
			setLayout(new BorderLayout());

			add(component, BorderLayout.WEST);
		}
	}

	/**
	 * @return Returns the addressField.
	 */
	public MyEditor getAddressField() {
		return addressField;
	}

	/**
	 * @param addressField
	 *            The addressField to set.
	 */
	public void setAddressField(MyEditor addressField) {
		// Only the field changes; the combo keeps the editor from the constructor, while
		// setURLText, requestFocus and the Enter handler use this field.
		this.addressField = addressField;
	}

}

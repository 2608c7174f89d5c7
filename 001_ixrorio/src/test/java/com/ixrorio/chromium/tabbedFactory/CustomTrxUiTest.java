/*
 * Opens the transaction dialog through CustomTrxUi.main, finds it among the showing windows by its
 * title, and drives its ADD, End, Rename and Remove buttons. After each step it checks both the
 * table rows and Utils.customTrxList. Swing calls go through edt so they run on the event thread.
 * message runs an action that raises a modal pane on another thread, then reads and closes that
 * pane. The steps build on each other, since rows added early are later ended, renamed and
 * removed.
 */
package com.ixrorio.chromium.tabbedFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorio.browser.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** CustomTrxUi.main opens the transaction dialog alone; Add, End, Rename and Remove work there. */
class CustomTrxUiTest {
	/**
	 * Set once in the test; the instance find searches only this dialog.
	 */
	private Container dialog;

	@Test
	void addEndRenameAndRemoveTransactionsInTheDialogOpenedByMain() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The checked exception is wrapped because the Runnable given to invokeAndWait
				// cannot throw it.
				CustomTrxUi.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// get() fails the test if no showing dialog titled Transaction exists.
		dialog = (Container) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && w.isShowing() && "Transaction".equals(((JDialog) w).getTitle())).findFirst().get();
		JTable table = find(JTable.class, null);
		add("Login"); // auto end is on by default
		// With auto end cleared, Pay is added as STARTED instead of AUTO END.
		edt(() -> { find(JCheckBox.class, null).setSelected(false); return null; });
		add("Pay");
		assertEquals("[1, Login, AUTO END]", row(table, 0));
		assertEquals("[2, Pay, STARTED]", row(table, 1));
		assertEquals("Login", Utils.customTrxList.get(0).getTransactionName());
		assertEquals(0, Utils.customTrxList.get(0).getEndTime()); // auto end: no end time of its own

		// press returns null, so this only checks that End ran on the event thread without
		// throwing.
		assertEquals(null, edt(() -> { table.setRowSelectionInterval(1, 1); return press("End"); }));
		assertEquals("[2, Pay, ENDED]", row(table, 1));
		assertTrue(Utils.customTrxList.get(1).getEndTime() > 0);
		// Once the selected row has ended, End is disabled.
		assertFalse(find(AbstractButton.class, "End").isEnabled());

		edt(() -> { table.setRowSelectionInterval(0, 0); press("Rename");
			((JTextField) table.getEditorComponent()).setText("Signin"); return table.getCellEditor().stopCellEditing(); });
		assertEquals("[1, Signin, AUTO END]", row(table, 0));
		assertEquals("Signin", Utils.customTrxList.get(0).getTransactionName());
		// a Rename cancelled with Escape keeps the name and leaves Add open for new names
		edt(() -> { table.setRowSelectionInterval(0, 0); press("Rename");
			// The table's "cancel" action is what Escape triggers, so the edit is dropped and the
			// old name kept.
			table.getActionMap().get("cancel").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "cancel")); return null; });
		assertEquals("[1, Signin, AUTO END]", row(table, 0));
		assertTrue(find(JTextField.class, null).isEditable());

		// invalid and duplicate names are refused with a message; nothing is added
		assertTrue(message(() -> add("9lives")).startsWith("Please enter valid Transaction name."));
		assertEquals("Same transaction already exist !", message(() -> add("Pay")));
		assertEquals(2, table.getRowCount());

		// Removing Signin leaves only Pay in the list.
		edt(() -> { table.setRowSelectionInterval(0, 0); return press("Remove"); });
		assertEquals("[1, Pay, ENDED]", row(table, 0)); // the rows below take the removed serial
		assertEquals(1, Utils.customTrxList.size());
		assertEquals("Pay", Utils.customTrxList.get(0).getTransactionName());
	}

	private Object add(String name) throws Exception {
		// Types into the first text field of the dialog and presses ADD, both on the event thread.
		return edt(() -> { find(JTextField.class, null).setText(name); return press("ADD"); });
	}

	private Object press(String text) {
		// Returns null so the call fits inside a Callable passed to edt.
		find(AbstractButton.class, text).doClick();
		return null;
	}

	private static String row(JTable table, int r) {
		// Formats the first three columns as "[serial, name, status]" for direct comparison.
		return Arrays.toString(new Object[] {table.getValueAt(r, 0), table.getValueAt(r, 1), table.getValueAt(r, 2)});
	}

	/** Runs the action (which shows a message pane) and returns the pane's message, closing it. */
	private static String message(Callable<Object> action) throws Exception {
		// The action runs off the event thread because a modal pane would block edt's
		// invokeAndWait until it closed, and the test would hang.
		new Thread(() -> { try { action.call(); } catch (Exception e) { throw new RuntimeException(e); } }).start();
		long end = System.currentTimeMillis() + 10_000;
		// Polls every 50 ms for up to 10 s until some showing dialog contains a JOptionPane.
		while (System.currentTimeMillis() < end) {
			JOptionPane pane = edt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
					.map(w -> find((Container) w, JOptionPane.class, null)).filter(p -> p != null).findFirst().orElse(null));
			if (pane != null) {
				String msg = String.valueOf(pane.getMessage());
				// Setting a value on the pane closes it; the pause then lets the action thread
				// finish before the next step.
				SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				Thread.sleep(300);
				return msg;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message");
	}

	private static <T> T edt(Callable<T> action) throws Exception {
		// FutureTask carries the Callable's result or exception back through get(), which a plain
		// Runnable given to invokeAndWait cannot do.
		FutureTask<T> task = new FutureTask<>(action);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private <T> T find(Class<T> type, String text) {
		return find(dialog, type, text);
	}

	private static <T> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			// When text is given, the matching component is cast to AbstractButton, so text must
			// only be passed with button types; null matches the first component of that type,
			// searching depth first.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return type.cast(c);
			T f = c instanceof Container ? find((Container) c, type, text) : null;
			if (f != null)
				return f;
		}
		return null;
	}
}

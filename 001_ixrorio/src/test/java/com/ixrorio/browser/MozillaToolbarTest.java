/*
 * Walks the recorder through a link click, Back, Forward, Refresh, Stop, Home and an address typed
 * into the box, waiting on the active browser's title after each move, then checks flow.c for the
 * expected steps in order.
 */
package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The Mozilla recorder's Back, Forward, Refresh, Stop, Home and address bar navigate and are recorded. */
class MozillaToolbarTest {

	@Test
	void toolbarNavigatesAndRecordsBrowserSteps() throws Exception {
		Moz.start("WebClickAndScript", Map.of(
				"/", "<html><head><title>One</title></head><body><a id='l' href='/two'>next</a></body></html>",
				"/two", "<html><head><title>Two</title></head><body>two</body></html>",
				"/three", "<html><head><title>Three</title></head><body>three</body></html>"), "/");
		Moz.element("l").click();
		title("Two");
		// Waits until Back is enabled before pressing it, and likewise Forward below.
		Moz.waitFor(() -> Moz.find(Moz.frame(), "Back").isEnabled());
		Moz.press("Back");
		title("One");
		Moz.waitFor(() -> Moz.find(Moz.frame(), "Forward").isEnabled());
		Moz.press("Forward");
		title("Two");
		Moz.press("Refresh");
		Moz.press("Stop");
		Moz.press("Home");
		title("One");
		SwingUtilities.invokeAndWait(() -> {
			JTextField box = Moz.find(Moz.frame(), JTextField.class);
			box.setText(Moz.base + "/three");
			box.postActionEvent();
		});
		title("Three");
		Moz.stop();

		String flow = Moz.read("flow.c").replaceAll("\\s+", " ");
		int at = 0;
		for (String step : new String[] { "\"action=Home\", \"title=One\"", "\"content=next\"", "\"action=Back\", \"title=Two\"",
				"\"action=Forward\", \"title=One\"", "\"action=Refresh\", \"title=Two\"", "\"action=Stop\", \"title=Two\"", "\"action=Home\", \"title=One\"" }) {
			// Each search starts just past the last match, so the steps must appear in this order;
			// a miss gives -1 + 1 = 0 and fails.
			at = flow.indexOf(step, at) + 1;
			assertTrue(at > 0, step + " in " + flow);
		}
		// Entering /three in the address box writes no step with its title.
		assertEquals(-1, flow.indexOf("title=Three"), flow);
	}

	static void title(String title) throws Exception {
		Moz.waitFor(() -> Moz.browser().getTitle().equals(title));
	}
}

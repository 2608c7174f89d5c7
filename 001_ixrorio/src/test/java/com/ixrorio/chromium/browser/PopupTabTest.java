/*
 * Records on a local page whose link opens two.html in a new tab, and two.html opens three.html
 * the same way. The test follows ChromeMainFrame.popUpBrowserList and the tab caption strip. Each
 * popup adds a caption and becomes the current tab, and closing a popup browser removes its
 * caption until only the first tab is left. A later popup must open a tab again, and the flow must
 * hold clicks made in both the main page and the popup.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrorio.chromium.tabbedFactory.TabCaptions;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.internal.DomNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A target=_blank link opens a tab with its own listeners (popups of popups too); a popup closing itself closes its tab. */
class PopupTabTest {

	@Test
	void popupOpensAsARecordedTabAndClosingItRemovesTheTab() throws Exception {
		Path dir = Files.createTempDirectory("popup");
		Files.writeString(dir.resolve("one.html"), "<html><head><title>One</title></head><body><a id='pop' href='two.html' target='_blank'>pop</a></body></html>");
		Files.writeString(dir.resolve("three.html"), "<html><head><title>Three</title></head><body>3</body></html>");
		Files.writeString(dir.resolve("two.html"), "<html><head><title>Two</title></head><body><a id='inner' href='#in'>in</a><a id='again' href='three.html' target='_blank'>again</a></body></html>");
		Recorder.start("WebClickAndScript", dir.resolve("one.html").toUri().toString(), Map.of());
		// The tabbed pane's first component is the caption strip, and its component count is the
		// number of tabs.
		TabCaptions captions = (TabCaptions) Recorder.frame().tabbedPane.getComponent(0);
		assertEquals(1, captions.getComponentCount());

		Recorder.click(Recorder.element("A", "pop"));
		Recorder.waitFor(() -> ChromeMainFrame.popUpBrowserList.size() == 1);
		Browser popup = ChromeMainFrame.popUpBrowserList.get(0);
		// The wait also requires a click listener on the popup's document element, so the later
		// clicks happen only after the popup has listeners attached.
		Recorder.waitFor(() -> popup.title().equals("Two") && !popup.navigation().isLoading()
				&& ((DomNode) popup.mainFrame().get().document().get().documentElement().get()).hasEventListener(EventType.CLICK));
		assertEquals(2, captions.getComponentCount());
		assertSame(popup, Recorder.frame().tabbedPane.currentTabContent.getBrowser());
		// The popup's links are taken from its own document; the first is the in-page anchor,
		// which is recorded as click_inner.
		Element inner = popup.mainFrame().get().document().get().documentElement().get().findElementsByTagName("A").get(0);
		Recorder.click(inner);
		// The second link opens a nested popup, so both the list and the caption count have to
		// grow.
		Recorder.click(popup.mainFrame().get().document().get().documentElement().get().findElementsByTagName("A").get(1));
		Recorder.waitFor(() -> ChromeMainFrame.popUpBrowserList.size() == 2 && captions.getComponentCount() == 3);
		Browser nested = ChromeMainFrame.popUpBrowserList.get(1);
		Recorder.waitFor(() -> nested.title().equals("Three"));
		assertSame(nested, Recorder.frame().tabbedPane.currentTabContent.getBrowser());

		nested.close(); // what window.close() does in the page
		// Closing the nested popup removes only its own caption, leaving two.
		Recorder.waitFor(() -> captions.getComponentCount() == 2);
		popup.close();
		Recorder.waitFor(() -> captions.getComponentCount() == 1);
		// Once the last popup closes, the main browser is the current tab again.
		assertSame(Recorder.browser(), Recorder.frame().tabbedPane.currentTabContent.getBrowser());
		Recorder.click(Recorder.element("A", "pop")); // a later popup opens a tab again
		// Closed popups stay in popUpBrowserList, so the new popup is its third entry.
		Recorder.waitFor(() -> ChromeMainFrame.popUpBrowserList.size() == 3 && ChromeMainFrame.popUpBrowserList.get(2).title().equals("Two"));
		Recorder.waitFor(() -> Recorder.frame().tabbedPane.currentTabContent.getBrowser() == ChromeMainFrame.popUpBrowserList.get(2));

		Recorder.stop();
		String flow = Recorder.read("flow.c");
		assertTrue(flow.contains("click_pop") && flow.contains("click_inner"), flow);
	}
}

/*
 * Each test writes a flow script to a temporary file with its "URL" placeholders replaced by the
 * local site's base address, runs IEReplayLauncher.main on it, stops the server, deletes the file
 * and then compares the requests the site noted.
 */
package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** IEReplay through its example caller: a recorded flow replayed in the JExplorer browser. */
class IEReplayTest {
	/**
	 * Uses the multi-line call layout; every uppercase "URL" in the text is a placeholder.
	 */
	static final String FLOW = "void flow()\n{\n"
			+ "  ns_browser(\"page\",\n    \"url=null\",\n    \"browserurl=URL/form\",\n    \"action=Home\",\n    \"title=T\",\n    \"Snapshot=webpage_1.png\");\n\n"
			+ "  ns_page_think_time(1.2);\n\n"
			+ "  ns_edit_field(\"enter_city\",\n    \"url=URL/form\",\n    \"Navigation=0\",\n    \"action=change\",\n"
			+ "    attributes=[\"id=city\",\"name=city\",\"type=text\"],\n    \"ID=city\",\n    \"csspath=input#city\",\n"
			+ "    \"xpath=//*[@id=\\\"city\\\"]\",\n    \"tagName=INPUT\",\n    \"value=Paris\",\n    \"Snapshot=webpage_2.png\");\n\n"
			+ "  ns_radio_group(\"r\",\n    \"url=URL/form\",\n    \"type=RADIO\",\n    \"action=change\",\n"
			+ "    attributes=[\"name=r\",\"type=radio\",\"value=2\"],\n    \"xpath=/HTML/BODY[1]/FORM[1]/INPUT[4]\",\n    \"tagName=INPUT\",\n    \"value=2\",\n    \"Snapshot=webpage_3.png\");\n\n"
			+ "  ns_list(\"s\",\n    \"url=URL/form\",\n    \"type=SELECT-ONE\",\n    \"action=change\",\n"
			+ "    attributes=[\"id=s\",\"name=s\"],\n    \"ID=s\",\n    \"xpath=//*[@id=\\\"s\\\"]\",\n    \"tagName=SELECT\",\n    \"content=b\",\n    \"Snapshot=webpage_4.png\");\n\n"
			+ "  ns_button(\"click_go\",\n    \"url=URL/form\",\n    \"Navigation=0\",\n    \"action=click\",\n"
			+ "    attributes=[\"id=go\",\"name=go\",\"type=submit\",\"value=Go\"],\n    \"ID=go\",\n    \"xpath=//*[@id=\\\"go\\\"]\",\n    \"tagName=INPUT\",\n    \"Snapshot=webpage_5.png\");\n}\n";

	/**
	 * Replays a page load, a text field, a radio button, a list and a submit click.
	 */
	@Test
	void launcherReplaysRecordedFlowFromItsBrowserUrl() throws Exception {
		FormSite site = new FormSite();
		Path flow = Files.createTempFile("flow", ".c");
		Files.writeString(flow, FLOW.replace("URL", site.url("")));
		IEReplayLauncher.main(new String[] { flow.toString() });
		// The server is stopped before the assertion so no request is noted after it.
		site.server.stop(0);
		Files.delete(flow);
		// The page load asks for /form; the submit sends user empty, city, the chosen radio value
		// 2, list option b and the button.
		assertEquals(List.of("/form", "/done?user=&city=Paris&r=2&s=b&go=Go"), site.requests);
	}

	/**
	 * Replays calls written on one line, a scroll call and a button with "ordinal=null".
	 */
	@Test
	void callsOnOneLineScrollsAndANullOrdinalDoNotStopTheReplay() throws Exception {
		FormSite site = new FormSite();
		Path flow = Files.createTempFile("flow", ".c");
		Files.writeString(flow, ("void flow()\n{\n"
				+ "  ns_browser(\"page\", \"browserurl=URL/form\", \"action=Home\", \"Snapshot=webpage_1.png\");\n"
				+ "  ns_edit_field(\"enter_city\", \"action=change\", attributes=[\"id=city\",\"name=city\",\"type=text\"], \"ID=city\", \"xpath=//*[@id=\\\"city\\\"]\", \"tagName=INPUT\", \"value=Paris\", \"Snapshot=webpage_2.png\");\n"
				+ "  ns_scroll(\"page_1\",\n    \"SCROLLPAGEX=0.0\",\n    \"SCROLLPAGEY=120.0\",\n    \"Snapshot=webpage_3.png\");\n"
				+ "  ns_button(\"click_go\",\n    \"action=click\",\n    \"ordinal=null\",\n"
				+ "    attributes=[\"id=go\",\"name=go\",\"type=submit\",\"value=Go\"],\n    \"ID=go\",\n    \"xpath=//*[@id=\\\"go\\\"]\",\n    \"tagName=INPUT\",\n    \"Snapshot=webpage_4.png\");\n}\n")
				.replace("URL", site.url("")));
		IEReplayLauncher.main(new String[] { flow.toString() });
		site.server.stop(0);
		Files.delete(flow);
		// Only user, city and the button appear in the expected query, with no r or s, after the
		// scroll and the ordinal=null button.
		assertEquals(List.of("/form", "/done?user=&city=Paris&go=Go"), site.requests);
	}
}

package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Replay.main: reads its capture file and replays each step in the IE-type browser on the page its argument names. */
class ReplayTest {
	// The fixed Windows name is, on this OS, one file name in the working folder.
	static final Path CAPTURE = Paths.get("C:\\Users\\tester\\Desktop\\recorder\\scripts\\script.capture");

	@AfterEach
	void drop() throws Exception {
		Files.deleteIfExists(CAPTURE);
	}

	@Test
	void mainFindsByNameTagAndValueThenTypesSelectsChecksAndClicksOnTheGivenPage() throws Exception {
		FormSite site = new FormSite();
		// ns_browser is only logged and the empty line skipped
		Files.writeString(CAPTURE, "ns_browser(url=x);\n\n"
				+ "ns_edit_field(name=c, attributes={name=city, type=text}, id=city, xpath=/HTML/BODY/FORM, tagName=INPUT, type=TEXT, action=change, value=Paris);\n"
				+ "ns_list(name=s, attributes={name=s}, xpath=/HTML/BODY/FORM, tagName=SELECT, type=SELECT, action=change, value=b);\n"
				+ "ns_radio_group(name=r, attributes={name=r, type=radio}, xpath=/HTML/BODY/FORM, tagName=INPUT, type=RADIO, action=change, value=2);\n"
				+ "ns_button(name=go, attributes={name=go, type=submit}, xpath=/HTML/BODY/FORM, tagName=INPUT, type=SUBMIT, action=click, value=Go);\n");
		Replay.main(new String[] {site.url("/form")});
		site.server.stop(0);
		assertEquals(4, Utils.getClicks().size());
		assertEquals(List.of("/form", "/done?user=&city=Paris&r=2&s=b&go=Go"), site.requests);
	}
}

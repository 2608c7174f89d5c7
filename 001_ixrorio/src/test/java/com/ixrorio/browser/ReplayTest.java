/*
 * Writes a capture file at CAPTURE, runs Replay.main on a page and checks, through the requests
 * FormSite records, what the replayed steps submitted. The first test fills, selects, picks a
 * radio and clicks submit on the site's form. The second replays an image, a span and a checkbox
 * on a temporary page whose form submits to the site.
 */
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

	/**
	 * Removes the capture file after each test so no test replays another's steps.
	 */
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
		// One click per replayed step, four in all.
		assertEquals(4, Utils.getClicks().size());
		// The query follows the form's fields, not the capture: r comes before s though s was set
		// first, and user, left untouched, is sent empty.
		assertEquals(List.of("/form", "/done?user=&city=Paris&r=2&s=b&go=Go"), site.requests);
	}

	@Test
	void mainFindsAnImageWithoutStepNameASpanByItsTextAndACheckboxByItsValue() throws Exception {
		FormSite site = new FormSite();
		Path page = Files.createTempFile("page", ".html");
		Files.writeString(page, "<html><body><form action='" + site.url("/done") + "'><img alt='a' src='a.png'><img alt='b' src='b.png'>"
				+ "<span><b>Sale</b></span><span>Two</span><input type='checkbox' name='opt' value='x'><input type='checkbox' name='opt' value='y'>"
				+ "<input type='submit' name='go' value='Go'></form></body></html>");
		// The image is matched by alt=b, the span by its text Two though no span has class c, and
		// the checkbox by its value y.
		Files.writeString(CAPTURE, "ns_img_link(name=b, attributes={alt=b}, xpath=/HTML/BODY/FORM, tagName=IMG, type=IMAGE_LINK, action=click);\n"
				+ "ns_span(name=s, attributes={class=c}, xpath=/HTML/BODY/FORM, tagName=SPAN, type=SPAN, action=click, value=Two);\n"
				+ "ns_check_box(name=opt, attributes={name=opt, type=checkbox, value=y}, xpath=/HTML/BODY/FORM, tagName=INPUT, type=CHECKBOX, action=change, value=y);\n"
				+ "ns_button(name=go, attributes={name=go, type=submit}, xpath=/HTML/BODY/FORM, tagName=INPUT, type=SUBMIT, action=click, value=Go);\n");
		Replay.main(new String[] {page.toUri().toString()});
		site.server.stop(0);
		Files.delete(page);
		// Only the checked y box and the button reach the query; clicking the image and the span
		// sends no request.
		assertEquals(List.of("/done?opt=y&go=Go"), site.requests);
	}
}

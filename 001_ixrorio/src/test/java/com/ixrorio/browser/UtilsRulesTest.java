/*
 * Checks Utils' rules on fake DOM elements built with a dynamic proxy. It covers XPaths and step
 * names taken from an element, the click gate and double clicks, and headers handed to the last
 * step. It also covers regex matching of sensitive values, JavaScript array text and relative
 * times.
 */
package com.ixrorio.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.ixrorio.script.elements.Link;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.Node;
import com.teamdev.jxbrowser.dom.NodeType;

class UtilsRulesTest
{
	@BeforeEach
	void newRecording()
	{
		ScriptConfig config = new ScriptConfig();
		config.addConfigParam("debugFlag", "off");
		config.addConfigParam("logFilePath", System.getProperty("java.io.tmpdir"));
		// initializeLists runs before each test so clicks and headers from one test do not reach
		// the next.
		Utils.initializeLists(null, new ScriptBrowserSettings(), config, new ScriptLog("utilsTest.debug", "utilsTest.error", config));
	}

	/** A page element with the given attributes (name, value, ...), added to its parent's children. */
	@SuppressWarnings("unchecked")
	private static Element el(String tag, Element parent, String... attrs)
	{
		List<Node> children = new ArrayList<Node>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attrs.length; i += 2)
			map.put(attrs[i], attrs[i + 1]);
		// The proxy answers only the Element methods listed; any other returns null, and a missing
		// attribute reads as an empty string.
		Element e = (Element) Proxy.newProxyInstance(Element.class.getClassLoader(), new Class<?>[] { Element.class }, (p, m, a) -> {
			switch (m.getName())
			{
				case "nodeName": return tag;
				case "attributeValue": return map.getOrDefault(a[0], "");
				case "attributes": return map;
				case "type": return NodeType.ELEMENT_NODE;
				case "parent": return Optional.ofNullable(parent);
				case "children": return children;
				// Identity equality and hash, so two elements with the same tag and attributes
				// stay distinct.
				case "equals": return p == a[0];
				case "hashCode": return System.identityHashCode(p);
				default: return null;
			}
		});
		// Adding to the parent's children gives the sibling counts the XPath indexes come from.
		if (parent != null)
			((List<Node>) parent.children()).add(e);
		return e;
	}

	@Test
	void xpathsAndStepNamesComeFromTheElement()
	{
		// main holds SPAN, DIV and target, so target is the second DIV: DIV[2].
		Element main = el("DIV", el("BODY", el("HTML", null)), "id", "main");
		el("SPAN", main);
		el("DIV", main);
		Element target = el("DIV", main, "name", "q t");
		// full path, then the path below the nearest ancestor id, then the element's own id (none)
		assertEquals("HTML/BODY[1]/DIV[1]/DIV[2] @@@@ //*[@id=\\\"main\\\"]/DIV[2]@@@@ ", Utils.getXPath(target));
		// A path without a leading slash gets one; one that has it is left alone.
		assertEquals("/HTML/BODY[1]/DIV[1]/DIV[2]", Utils.getProperXpath("HTML/BODY[1]/DIV[1]/DIV[2]"));
		assertEquals("/a", Utils.getProperXpath("/a"));

		// The name q t becomes q_t after the action.
		String first = Utils.addStepName("http://localhost/shop/cart.html", target, "click");
		assertTrue(first.startsWith("click_q_t"));
		// The same element and action named again give a different name.
		assertNotEquals(first, Utils.addStepName("http://localhost/shop/cart.html", target, "click"));
		// An id names the step too, with no suffix on its first use.
		assertEquals("enter_main", Utils.addStepName("http://localhost/", main, "enter"));
		// an element with neither id nor name is named after the page
		assertEquals("cart", Utils.addStepName("http://localhost/shop/cart.html", el("P", main), "click"));
	}

	@Test
	void clickGateStartsOpenAndADoubleClickTurnsTheLastClick()
	{
		assertTrue(Utils.allowClickEvt);
		Link link = new Link();
		link.setUserAction("click");
		Utils.addClick(link);
		// addDbClick turns the user action of the last added click into dblclick.
		Utils.addDbClick();
		assertEquals("dblclick", link.getUserAction());
	}

	@Test
	void collectedHeadersReachTheLastStepOnce()
	{
		Utils.addHeadersToLastElement(); // no step yet: nothing happens
		Link first = new Link(), last = new Link();
		Utils.addClick(first);
		Utils.addClick(last);
		Utils.rbuHeaderSet.add("\"HEADER=X-A:1");
		Utils.rbuHeaderSet.add("\"HEADER=X-B:2");
		Utils.addHeadersToLastElement();
		// Only the last step gets the headers, each on its own line ending in a comma, and the set
		// is then emptied.
		assertEquals("", first.getHeaders());
		assertTrue(last.getHeaders().matches("(?s)\\s*\"HEADER=X-A:1\",\n\\s*\"HEADER=X-B:2\",\n"));
		assertTrue(Utils.rbuHeaderSet.isEmpty());
	}

	@Test
	void sensitiveValuesMatchAWholeRegexIgnoringCase()
	{
		List<String> regexes = Arrays.asList("\\d{16}", "secret.*");
		// A regex must cover the whole value, in any case: SECRET-1 matches secret.*, while card
		// 4111111111111111 matches neither.
		assertTrue(Utils.match_regex_list(regexes, "4111111111111111"));
		assertTrue(Utils.match_regex_list(regexes, "SECRET-1"));
		assertFalse(Utils.match_regex_list(regexes, "card 4111111111111111"));
	}

	@Test
	void selectorOptionsGetAJavaScriptArray()
	{
		// Each entry is quoted with its inner quotes escaped; null gives an empty array.
		assertEquals("[\"data-test\",\"a\\\"b\"]", Utils.formatArrayList(Arrays.asList("data-test", "a\"b")));
		assertEquals("[]", Utils.formatArrayList(null));
	}

	@Test
	void timesSinceTheStartOfRecordingParseInAnyLocale()
	{
		// a locale that writes a decimal comma
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
		{
			Utils.setStartRecordTime(1000000);
			// 1002500 - 1000000 = 2500 ms gives 2.5 seconds, under that locale as under any.
			assertEquals(2.5, Utils.getRelativeTimeFromStart(1002500));
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}
}

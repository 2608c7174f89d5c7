/*
 * Runs GenerateRDTFlow directly, with no browser. init resets the static Utils state and the
 * script settings. step builds recorded elements, and write generates the flow and reads back
 * flow.java from the folder that Recorder.scriptDir resolves. Checks use assertInOrder, so they
 * look at the order of key statements rather than the exact text. Because Utils holds shared
 * static lists, init must run at the start of every test before any steps or transactions are
 * added.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.google.gson.Gson;
import com.ixrorio.browser.CustomTransaction;
import com.ixrorio.browser.Utils;
import com.ixrorio.script.RDTelements.Click;
import com.ixrorio.script.RDTelements.RDTAbstractElement;
import com.ixrorio.script.RDTelements.RDTBrowser;
import com.ixrorio.script.RDTelements.SendKey;
import com.ixrorio.script.formatters.html.GenerateRDTFlow;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The rules GenerateRDTFlow writes by: custom transactions by time, think times (in any locale), per-step transactions, xpaths. */
class RdtFlowRulesTest {

	/**
	 * Rebuilds Utils' lists from fresh settings, so a test sees no steps or transactions from an
	 * earlier one. addTransaction goes into the settings JSON and also into the
	 * record-to-existing-script flag.
	 */
	private static void init(boolean addTransaction) throws Exception {
		ScriptConfig config = new ScriptConfig();
		config.addConfigParam("debugFlag", "off");
		// The JSON has unquoted keys and single-quoted values, which Gson's lenient parsing
		// accepts; the boolean is spliced in as a bare literal.
		ScriptBrowserSettings s = new Gson().fromJson("{scriptPath:'" + Recorder.SCRIPT_PATH + "',scriptName:'demo',flowName:'flow',addTransaction:"
				+ addTransaction + "}", ScriptBrowserSettings.class);
		Utils.initializeLists(null, s, config, new ScriptLog("rdt.debug", "rdt.error", config));
		Utils.setRecordToExistedScript(addTransaction);
		// runlogic.xml is removed first, so each test can tell whether generation wrote it again.
		Files.deleteIfExists(Recorder.scriptDir().resolve("runlogic.xml"));
	}

	private static String write(RDTAbstractElement... steps) throws Exception {
		// Steps go to the generator in the order given, together with an empty map.
		new GenerateRDTFlow().generateScripts(List.of(steps), new HashMap<>());
		return Recorder.read("flow.java");
	}

	/**
	 * Generic so callers keep the concrete type for setters like setCsspath; every step gets
	 * method GET.
	 */
	private static <T extends RDTAbstractElement> T step(T e, String name, long time, String url, String xpath) {
		e.setName(name);
		e.setPageTimeStamp(time);
		e.setUrl(url);
		e.setType("GET");
		e.setXpath(xpath);
		return e;
	}

	private static void assertInOrder(String text, String... parts) {
		// Each search starts at the index of the previous match, so the parts must appear in the
		// given order.
		int at = 0;
		for (String part : parts) {
			at = text.indexOf(part, at);
			assertTrue(at >= 0, part + " missing in order:\n" + text);
		}
	}

	@Test
	void customTransactionsStartBeforeTheirStepAndEndByEndTimeWithThinkTimesBetweenSteps() throws Exception {
		init(false);
		RDTAbstractElement home = step(new RDTBrowser(), "home", 10000, "http://localhost/a", "");
		// The xpath parts are written back reversed and without spaces, as "D@@@@C@@@@B@@@@A".
		Click click = step(new Click(), "click", 12000, "", "A @@@@ B @@@@ C @@@@ D");
		SendKey keys = step(new SendKey(), "keys", 15500, "http://localhost/b", "//input");
		keys.setCsspath("input#q");
		keys.setValue("v");
		// Step times 1.0, 3.0 and 6.0 against the transactions: T1 (0.5–4.0) opens before home; T2
		// (2.0–2.5) opens before click and closes right after it, ahead of T1; T3 (5.0–9.0) opens
		// before keys and, ending past the last step, closes with NS_AUTO_STATUS.
		Utils.clickListVsTimeList.putAll(java.util.Map.of("home", 1.0, "click", 3.0, "keys", 6.0));
		Utils.customTrxList.addAll(List.of(new CustomTransaction(0.5, 4.0, "T1"), new CustomTransaction(2.0, 2.5, "T2"), new CustomTransaction(5.0, 9.0, "T3")));
		// on a machine whose locale writes a decimal comma, the think times still take a point
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		String flow;
		try {
			flow = write(home, click, keys);
		} finally {
			// Restores the default locale even if generation throws, so later tests in the same
			// JVM do not run under the German locale.
			Locale.setDefault(locale);
		}
		// Think times are the page time stamp gaps in seconds: (12000−10000)/1000 = 2 and
		// (15500−12000)/1000 = 3.5.
		assertInOrder(flow, "ns_start_transaction(\"T1\");", "ns_open_url();", "ns_page_think_time(2);", "ns_start_transaction(\"T2\");",
				"ns_click(        \"XPATH=D@@@@C@@@@B@@@@A\",", "ns_end_transaction(\"T2\", pageStatus);", "ns_end_transaction(\"T1\", pageStatus);",
				"ns_page_think_time(3.5);", "ns_start_transaction(\"T3\");", "ns_send_keys(\"URL=http://localhost/b\",\n    \"CSSPATH=input#q\",\n    \"XPATH=//input\",\n    \"VALUE=v\"",
				"ns_end_transaction(\"T3\", NS_AUTO_STATUS);", "ns_end_session();");
		// With addTransaction off, generation writes runlogic.xml again after init deleted it.
		assertTrue(Files.exists(Recorder.scriptDir().resolve("runlogic.xml")));
	}

	@Test
	void withAddTransactionEachStepIsItsOwnTransactionAndAnExistingScriptKeepsItsRunLogic() throws Exception {
		init(true);
		String flow = write(step(new RDTBrowser(), "home", 10000, "http://localhost/a", ""));
		// Each step is wrapped in a transaction named after that step.
		assertInOrder(flow, "pageStatus = nsApi.ns_start_transaction(\"home\");", "ns_open_url();",
				"pageStatus = nsApi.ns_end_transaction(\"home\", pageStatus);", "ns_page_think_time(");
		// When recording into an existing script, the run logic that init deleted is not written
		// again.
		assertFalse(Files.exists(Recorder.scriptDir().resolve("runlogic.xml")));
	}
}

/*
 * Turns a recorded browser flow into a C, Java or JavaScript script, along with its companion
 * files, inside the script directory. The constructor picks the language from the protocol and
 * sets the prefix placed before each API call. generateScripts writes the init, exit, spec and
 * type files unless the recording goes into an existing script, then calls generateFlowFile for
 * the flow body, and then writes the runlogic and detail files. For each captured element the flow
 * gets that element's comments and its API call. The call is either wrapped in its own transaction
 * or surrounded by custom transactions chosen by their start and end times, and a think-time call
 * follows it. Custom transactions are taken from the shared Utils.customTrxList, and their pending
 * ends wait in this instance's sorted lists between calls.
 */
package com.ixrorio.script.formatters.html;

import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.TabActionEvent;
import com.ixrorio.script.formatters.OutputFormatter;
import com.ixrorio.script.formatters.legacy.ScriptCaptureGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pac1.Bean.Config;
import pac1.Bean.ScriptFlowUtils;

public class ClickAndScript implements OutputFormatter {

	public static String CLICK_AND_SCRIPT_DIR = "clickAndScript";
	public static String END_OF_LINE = "\n";
	/**
	 * Parallel to endTrxListName: the same index holds the end time and name of one started but
	 * not yet ended custom transaction. fillDataInSortedOrder keeps both lists ascending by end
	 * time, and entries leave from the head.
	 */
	private ArrayList<Double> endTrxListTime = new ArrayList<>();
	private ArrayList<String> endTrxListName = new ArrayList<>();
	File scriptDir;
	private String className = "ClickAndScript";
	/**
	 * Also used as the file extension of the flow, init and exit files, so it must stay "c",
	 * "java" or "js".
	 */
	private String scriptType = "c";
	/**
	 * Prefix put before every emitted API call: empty for C, and an assignment to status through
	 * nsApi for Java and JS.
	 */
	private String nsAPiAppend = "";

	/**
	 * Uses CRLF line breaks and is spliced into the header by generateFlowFile, right after the
	 * header's last comment closer.
	 */
	private String rbuTipsTxt = "\r\n" + 
			"/* Notes :\r\n" + 
			"    There are few additional arguments in all click and script APIs which can be used based on the need:\r\n" + 
			"    \r\n" + 
			"    #NetworkIdleTimeout=<network_idle_timeout_ms>\r\n" + 
			"    The network idle timeout, measured in milliseconds (ms), has a default value of 1500 ms. \r\n" + 
			"    If the onLoad event is triggered, and there is no network activity for this duration, the page will be considered as fully loaded. \r\n" + 
			"    It may be necessary to adjust this setting when the expected time gap between two calls exceeds the default value of 1500 ms.\r\n" + 
			"\r\n" + 
			"    #PageLoadTimeout=<page_load_timeout_sec>\r\n" + 
			"    This defines the maximum waiting time in seconds for a VUser (Virtual User) to wait for a page to load.\r\n" + 
			"    If the page doesn't load within this duration, the page loading will be aborted, and any captured requests up to that point will be saved. \r\n" + 
			"    This feature is particularly useful when a specific page's load time exceeds the configured limit in the scenario. \r\n" + 
			"    The default value in the scenario is 60 seconds, which can be adjusted, but it will apply to all steps and pages.\r\n" + 
			"\r\n" + 
			"    #VisualIdleTimeout=<visual_idle_timeout_ms>\r\n" + 
			"    This parameter sets the visual idle timeout in milliseconds, with a default value of 1500 ms. After the network becomes idle, the VUser will wait for visual changes to stabilize.\r\n" + 
			"    If there are no visual changes within this window of time after the network becomes idle, the page will be marked as visually complete. \r\n" + 
			"    This functionality proves valuable when a specific page's load time exceeds the configured limit in the scenario. \r\n" + 
			"    The default value in the scenario is 60 seconds, which can be adjusted, though it will apply to all steps and pages.\r\n" + 
			"\r\n" + 
			"    #AuthCredential=<username>:<password>\r\n" + 
			"    Provide authentication credentials in the format <username>:<password>. AuthCredential is used to supply authentication credentials for websites that require login. \r\n" + 
			"    The credentials (username and password) are passed in the first API request, either in ns_browser or ns_web_url.\r\n" + 
			"\r\n" + 
			"    #Optional=<0 or 1>\r\n" + 
			"    Optional is a flag used to prevent a specific transaction from affecting the rest of the transactions. \r\n" + 
			"    For instance, in cases involving popups, if the popup doesn't appear, the transaction could fail, disrupting the entire test. By setting Optional to 1, the test will continue even if the transaction fails.\r\n" + 
			"\r\n" + 
			"    #heroElementID=<element id selector>\r\n" + 
			"    #heroElementXPATH=<element xpath selector>\t\r\n" + 
			"    #heroElementXPATH1=<alternative element xpath selector>\r\n" + 
			"    #heroElementCSSPATH=<csspath selector>\t\r\n" + 
			"    #heroElementDOMSTRING=<domstring>\r\n" + 
			"    #heroElementMark=<value>\r\n" + 
			"    #heroElementMeasure=<value>\r\n" + 
			"    Visual progress is considered complete when the HeroElement becomes visible on the screen. Users can specify any element as the hero element using the above arguments.\r\n" + 
			"-----------------------------------------------------------------------------*/\r\n";

	public ClickAndScript() {

		// Matching ignores case; any other protocol string falls through to the C script type.
		if (Utils.getProtocol().equalsIgnoreCase("WebClickAndScript(JAVA)")) {
			scriptType = "java";
		} else if (Utils.getProtocol().equalsIgnoreCase("WebClickAndScript(Javascript)")) {
			scriptType = "js";
		} else {
			scriptType = "c";
		}
		if (scriptType.equals("java")) {
			nsAPiAppend = "status = nsApi.";
		} else if (scriptType.equals("js")) {
			// Adds "await " only when recordjs.await is neither empty nor "0", so a value of "1"
			// yields "status = await nsApi.".
			nsAPiAppend = "status = "
					+ (!Config.getValue("recordjs.await").equals("")
							&& !Config.getValue("recordjs.await").equals("0") ? "await " : "")
					+ "nsApi.";
		} else {
			nsAPiAppend = "";

		}
		// Creates the script directory and any missing parents at construction, so every later
		// write targets an existing folder.
		scriptDir = new File(Utils.getScriptNameWithPath());
		scriptDir.mkdirs();

	}

	/**
	 * Writes <flowName>.<scriptType> in scriptDir. FileOutputStream opens without append, so a
	 * rerun replaces the earlier flow file.
	 */
	private void generateFlowFile(List<AbstractElement> eventCaptureList)
	{
		Utils.scriptLog.debugLog(className, "generateEventsCapture", "", "", "Method called.");
		PrintStream flowFileContent = null;
		try (FileOutputStream outputFile = new FileOutputStream(
				scriptDir + File.separator + Utils.getFlowName() + "." + scriptType);) {

			// The C footer only closes the function, while the Java footer returns status and
			// closes both the method and the class.
			String footerC = "}" + Utils.END_OF_LINE;
			String footerJava = ScriptCaptureGenerator.TAB_LEVEL2 + "return status;" + Utils.END_OF_LINE
					+ ScriptCaptureGenerator.TAB_LEVEL1 + "}" + Utils.END_OF_LINE + "}" + Utils.END_OF_LINE;
			String headerC = "void " + Utils.getFlowName() + "()" + Utils.END_OF_LINE + "{" + Utils.END_OF_LINE;

			String headerJava = "public class " + Utils.getFlowName() + " implements NsFlow" + Utils.END_OF_LINE + "{"
								+ Utils.END_OF_LINE
								+ ScriptCaptureGenerator.TAB_LEVEL1
								+ "public int execute(NSApi nsApi) throws Exception"
								+ Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL1 + "{" + Utils.END_OF_LINE
								+ ScriptCaptureGenerator.TAB_LEVEL2 + "int status = 0;"
								+ Utils.END_OF_LINE + Utils.END_OF_LINE;

			// No autoflush; the close in finally flushes the UTF-8 text before the stream is
			// released.
			flowFileContent = new PrintStream(outputFile, false, "UTF-8");
			String scriptHeader;
			if (scriptType.equalsIgnoreCase("java")) {
				scriptHeader = ScriptFlowUtils.getHeadersForJavaType(Utils.getFlowName(),
						Utils.getScriptName(), true,Utils.getScriptBrowserSettings()
						.getUserName(),Utils.getScriptBrowserSettings().getBuildVersion(),
						"",Utils.getScriptBrowserSettings().isScriptOldPackageType());
			} else {
				scriptHeader = getHeadersByScriptLang();
			}
				
			//check to add rbu header
			int index = scriptHeader.lastIndexOf("*/");
			if(index != -1) {
				index += 2;
				scriptHeader = scriptHeader.substring(0, index) + rbuTipsTxt + scriptHeader.substring(index);
			}
			flowFileContent.print(scriptHeader);
			// Java gets the class and execute opener; JS and C get getInitScriptTemplate.
			flowFileContent.print(scriptType.equalsIgnoreCase("java") ? headerJava : getInitScriptTemplate());

			for (int index1 = 0; index1 < eventCaptureList.size(); index1++) 
			{
				AbstractElement obj = eventCaptureList.get(index1);
				if(obj.getCommentList()!=null)
				{
					for(String comment : obj.getCommentList())
					{
						flowFileContent.print(ScriptFlowUtils.appendIndent()+comment);
					}
				}
				boolean isTabEvent = false;
				// Tab actions never get their own transaction wrap, even when per-step
				// transactions are enabled.
				if (obj instanceof TabActionEvent) {
					isTabEvent = true;
				}

				// With per-step transactions on, custom transactions are not processed for this
				// step; they are handled only in the else branch.
				if (Utils.getScriptBrowserSettings().isAddTransaction() && !isTabEvent) {
					addTransactionToFlow(flowFileContent, obj);

				} else {
					if (Utils.clickListVsTimeList != null){
						flowFileContent.print(addCustomStartTransactionToPages(
							Utils.clickListVsTimeList.get(obj.getStepName()),
							scriptType,
							ScriptFlowUtils.appendIndent()));
					}
					// The element's toString supplies the call text itself; only the indent and
					// the language prefix are added here.
					flowFileContent.print(ScriptFlowUtils.appendIndent()+ nsAPiAppend + obj.toString());
					flowFileContent.print("\n");
					if(Utils.clickListVsTimeList != null) {
						// Pending ends are compared with the next step's action time, so a custom
						// transaction ending before the next action closes right after this step.
						// On the last step, lastPageAction is true and every remaining end is
						// written.
						if (index1 + 1  < eventCaptureList.size()) {
							flowFileContent.print(addCustomEndTransactionToPages(Utils.clickListVsTimeList.get(eventCaptureList.get(index1 + 1).getStepName()),
									scriptType, false,
									ScriptFlowUtils.appendIndent()));
						} else if (index1 == eventCaptureList.size() - 1) {
							flowFileContent.print(addCustomEndTransactionToPages(Utils.clickListVsTimeList.get(obj.getStepName()),
									scriptType, true,
									ScriptFlowUtils.appendIndent()));
						}
					}
				}
				// Think time follows every step, tab actions and transaction-wrapped steps
				// included.
				addThikTimeToPage(flowFileContent, index1, eventCaptureList);
				flowFileContent.print("\n\n");
			}
			// JS shares the Java footer because its template also opens a class with an execute
			// method.
			flowFileContent.print((scriptType.equalsIgnoreCase("java") || scriptType.equalsIgnoreCase("js")) ? footerJava : footerC);

		} catch (IOException e) {
			// The failure is logged only; a partly written flow file may remain on disk.
			Utils.scriptLog.stackTraceLog(className, "generateEventsCapture", "", "",
					"IOException in creating file ", e);
		} finally {
			if (null != flowFileContent) {
				flowFileContent.close();
			}
		}
	}

	/**
	 * Wraps one step in a transaction named after its step, with start, call and end each on its
	 * own indented line; the end uses NS_AUTO_STATUS.
	 */
	private void addTransactionToFlow(PrintStream flowFileContent, AbstractElement obj) {
		Utils.scriptLog.debugLog(className, "addTransactionToFlow ", "", "", "Method called.");
		try {

			flowFileContent.print("\n");
			flowFileContent.print(ScriptFlowUtils.appendIndent());
			flowFileContent.print(nsAPiAppend + "ns_start_transaction(\"" + obj.getStepName() + "\");\n");
			flowFileContent.print(ScriptFlowUtils.appendIndent()+ nsAPiAppend + obj.toString());
			flowFileContent.print("\n");
			flowFileContent.print(ScriptFlowUtils.appendIndent());
			flowFileContent
					.print(nsAPiAppend + "ns_end_transaction(\"" + obj.getStepName() + "\", NS_AUTO_STATUS);\n");

		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "addTransactionToFlow ", "", "",
					"Exception occurs in adding transactrion. ", e);

		}
	}

	/**
	 * Think time in seconds is the gap from this step's load end to the next step's timestamp.
	 * Example: timestamp 10000, load time 12000, next timestamp 15500 gives 3.5. A load time of
	 * 16000 would go negative, so it falls back to 15500 minus 10000, giving 5.5.
	 */
	private void addThikTimeToPage(PrintStream flowFileContent, int index, List<AbstractElement> eventCaptureList) {
		Utils.scriptLog.debugLog(className, "addThikTimeToPage ", "", "", "Method called.");

		try {

			double nextPageDiff;
			double time = System.currentTimeMillis();
			double pageLoadTime = eventCaptureList.get(index).getPageTimeStamp();
			// A load time of zero or less means none was captured, so the step's timestamp is used
			// instead.
			if (eventCaptureList.get(index).getPageLoadTime() > 0) {
				pageLoadTime = eventCaptureList.get(index).getPageLoadTime();
			}
			// The last step has no successor, so it is measured against the current clock.
			if (index == eventCaptureList.size() - 1) {
				nextPageDiff = ((time - pageLoadTime) / 1000);
				if (nextPageDiff < 0) {
					nextPageDiff = ((time - eventCaptureList.get(index).getPageTimeStamp()) / 1000);
				}

			} else {

				nextPageDiff = ((eventCaptureList.get(index + 1).getPageTimeStamp() - pageLoadTime) / 1000);

				if (nextPageDiff < 0) {
					nextPageDiff = ((eventCaptureList.get(index + 1).getPageTimeStamp()
							- eventCaptureList.get(index).getPageTimeStamp()) / 1000.0);
				}
			}
			// Any gap still negative after the fallbacks is turned positive, so the emitted think
			// time is never below zero.
			if (nextPageDiff < 0) {
				nextPageDiff = nextPageDiff * -1;
			}

			// Up to three decimals, so 1.23456 prints as 1.235 and 2.0 prints as 2, with a decimal
			// point in any locale.
			DecimalFormat df = new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
			flowFileContent.print("\n");
			flowFileContent.print(ScriptFlowUtils.appendIndent());
			flowFileContent.print(nsAPiAppend + "ns_page_think_time(" + df.format(nextPageDiff) + ");\n");

		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "addThikTimeToPage", "", "",
					"Exception occurs in adding pagethink time. ", e);

		}
	}

	@Override
	public void generateScripts(List<AbstractElement> eventCaptureList, Map eventCaptureServerMap) {

		try {
			// When recording into an existing script, the scaffold and runlogic files are left
			// untouched, but the flow and detail files are still regenerated.
			if(!Utils.isRecordToExistedScript())
			{
				// Unlike the constructor, this match is case-sensitive; any other protocol takes
				// the generic branch, named by scriptType.
				if (Utils.getProtocol().equals("WebClickAndScript(JAVA)")) {
						
						String initScriptContent = ScriptFlowUtils.getDataForJavaTypeFile("init_script",
								Utils.getScriptName(),
								true,
								Utils.getScriptBrowserSettings().getUserName(),
								Utils.getScriptBrowserSettings().getBuildVersion());
						Utils.createFile(scriptDir + File.separator + "init_script" + "."+"java", initScriptContent);
						
						String exitScriptContent = ScriptFlowUtils.getDataForJavaTypeFile("exit_script",
								Utils.getScriptName(),
								true,
								Utils.getScriptBrowserSettings().getUserName(),
								Utils.getScriptBrowserSettings().getBuildVersion());
						Utils.createFile(scriptDir + File.separator + "exit_script" + "."+"java", exitScriptContent);
						
						Utils.createFile(scriptDir + File.separator + "registrations.spec", "\n\n");
						Utils.createFile(scriptDir + File.separator + ".script.type", ScriptFlowUtils.getDataForScriptTypeFile("JAVA","CLICK_AND_SCRIPT"));
				}
				else {
					
					String init_script = ScriptFlowUtils.getDataForFileWithType(scriptType, "init_script",
							true,
							Utils.getScriptBrowserSettings().getUserName(),
							Utils.getScriptBrowserSettings().getBuildVersion());
					Utils.createFile(scriptDir + File.separator + "init_script" + "."+scriptType, init_script);
					
					String exit_script = ScriptFlowUtils.getDataForFileWithType(scriptType, "exit_script",
							true,
							Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion());
					Utils.createFile(scriptDir + File.separator + "exit_script" + "."+scriptType, exit_script);
					
					Utils.createFile(scriptDir + File.separator + ".script.type", ScriptFlowUtils.getDataForScriptTypeFile(scriptType,"CLICK_AND_SCRIPT"));
					Utils.createFile(scriptDir + File.separator + "registrations.spec", "\n\n");
					
					// Only JS scripts get a package.json, built from the script name.
					if (scriptType.equals("js")) {

						String json = String.format(ScriptFlowUtils.JSON_DATA_FOR_JS, Utils.getScriptName());
						Utils.createFile(scriptDir + File.separator + "package" + "."+"json", json);
					}
				}
				
			}
			

			// Runs after the scaffold files; runlogic receives the upper-cased type, such as "JS"
			// or "C".
			generateFlowFile(eventCaptureList);
			if(!Utils.isRecordToExistedScript())
			Utils.createRunlogicFiles(scriptType.toUpperCase());

			// The three detail writers run only if flow generation returned normally.
			Utils.generateEventDetail(scriptDir, eventCaptureServerMap);
			Utils.generateUrlInfoListDetail(scriptDir, eventCaptureServerMap, eventCaptureList);
			Utils.generatePageAndPageListDetail(scriptDir.toString());

		} catch (Exception e) {
			// Any exception skips the remaining steps and is only logged.
			Utils.scriptLog.stackTraceLog(className, "generateScripts", "", "", "Exception ", e);

		}
		return;
	}
	

	/**
	 * Consumes the shared custom-transaction list from its head while the start time is below the
	 * action time. Because the loop stops at the first later start, the list is expected in start
	 * order. Example: starts 100, 250 and 400 with action 300 emit the first two and keep the
	 * third.
	 */
	public String addCustomStartTransactionToPages(double pageActionTime,  String scriptType,String tabSpace) {
		Utils.scriptLog.debugLog(className, "addCustomStartTransactionToPages ", "",
				"", "Method called.");
		StringBuffer buf = new StringBuffer();
		// always take the head of the list, since handled entries are removed
		while (!Utils.customTrxList.isEmpty()) {
			double trxTime = Utils.customTrxList.get(0).getStartTime();
			String trxName = Utils.customTrxList.get(0).getTransactionName();
			if (trxTime < pageActionTime) {
				buf.append(tabSpace+nsAPiAppend+"ns_start_transaction(\"" + trxName + "\");\n");
				// The end is queued before removal so that addCustomEndTransactionToPages can
				// close it after a later step.
				fillDataInSortedOrder(Utils.customTrxList.get(0).getEndTime(),trxName, endTrxListTime, endTrxListName);
				Utils.customTrxList.remove(0);
			} else {
				break;
			}

		}
		return buf.toString();
	}
	
	/**
	 * Emits ends from the head of the sorted end lists. Because the head is always read and every
	 * removal resets index to 0, the loop runs until the lists empty, or until the head's end time
	 * is not below the action time on a step that is not the last. Example: ends 200 and 500 with
	 * action 300 close only the 200 transaction.
	 */
	public String addCustomEndTransactionToPages(double pageActionTime,  String scriptType,boolean lastPageAction,String tabSpace) {
		Utils.scriptLog.debugLog(className, "addCustomEndTransactionToPages ", "",
				"", "Method called.");
		StringBuffer buf = new StringBuffer();
		int index =0;
		while ( index < endTrxListTime.size()) {
			
			double trxTime = endTrxListTime.get(0);
			
			String trxName = endTrxListName.get(0);
			
			if (trxTime < pageActionTime) {
				buf.append(tabSpace+nsAPiAppend+"ns_end_transaction(\"" + trxName + "\", NS_AUTO_STATUS);\n");
				endTrxListTime.remove(0);
				endTrxListName.remove(0);	
				index = 0;
				
			} else if (lastPageAction) {
				buf.append(tabSpace+nsAPiAppend+"ns_end_transaction(\"" + trxName + "\", NS_AUTO_STATUS);\n");
				endTrxListTime.remove(0);
				endTrxListName.remove(0);	
				index = 0;
				
			} else {
				index++;
				break;
			}
		}
			
		return buf.toString();
	}

	/**
	 * Inserts before the first strictly greater end time, which keeps equal times in arrival
	 * order. Example: inserting 300 into [200, 500] gives [200, 300, 500], while another 500 goes
	 * after the existing 500. Both lists receive the same position, keeping them paired.
	 */
	void fillDataInSortedOrder(double trxTimeEnd, String trxName,ArrayList<Double> endTrxListTime,ArrayList<String> endTrxListName) {
		Utils.scriptLog.debugLog(className, "fillDataInSortedOrder ", "", "", "Method called.");

		boolean isInserted = false;
		for (int index = 0; index < endTrxListTime.size(); index++) {
			if (trxTimeEnd < endTrxListTime.get(index)) {
				endTrxListTime.add(index, trxTimeEnd);
				endTrxListName.add(index, trxName);
				isInserted = true;
				break;
			}
		}
		if (!isInserted) {
			endTrxListName.add(trxName);
			endTrxListTime.add(trxTimeEnd);
		}

	}

	
	
	/**
	 * Fills the shared header template with flow name, user, current date-time and build version,
	 * then appends the JS or C import block.
	 */
	private String getHeadersByScriptLang() {
		StringBuffer headerData = new StringBuffer();
		String headerTemplate = String.format(ScriptFlowUtils.HEADER_TEMPLATE,
				Utils.getFlowName(),
				Utils.getScriptBrowserSettings().getUserName(),
				ScriptFlowUtils.getDateTime(),
				Utils.getScriptBrowserSettings().getBuildVersion());

		headerData.append(headerTemplate);

		if (scriptType.equalsIgnoreCase("js")) {
			headerData.append(ScriptFlowUtils.IMPORT_HEADER_FOR_Js);
		} else {
			headerData.append(ScriptFlowUtils.IMPORT_HEADER_FOR_C);
		}
		return headerData.toString();
	}

	private String getInitScriptTemplate() {
		String strTemplate = "";
		if (scriptType.equalsIgnoreCase("js")) {
			// The JS flow is a class extending NsFlow with an async execute method that declares
			// status; a carriage return precedes END_OF_LINE on the class line.
			strTemplate = "export class " + Utils.getFlowName() + " extends NsFlow {" + "\r" + Utils.END_OF_LINE +
					"  async execute(nsApi) {" + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2 + "let status = 0;"
					+ Utils.END_OF_LINE + Utils.END_OF_LINE;
		} else {
			// The C flow only opens a void function, which the C footer in generateFlowFile
			// closes.
			strTemplate = "void " + Utils.getFlowName() + "()" + Utils.END_OF_LINE + "{"
					+ Utils.END_OF_LINE;
		}
		return strTemplate;
	}
}

/*
 * Sets up a recorded script's directory and writes its files from a list of elements and a
 * page-to-URLs map. The constructor picks the script language from the protocol and creates the
 * directory. generateScripts adjusts the map for split pages and, for a new script, writes the
 * init, exit, registration and script-type files. It then writes event details, urlInfo.list, page
 * listings and the flow file, handing the flow to WebCBrowser or WebCGenerator. These later output
 * steps each have their own catch, so a failing step is logged and the following ones still run.
 */
package com.ixrorio.script.formatters.c;

import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.formatters.OutputFormatter;

import java.io.File;
import java.util.List;
import java.util.Map;

import pac1.Bean.ScriptFlowUtils;

public class WebCFormattor implements OutputFormatter {

	public static String WEB_C_DIR = "WebC";
	/**
	 * Script file extension and language: "c" unless the constructor selects "java" or "js".
	 */
	public String scriptLang = "c";
	File scriptDir;
	private String className = "WebCFormattor";

	public WebCFormattor() {
		Utils.scriptLog.debugLog(className, "", "", "", "constructor called.");
		// Protocol strings must match exactly; any other protocol, including WebBrowser, keeps
		// "c".
		if (Utils.getProtocol().equals("WebJava(HTTP/HTML)")) {
			scriptLang = "java";
		} else if (Utils.getProtocol().equals("WebJavascript(HTTP/HTML)")) {
			scriptLang = "js";
		}

		// Creates the script directory and any missing parents before files are written into it.
		scriptDir = new File(Utils.getScriptNameWithPath());
		scriptDir.mkdirs();
	}

	private void generateEventsForFlow(Map urlMap) {
		Utils.scriptLog.debugLog(className, "generateEventsForFlow", "", "",
				"method called.");
		
		
		// Only the WebBrowser protocol uses the browser flow writer; every other protocol goes to
		// WebCGenerator, and both write into the script directory.
		if (Utils.getProtocol().equals("WebBrowser")) {
			WebCBrowser browserFlowGenerator = new WebCBrowser();
			browserFlowGenerator.generateFlowFileForWebBrowser(scriptDir.getPath(), urlMap);
		} else {
			WebCGenerator flowGenerator = new WebCGenerator();
			flowGenerator.generate(scriptDir.getPath(), urlMap);
		}
	}

	@Override
	public void generateScripts(List<AbstractElement> testList, Map urlMap) {
		Utils.scriptLog.debugLog(className, "generateScripts", "", "",
				"method called.");
		try {
			Utils.addLastPageLeftUrlsToInlineUrlsOfLastPage();

			// A null result means no split changes, and the original map is used for all later
			// steps.
			Map newMap = Utils.modifyMapForSplit(urlMap);
			if (newMap != null)
				urlMap = newMap;

			// Skeleton files are created only for a new script, not when recording into an
			// existing one; Java scripts use their own content builder and script type JAVA.
			if (!Utils.isRecordToExistedScript() && scriptLang.equals("java")) {
				Utils.createFile(
						scriptDir + File.separator + "init_script.java",
						ScriptFlowUtils.getDataForJavaTypeFile("init_script",
								Utils.getScriptName(), true, Utils
										.getScriptBrowserSettings().getUserName(),
										Utils.getScriptBrowserSettings().getBuildVersion()));

				// create exit script
				Utils.createFile(
						scriptDir + File.separator + "exit_script.java",
						ScriptFlowUtils.getDataForJavaTypeFile("exit_script",
								Utils.getScriptName(), true, Utils
										.getScriptBrowserSettings().getUserName(),
										Utils.getScriptBrowserSettings().getBuildVersion()));
				// create registrations.spec
				Utils.createFile(scriptDir + File.separator
						+ "registrations.spec", "\n\n");

				// create .script.type
				Utils.createFile(
						scriptDir + File.separator + ".script.type",
						ScriptFlowUtils
								.getDataForScriptTypeFile("JAVA", ""));
			} else if (!Utils.isRecordToExistedScript()) {
				// create init script
				Utils.createFile(
						scriptDir + File.separator + "init_script."
								+ this.scriptLang,
						ScriptFlowUtils.getDataForFileWithType(
								this.scriptLang, "init_script", true, Utils
										.getScriptBrowserSettings().getUserName(),
										Utils.getScriptBrowserSettings().getBuildVersion()));

				// create exit script
				Utils.createFile(
						scriptDir + File.separator + "exit_script."
								+ this.scriptLang,
						ScriptFlowUtils.getDataForFileWithType(
								this.scriptLang, "exit_script", true, Utils
										.getScriptBrowserSettings().getUserName(),
										Utils.getScriptBrowserSettings().getBuildVersion()));
				// create registrations.spec
				Utils.createFile(scriptDir + File.separator
						+ "registrations.spec", "\n\n");
				// create .script.type
				// WebBrowser protocol uses script type "C" with sub type "WEB_BROWSER"
				if(Utils.getProtocol().equals("WebBrowser")){
					Utils.createFile(
							scriptDir + File.separator + ".script.type",
							ScriptFlowUtils
									.getDataForScriptTypeFile("C", "WEB_BROWSER"));
				}
				else{
					// Other protocols record their language, e.g. js, as the script type, with no
					// sub type.
					Utils.createFile(
							scriptDir + File.separator + ".script.type",
							ScriptFlowUtils
									.getDataForScriptTypeFile(this.scriptLang, ""));
					}
				
				// create package.json file when scriptType is JS
				if (scriptLang.equals("js")) {
					// package.json is produced by formatting JSON_DATA_FOR_JS with the script
					// name.
					Utils.createFile(
							scriptDir + File.separator + "package.json",
							String.format(ScriptFlowUtils.JSON_DATA_FOR_JS,
									Utils.scriptName));
				}
			}
			// Wrapped on its own so a failure here is logged without skipping urlInfo.list, the
			// page listings or the flow file.
			try {
				// Generate request response header files
				Utils.generateEventDetail(this.scriptDir, urlMap);
			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className, "generateScripts", "",
						"",
						"Exception in generating request response header files. ",
						e);
			}

			try {
				// create urlInfo.list file
				Utils.generateUrlInfoListDetail(this.scriptDir, urlMap, testList);
			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className, "generateScripts", "",
						"", "Exception in generating urlInfo.list file. ", e);
			}

			// generate pages.html and pageList.html files
			try {
				Utils.generatePageAndPageListDetail(this.scriptDir.toString());
			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className, "generateScripts", "",
						"",
						"Exception in generating pages.html and pageList.html files. ",
						e);
			}

			try {
				// create flow file
				this.generateEventsForFlow(urlMap);
			
				
				// Runlogic files are made only for new scripts of an HTTP/HTML protocol, with the
				// language upper-cased (js gives JS); they share this try with the flow step, so
				// they are skipped if that step throws.
				if (!Utils.isRecordToExistedScript()
						&& Utils.getProtocol().contains("(HTTP/HTML)")) {
					// Generate runlogic files
					Utils.createRunlogicFiles(this.scriptLang.toUpperCase());
				}

			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className, "generateScripts", "",
						"", "Exception in generating flow file. ", e);
			}
		} catch (Exception e) {
			// Catches failures from the map adjustment and skeleton files; nothing is rethrown to
			// the caller.
			Utils.scriptLog.stackTraceLog(className, "generateScripts", "", "",
					"Exception ", e);
		}
	}
}

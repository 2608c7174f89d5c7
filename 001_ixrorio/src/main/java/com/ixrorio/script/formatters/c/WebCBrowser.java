/*
 * Writes the C flow file for the WebBrowser protocol, with one ns_ext_browser_url call per
 * recorded page. The calls are built into a buffer and printed to <flowName>.c under the given
 * directory. generateFlowFileForWebBrowser walks the pages in the order of Utils.pageName and asks
 * a WebCGenerator for each page's first valid URL. For each page it adds recorded comments, HTTP
 * authentication placeholders, snapshot arguments, the fixed browser setting keywords and a
 * think-time call. The position in Utils.scriptListForComment is carried from page to page, errors
 * are logged rather than thrown, and the stream is closed in a finally block.
 */
package com.ixrorio.script.formatters.c;

import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.Utils;
import com.ixrorio.script.formatters.legacy.ScriptCaptureGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUrlBean;
import pac1.Bean.ScriptUtilsBean;

public class WebCBrowser {
	/**
	 * Opened on the flow file during each call and kept as a field so the finally block can close
	 * it.
	 */
	private PrintStream writer;
	private static String className = "WebCBrowser";
	/**
	 * Appended after the snapshot arguments of every page call, so each call ends with the same
	 * five NS_EX_BROWSER_* constants; it starts with a comma because it continues the argument
	 * list.
	 */
	private String settingKeyword = "," + Utils.END_OF_LINE
			+ ScriptCaptureGenerator.TAB_LEVEL2
			+ "NS_EX_BROWSER_WAIT_TIME,         // Wait time in seconds for page loading"
			+ Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2
			+ "NS_EX_BROWSER_DEFAULT_PROFILE,   // User profile"
			+ Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2
			+ "NS_EX_BROWSER_LOG_FILE,          // Browser log path where HAR files are created"
			+ Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2
			+ "NS_EX_BROWSER_VNC_DISPLAY,       // Browser display Id (Vncserver display id)"
			+ Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2
			+ "NS_EX_BROWSER_PROC_LOGS_PAGE     // Process logs for reports after every page (1) or at the end of session (0)";

	/**
	 * Call skeleton: $PAGE_NAME$ becomes the page name, and the indented $$$URL$$$ placeholder
	 * with its opening quote becomes the escaped URL, while the trailing quote stays to close the
	 * URL string.
	 */
	private static String methodTemplate = "ns_ext_browser_url (\"$PAGE_NAME$\","
			+ Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2
			+ "\"$$$URL$$$\"";

	/**
	 * Picks each page's first valid URL and tests it for HTTP authentication; its static templates
	 * close each call and the whole script.
	 */
	private WebCGenerator webCGenerator = new WebCGenerator();

	WebCBrowser() {
	}

	public void generateFlowFileForWebBrowser(String path, Map<String, List<URLTracker>> urlMap) {
		Utils.scriptLog.debugLog(className, "generateFlowFileForWebBrowser", "",
				"", "method called.");

		// Opening of the flow function named after the flow, e.g. flow name flow1 gives "void
		// flow1()" followed by a line holding "{".
		String methodStartTemplate = "void " + Utils.getFlowName() + "()"
				+ Utils.END_OF_LINE + "{" + Utils.END_OF_LINE;
		// The output file is <path>/<flowName>.c; opening the stream creates or truncates it
		// before any content is built.
		File tempFile = new File(path + File.separator + Utils.getFlowName()
				+ ".c");

		try {
			FileOutputStream stream = new FileOutputStream(tempFile);
			this.writer = new PrintStream(stream, false, "UTF-8");

			StringBuffer script = new StringBuffer();
			String baseUrl = "";

			// With no pages the file holds only the function opening and the end template, with no
			// header comments and no snapshot lookup.
			if (urlMap.size() <= 0) {
				script.append(methodStartTemplate);
			} else {
				Utils.scriptLog.debugLog(className,
						"generateFlowFileForWebBrowser", "", "",
						"Putting header comments in Buffer.");
				script.append(ScriptFlowUtils.getHeaders(Utils.getFlowName(),
						true, Utils.getScriptBrowserSettings().getUserName(),
						Utils.getScriptBrowserSettings().getBuildVersion()));
				script.append(methodStartTemplate);

				// Snapshot details per page name are read from dump/<flowName>/ under the script
				// path; each entry is a String array whose index 1 is the pre-snapshot value and
				// index 2 the snapshot value.
				LinkedHashMap snapShotInfo = ScriptUrlBean.getSnapShotInfoInNsBrowser(path
						+ File.separator + "dump" + File.separator
						+ Utils.getFlowName() + File.separator);

				Utils.scriptLog.debugLog(className,
						"generateFlowFileForWebBrowser", "", "",
						"Processing URLs with list size=" + urlMap.size());

				// Position in Utils.scriptListForComment where the next page starts scanning, so
				// comments written for an earlier page are not scanned again.
				int commentIndex = 0;

				// Pages are visited by index into Utils.pageName, so that list must hold at least
				// urlMap.size() names in recording order; a name with no map entry produces
				// nothing.
				for (int i = 0; i < urlMap.size(); i++) {
					String pageName = Utils.pageName.get(i);
					String extraSettings = "";
					String httpAuth = "";

					List<URLTracker> list = urlMap.get(pageName);
					if (null != list) {
						// below 0 value will always get the first valid url
						URLTracker url = webCGenerator.getValidURL(list, 0);
						// A page without a usable URL produces no call and none of its comments.
						if (url == null) {
							Utils.scriptLog.debugLog(className,
									"generateFlowFileForWebBrowser", "", "",
									"Since can not determine first URL to be scripted, skipping the page="
											+ pageName);
							continue;
						}

						String redirectUrl = null;
						if (url.getRedirectUrl() != null) {
							redirectUrl = url.getRedirectUrl();
						}

						// An authenticated URL gets two explanatory comment lines above its call,
						// plus placeholder user name and password arguments right after the URL.
						if (webCGenerator.isNTLMAuthenticateEnabled(url)) {
							Utils.scriptLog
									.debugLog(className,
											"generateFlowFileForWebBrowser",
											"",
											"",
											"URL has HTTP authentication (NTLM/Kerberos/Basic/Digest) enabled");
							script.append(ScriptCaptureGenerator.TAB_LEVEL1
									+ "// Following URL has HTTP authentication (NTLM/Kerberos/Basic/Digest) enabled."
									+ Utils.END_OF_LINE);
							script.append(ScriptCaptureGenerator.TAB_LEVEL1
									+ "// Username & password was prompted during recording."
									+ Utils.END_OF_LINE);

							httpAuth = ","
									+ Utils.END_OF_LINE
									+ ScriptCaptureGenerator.TAB_LEVEL2
									+ "\"HTTPAuthUserName=<username>\","
									+ Utils.END_OF_LINE
									+ ScriptCaptureGenerator.TAB_LEVEL2
									+ "\"HTTPAuthPassword=<password>\"";
						}

						// Adding Comments
						try {
							// A page timestamp of 0 means no timestamped comments are written
							// here. Otherwise each stored comment from commentIndex on whose
							// timestamp (element 0, a Double) is earlier than the page's goes
							// before the call, and commentIndex moves past the last one written.
							// For example, comments at 1.0 and 4.0 with a page at 3.0 write only
							// the first and set commentIndex to 1.
							if (Utils.getTimeStampForPage(urlMap, pageName) != 0) {
								for (int j = commentIndex; j < Utils.scriptListForComment
										.size(); j++) {
									Object[] comments = Utils.scriptListForComment
											.get(j);
									double commentTimeStamp = (Double) comments[0];
									Utils.scriptLog
											.debugLog(className,
													"generateFlowFileForWebBrowser",
													"",
													"",
													"PageName = "
															+ pageName
															+ ", commentIndex = "
															+ j
															+ ", commentTimeStamp = "
															+ commentTimeStamp);
									if (commentTimeStamp < Utils
											.getTimeStampForPage(urlMap,
													pageName)) {
										Utils.scriptLog
												.debugLog(className,
														"generateFlowFileForWebBrowser",
														"",
														"",
														"Page "
																+ pageName
																+ " has comments enabled");
										script.append((String) comments[1]);
										if (WebCGenerator.isDebugMode()) {
											script.append(ScriptFlowUtils
													.appendIndent()
													+ "//(Comment Timestamp = "
													+ comments[0]
													+ ")\n\n");
										}
										commentIndex = j + 1;
									}
								}
							}

							// Comments attached to the URL itself follow the timestamped ones.
							if (url.getComments() != null) {
								Utils.scriptLog.debugLog(className, "generate",
										"", "", "Adding Comments to page."
												+ pageName);
								script.append(url.getComments());
							}
						} catch (NullPointerException npe) {
							// A NullPointerException while collecting comments is only logged, and
							// the page's call is still generated.
							Utils.scriptLog.stackTraceLog(className, "generate",
									"", "", "Exception in getting comments.",
									npe);
						}

						// The page name fills the first argument; auth placeholders are appended
						// to the template so they land after the URL argument.
						String methodName = methodTemplate.replaceAll(
								"\\$PAGE_NAME\\$", pageName)
								+ httpAuth;

						String comment = "";
						String indent = ScriptCaptureGenerator.TAB_LEVEL1;

						// In debug mode a comment with URL id, start, end and response time goes
						// before the URL, and the URL takes the deeper indent. A zero time, or a
						// non-positive response time, prints NA; e.g. start 0.0 prints "Start =
						// NA".
						if (WebCGenerator.isDebugMode()) {
							double respTime = url.getEndTime()
									- url.getStartTime();
							comment = "//URLId = "
									+ url.getUrlId()
									+ ", TimeStamp (Start = "
									+ (url.getStartTime() == 0.0 ? "NA" : url
											.getStartTime() + " secs")
									+ ", End = "
									+ (url.getEndTime() == 0.0 ? "NA" : url
											.getEndTime() + " secs")
									+ ", Resp Time = "
									+ (respTime <= 0.0 ? "NA"
											: (Utils.convertToSecond(respTime * 1000.0) + " secs"))
									+ ")\n";
							indent = ScriptCaptureGenerator.TAB_LEVEL2;
						}

						// Replaces the indented placeholder with the optional debug comment, the
						// indent, an opening quote and the escaped URL; quoteReplacement stops '$'
						// or '\' in the URL from being read as group references.
						methodName = methodName.replaceAll(
								ScriptFlowUtils.appendIndent()
										+ "\"\\$\\$\\$URL\\$\\$\\$", comment
										+ indent
										+ "\""
										+ Matcher.quoteReplacement(ScriptUtilsBean.escapeStr(url
												.getUrl())));
						methodName = methodName.replaceAll(
								ScriptFlowUtils.appendIndent()
										+ "\"\\$\\$\\$URL\\$\\$\\$", comment
										+ indent
										+ "\""
										+ (url.getUrl().contains("$") ? ScriptUtilsBean
												.escapeStr(Matcher
														.quoteReplacement(url
																.getUrl()))
												: ScriptUtilsBean
														.escapeStr(url
																.getUrl())));
						script.append(ScriptCaptureGenerator.TAB_LEVEL1
								+ methodName);
						// Looked up by page name; the array is read only when the matching
						// snapshot setting is on, otherwise NA is written.
						String[] snapShotDetails = (String[]) snapShotInfo.get(pageName);

						if (Utils.getScriptBrowserSettings().isEnablePreSnapshot())
							script.append("," + Utils.END_OF_LINE
									+ ScriptCaptureGenerator.TAB_LEVEL2
									+ "\"PreSnapshot=" + snapShotDetails[1] + "\"");
						else
							script.append("," + Utils.END_OF_LINE
									+ ScriptCaptureGenerator.TAB_LEVEL2
									+ "\"PreSnapshot=NA\"");

						if (Utils.getScriptBrowserSettings().isEnableSnapshot())
							script.append("," + Utils.END_OF_LINE
									+ ScriptCaptureGenerator.TAB_LEVEL2
									+ "\"Snapshot=" + snapShotDetails[2] + "\"");
						else
							script.append("," + Utils.END_OF_LINE
									+ ScriptCaptureGenerator.TAB_LEVEL2
									+ "\"Snapshot=NA\"");

						script.append(this.settingKeyword);

						// Closes the call with the end template shared with WebCGenerator.
						script.append(Utils.END_OF_LINE
								+ ScriptCaptureGenerator.TAB_LEVEL1
								+ WebCGenerator.methodEndTemplate);
						/* handle page think time */
						if (!url.isNextSplitted()) {
							// A think-time call follows only when the next URL is not split from
							// this one; the absolute value is written, so a negative recorded
							// think time comes out positive.
							script.append(ScriptCaptureGenerator.TAB_LEVEL1
									+ "ns_page_think_time("
									+ Utils.formatDouble(Math.abs(url
											.getPageThinkTime())) + ");"
									+ Utils.END_OF_LINE + Utils.END_OF_LINE);
						}
					}
				}
			}

			// Appended in both branches, so even a flow with no pages gets a complete function.
			script.append(WebCGenerator.endScriptTemplate);

			// The whole buffer is written in one print; an exception before this leaves the file
			// created but empty.
			this.writer.print(script.toString());
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className,
					"generateFlowFileForWebBrowser", "", "",
					"Exception in generating scripts.", e);
		} finally {
			// Closing flushes the buffered stream; a failure while closing is only logged.
			if (null != this.writer) {
				try {
					this.writer.close();
				} catch (Exception e) {
					Utils.scriptLog.stackTraceLog(className,
							"generateFlowFileForWebBrowser", "", "",
							"Exception in generating scripts.", e);
				}
			}
		}
	}
}

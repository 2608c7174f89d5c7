/*
 * Writes two text files into a script folder. script.capture is a generated script whose main()
 * loops over a switch with one case per recorded page. script.detail is a plain listing of each
 * page's further HTTP requests. generate walks the elements in order, looks up each step name in
 * the capture map, fills the case template from the first tracker and sends the rest to the detail
 * text. Only headers named in HTTP_HEADER_STR are copied, and both files are built in memory and
 * written once at the end.
 */
package com.ixrorio.script.formatters.legacy;

import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.AbstractElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import pac1.Bean.ScriptFlowUtils;

public class ScriptCaptureGenerator 
{
	/**
	 * Line ending used in every template and in both output files.
	 */
	public static String END_OF_LINE = "\r\n";
	/**
	 * Each deeper level appends one more copy of the indent from ScriptFlowUtils.appendIndent, so
	 * TAB_LEVEL3 is three indents; the templates use these levels for nesting.
	 */
	public static String TAB_LEVEL1 = ScriptFlowUtils.appendIndent();
	public static String TAB_LEVEL2 = TAB_LEVEL1 + TAB_LEVEL1;
	public static String TAB_LEVEL3 = TAB_LEVEL2 + TAB_LEVEL1;
	public static String TAB_LEVEL4 = TAB_LEVEL3 + TAB_LEVEL1;
	public static String TAB_LEVEL5 = TAB_LEVEL4 + TAB_LEVEL1;
	public static String TAB_LEVEL6 = TAB_LEVEL5 + TAB_LEVEL1;
	public static String TAB_LEVEL7 = TAB_LEVEL6 + TAB_LEVEL1;
	
	/**
	 * Writers for script.capture and script.detail, opened in generate and closed in its finally
	 * block.
	 */
	FileWriter fw;
	FileWriter fwd;
	private String className = "ScriptCaptureGenerator"; 
	/**
	 * Header names copied to the output. Matching is exact and case-sensitive, which is why both
	 * spellings of X-Requested-With are listed.
	 */
	public static final String[] HTTP_HEADER_STR = {
		"Accept", 
		"Accept-Charset", 
		"Accept-Encoding", 
		"Accept-Language", 
		"Cache-Control",
		"Cookie",
		"Set-Cookie", 
		"Content-Length", 
		"Content-Type",
		"Referer", 
		"Upgrade", 
		"User-Agent", 
		"x-requested-with", 
		"x-forwarded-for",
		"x-forwarded-host", 
		"x-forwarded-server", 
		"x-wap-profile", 
		"x-wap-profile-diff",
		"NUM_EMBED", 
		"UA-CPU", 
		"Warning", 
		"Location", 
		"__k",
		"X-Requested-With"
		};
	
	/**
	 * Starts main() and leaves it open for the loop, so it must be appended before
	 * whileStartTemplate.
	 */
	private static String fileHeaderTemplate = 
		"// Purpose: " + END_OF_LINE +
		"// Flow:  " + END_OF_LINE + 
		"// Recorder: " + END_OF_LINE +
		"// Parametrization: " + END_OF_LINE + 
		"// Date of recording: " + END_OF_LINE +
		"main()" + END_OF_LINE + 
		"{" + END_OF_LINE +
		TAB_LEVEL1 + "int next_page, think_time;" + END_OF_LINE +
		"" + END_OF_LINE +
		"" + END_OF_LINE +
		"//Define Any NS Variables here. Do not remove or modify this line" + END_OF_LINE +
		"" + END_OF_LINE +
		"// Variables" + END_OF_LINE +
		"" + END_OF_LINE +
		"//End of NS Variable decalarations. Do not remove or modifify this line" + END_OF_LINE +
		"" + END_OF_LINE +
		TAB_LEVEL1 + "next_page = init_script();" + END_OF_LINE
		;
	
	private static String whileStartTemplate = 
		"" + END_OF_LINE + 
		TAB_LEVEL2 + "while(next_page != -1) {" + END_OF_LINE + 
		TAB_LEVEL3 + "switch(next_page) {" + END_OF_LINE
		;
	
	/**
	 * Closes the switch, the while loop and main() opened by the two templates above; it must come
	 * after all cases.
	 */
	private static String whileEndTemplate = 
		TAB_LEVEL3 + "default:" + END_OF_LINE + 
		TAB_LEVEL4 + "next_page = -1;" + END_OF_LINE + 
		TAB_LEVEL3 + "} // End of switch" + END_OF_LINE + 
		TAB_LEVEL3 + "do_think(think_time);" + END_OF_LINE + 
		TAB_LEVEL2 + "} //end while" + END_OF_LINE + 
		TAB_LEVEL1 + "exit_script();" + END_OF_LINE + 		
		"} // end main()" + END_OF_LINE
		;
	
	/**
	 * Per-page case; $PAGE_NAME$ and the $$$...$$$ markers are replaced in generate.
	 */
	private static String caseTemplate = 
		TAB_LEVEL3 +  "//$PAGE_NAME$$ " + END_OF_LINE + 
		TAB_LEVEL3 +  "case $PAGE_NAME$: " + END_OF_LINE + 
		TAB_LEVEL4 +  "think_time = pre_page_$PAGE_NAME$(); " + END_OF_LINE + 
		TAB_LEVEL4    + "web_url ( " + END_OF_LINE + 
		TAB_LEVEL5 +  "$PAGE_NAME$, " + END_OF_LINE + 
		TAB_LEVEL5 +  "METHOD=$$$REQUEST_METHOD$$$," + END_OF_LINE + 
		TAB_LEVEL5 +  "URL=$$$URL$$$," + END_OF_LINE + 
		TAB_LEVEL5 +  "$$$HEADERS$$$" + END_OF_LINE  +
		TAB_LEVEL4    + ");" + END_OF_LINE +
		TAB_LEVEL4 +  "next_page = check_page_$PAGE_NAME$(); " + END_OF_LINE +
		
		TAB_LEVEL4 +  "break; // end case" + END_OF_LINE
		;
	
	public void generate (String scriptFolder, Map<String, List<URLTracker>> scriptCaptureMap, List<AbstractElement> elements)
	{
		Utils.scriptLog.debugLog(className, "generateEventsCapture", "", "", "Method called.");
		// FileWriter replaces any existing script.capture or script.detail in the folder.
		String fileName = scriptFolder +  File.separator + "script.capture";
		File captureFile = new File(fileName);
		
		fileName = scriptFolder +  File.separator + "script.detail";
		File detailFile = new File(fileName);
		
		try 
		{
			fw = new FileWriter(captureFile);
			fwd = new FileWriter(detailFile);
			String eventTemplate;
			StringBuffer captureBuffer = new StringBuffer();
			StringBuffer details = new StringBuffer();
			captureBuffer.append(fileHeaderTemplate);
			captureBuffer.append(whileStartTemplate);
			
			List httpHeaderList = Arrays.asList(HTTP_HEADER_STR);
			
			// With an empty map no cases or page entries are written, and both files hold only the
			// fixed text.
			if( (scriptCaptureMap.size() > 0)) 
			{
				for(int i = 0; i < elements.size(); i ++)
				{
					// The step name is both the case label and the key into scriptCaptureMap.
					String pageName = elements.get(i).getStepName();
					
					details.append("--PAGE " + pageName);
					details.append("----");
					// replaceAll treats '$' and '\' in the replacement as group syntax, so the page
					// name, URL and headers are quoted to be copied literally.
					eventTemplate = caseTemplate.replaceAll("\\$PAGE_NAME\\$", Matcher.quoteReplacement(pageName));
					List <URLTracker>list = scriptCaptureMap.get(pageName);
					
					// Elements without trackers still get a page header in the detail text, but
					// their filled template is discarded and no case is written.
					if(null != list)
					{
						// first one put in script.capture
						URLTracker ut = list.get(0);
						// A non-null list must hold at least one tracker, since get(0) throws on
						// an empty list.
						eventTemplate = eventTemplate.replaceAll("\\$\\$\\$REQUEST_METHOD\\$\\$\\$", ut.getRequestMethod()).replaceAll("\\$\\$\\$URL\\$\\$\\$", Matcher.quoteReplacement(ut.getUrl()));
						StringBuffer strH = new StringBuffer();
						
						List<String> reqHeaders = ut.getRequestHeadersList();
						if(null != reqHeaders)
						{
							for(int j = 0; j < reqHeaders.size(); j ++)
							{
								// A header is kept when the text before its first colon, trimmed,
								// is in the list; for example "Accept: text/html" passes and
								// becomes HEADER=Accept: text/html.
								if( (httpHeaderList.contains( reqHeaders.get(j).split(":")[0].trim())))
								{
									if(strH.length() > 0)
										strH.append("," + END_OF_LINE);
									strH.append("HEADER=" + reqHeaders.get(j));
								}
							}
						}
						
						// Matching response headers join the same HEADER list after the request
						// headers.
						List<String> resHeaders = ut.getResponseHeadersList();
						if(null != resHeaders)
						{
							for(int j = 0; j < resHeaders.size(); j ++)
							{
								if( (httpHeaderList.contains( resHeaders.get(j).split(":")[0].trim())))
								{
									if(strH.length() > 0)
										strH.append("," + END_OF_LINE);
									strH.append("HEADER=" + resHeaders.get(j));
								}
							}
						}
						
						eventTemplate = eventTemplate.replaceAll("\\$\\$\\$HEADERS\\$\\$\\$", Matcher.quoteReplacement(strH.toString()));
						eventTemplate = eventTemplate.replaceAll("\\$\\$\\$REQUEST_METHOD\\$\\$\\$", ut.getRequestHeaders());
						captureBuffer.append(eventTemplate);
						
						// Trackers after the first go only to script.detail. Each one gets a
						// separator line, a method and URI line, and then its listed headers, one
						// per line.
						for(int j=1;j < list.size();j ++)
						{
							details.append("---- HTTP TX_RAT:0 RX_RAT:0" + END_OF_LINE);
							ut = list.get(j);
							details.append(ut.getRequestMethod() + " " + ut.getURI() + END_OF_LINE);
							
							reqHeaders = ut.getRequestHeadersList();
							if(null != reqHeaders)
							{
								for(int k = 0; k < reqHeaders.size(); k ++)
								{
									if( httpHeaderList.contains( reqHeaders.get(k).split(":")[0].trim()) )
										details.append(reqHeaders.get(k) + END_OF_LINE);
								}
							}
							
							resHeaders = ut.getResponseHeadersList();
							if(null != resHeaders)
							{
								for(int k = 0; k < resHeaders.size(); k ++)
								{
									if(httpHeaderList.contains( resHeaders.get(k).split(":")[0].trim()) )
										details.append(resHeaders.get(k) + END_OF_LINE);
								}
							}
						}
						// Closes this page's block in the detail text.
						details.append("---- ");
					}
				}
			}
				
			// Appended even when no case was added, so the generated script's braces stay
			// balanced.
			captureBuffer.append(whileEndTemplate);
			fw.write(captureBuffer.toString());
			details.append("---- // End of Page");
			fwd.write(details.toString());
		}
		catch (IOException e) 
		{
			// Write failures are logged and not rethrown, so callers cannot tell whether the files
			// were produced.
			Utils.scriptLog.stackTraceLog(className, "generate", "", "", "Exception in creating capture file ", e);
		}
		finally
		{
			// Each writer is closed on its own, so a failed close on one still lets the other
			// close. If the second writer could not be created, the first is still closed; close
			// errors are ignored.
			if(null != fw)
			{
				try
				{
					fw.close();
				}
				catch(IOException e)
				{
					
				}
			}
			if(null != fwd)
			{
				try
				{
					fwd.close();
				}
				catch(IOException e)
				{
					
				}
			}
		}
	}
}

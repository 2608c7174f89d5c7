/*
 * Writes a load-test script for one recorded flow, out of per-page lists of captured URL trackers,
 * in C, Java or JavaScript form chosen from the configured protocol. generate walks pages by their
 * index in Utils.pageName. For each page that is not paused and has an unfiltered URL, it emits
 * comments, transaction starts, one ns_web_url call built from the first unfiltered tracker, the
 * remaining trackers as inline URLs, then transaction ends and think time. Custom transactions
 * pass through two stages: addCustomStartTransactionToPages takes due entries out of
 * Utils.customTrxList and files their end times into sorted pending lists, and
 * addCustomEndTransactionToPages later drains those lists, so a page's starts must be emitted
 * before its ends. WebSocket trackers are queued during the inline scan, and for C scripts
 * appendWebSocketApis writes them after the page using static counters shared by all instances.
 */
package com.ixrorio.script.formatters.c;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.UrlTrackerConstants;
import com.ixrorio.browser.Utils;
import com.ixrorio.script.formatters.legacy.ScriptCaptureGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import pac1.Bean.Config;
import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUrlBean;
import pac1.Bean.ScriptUtilsBean;

import pacRecorderUtils.HttpRequsetBodyFormatter;
import pacRecorderUtils.PauseResumeUtils;

/**
 * One instance holds per-run state: the output stream, the queued WebSocket trackers and the
 * pending custom transaction ends. A generator is therefore meant for one generate call, because
 * that state is not reset between calls.
 */
public class WebCGenerator
{
  /**
   * Opened by generate on the target file and closed in its finally block; the whole script is
   * printed through it in one call.
   */
  PrintStream writer;
  /**
   * Closes the C function body opened by getInitScriptTemplate.
   */
  public static String endScriptTemplate = "}" + Utils.END_OF_LINE;
  /**
   * For Java and JS, this returns status and then closes both the execute method and the class, so
   * it pairs with classHeader or the JS template from getInitScriptTemplate.
   */
  private String endScriptTemplateForJavaANDJs = ScriptCaptureGenerator.TAB_LEVEL2+"return status;"+ Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL1+ "}" +  Utils.END_OF_LINE + "}" + Utils.END_OF_LINE;
  /**
   * $PAGE_NAME$ and $$$URL$$$ are placeholders that generate fills with replaceAll. The indent
   * placed before the URL placeholder is part of the pattern generate searches for when it swaps
   * in the URL.
   */
  public static  String methodTemplate = "ns_web_url(\"$PAGE_NAME$\","        //TODO: escape the page name ? 
                                          + Utils.END_OF_LINE 
										  + ScriptCaptureGenerator.TAB_LEVEL2
										  +"\"URL=$$$URL$$$\"";
  /**
   * Decides both which templates are used and the file extension in generate; the constructor
   * overwrites this default.
   */
  private String scriptType = "c";
  private String methodTemplateForJava = "status = nsApi.ns_web_url(\"$PAGE_NAME$\","        //TODO: escape the page name ? 
          + Utils.END_OF_LINE 
		  + ScriptCaptureGenerator.TAB_LEVEL2
		  +"\"URL=$$$URL$$$\"";
  private String awaitConfig = Config.getValue("recordjs.await");
  /**
   * Any configured recordjs.await value other than empty or "0" makes every JS API call generated
   * here be prefixed with await.
   */
  private String AWAIT = (!awaitConfig.equals("") && !awaitConfig.equals("0") ) ? "await " : "";
  /**
   * Same shape as methodTemplateForJava, but the await prefix is fixed once, when the field is
   * initialised.
   */
  private String methodTemplateForJs = "status = " + AWAIT + "nsApi.ns_web_url(\"$PAGE_NAME$\","
                                          + Utils.END_OF_LINE 
										  + ScriptCaptureGenerator.TAB_LEVEL2
										  +"\"URL=$$$URL$$$\"";									 
                                

  /**
   * Written before the first surviving inline URL of a page to open the inline list;
   * inlineTemplateForJava is the same with one more indent level for the Java class body.
   */
  public static  String inlineTemplate = "," + Utils.END_OF_LINE 
                                         + ScriptCaptureGenerator.TAB_LEVEL2 + "INLINE_URLS," + Utils.END_OF_LINE;
  public static  String inlineTemplateForJava = "," + Utils.END_OF_LINE 
		                                 + ScriptCaptureGenerator.TAB_LEVEL3 + "INLINE_URLS," + Utils.END_OF_LINE;									 
  /**
   * Ends an ns_web_url call and leaves a blank line before the next statement.
   */
  public static  String methodEndTemplate = ");" + Utils.END_OF_LINE + Utils.END_OF_LINE;
  private static String className= "WebCGenerator";
  /**
   * Static, so setDebugMode affects every generator. When true, URL id and timestamp comment lines
   * are written into the script.
   */
  private static boolean debugMode = true;
  /**
   * Trackers whose WebSocket API type is not -1 are parked here during the inline scan rather than
   * written as inline URLs, and appendWebSocketApis empties the list.
   */
  private ArrayList<URLTracker> webSocketTypeApi = new ArrayList();
  /**
   * endTrxListTime and endTrxListName are parallel lists kept in ascending end-time order by
   * fillDataInSortedOrder, so the same index always names the same pending transaction.
   */
  private ArrayList<Double> endTrxListTime = new ArrayList();
  private ArrayList<String> endTrxListName = new ArrayList();
  /**
   * Read afresh in each generate call; when true, appendRealBrowserData adds browser-specific
   * arguments to every main page call.
   */
  private boolean isRealBrowser;
  /**
   * Makes sure the C declaration of msg_len is emitted once per generator, however many pages
   * carry WebSocket traffic.
   */
  private boolean msg_lenAdded = false;
  
  /**
   * The Java protocol name is compared ignoring case, while the JS name must match exactly;
   * anything else yields a C script.
   */
  public WebCGenerator()
  {
    if(Utils.getProtocol().equalsIgnoreCase("WebJava(HTTP/HTML)"))
    {
      scriptType = "java";
    }
    else if(Utils.getProtocol().equals("WebJavascript(HTTP/HTML)"))
    {
      scriptType = "js";
    }
    else
    {
      scriptType = "c";
    }
  }
  /**
   * Static counters that carry on across generators and generate calls. An open bumps the
   * connection counter and resets the other two, so the second send on the third connection is
   * named send_msg_3_2.
   */
  private static int webSocketConnectionCounter=0;
  private static int webSocketSendCounter=0;
  private static int webSocketReceiveCounter=0;
  
  
  /**
   * Returns the C function header, or the JS class with its async execute method and status
   * variable. For Java it returns an empty string because generate writes classHeader in its
   * place.
   */
  private String getInitScriptTemplate()
  {
    if(scriptType.equalsIgnoreCase("c"))
    {
      return "void " + Utils.getFlowName() + "()" + Utils.END_OF_LINE + "{" + Utils.END_OF_LINE;
    }
    else if(scriptType.equalsIgnoreCase("js"))
    {
      return "export class " + Utils.getFlowName() + " extends NsFlow {\r" + Utils.END_OF_LINE 
      		          + "  async execute(nsApi) {" + Utils.END_OF_LINE
                      + ScriptCaptureGenerator.TAB_LEVEL2 +"let status = 0;" + Utils.END_OF_LINE + Utils.END_OF_LINE;
    }
    return "";
  }

  String INLINE_URLS = "begin_InLine_URLs";  
  
  /**
   * Builds the entire script in a StringBuffer and prints it once. pageUrls maps page names to
   * their trackers, but pages are visited by index through Utils.pageName, which must therefore
   * hold at least pageUrls.size() names. Any exception is logged, so a failure leaves a file
   * holding whatever was already printed, which is nothing unless the final print was reached.
   */
  @SuppressWarnings("deprecation")
public void generate(String flowDir,Map<String, List<URLTracker>> pageUrls)
  {
    Utils.scriptLog.debugLog(className, "generate", "", "", "method called.");
    // The Java script is a class implementing NsFlow whose execute method returns status;
    // endScriptTemplateForJavaANDJs closes it.
    String classHeader = "public class " + Utils.getFlowName() + " implements NsFlow" + Utils.END_OF_LINE + "{" + Utils.END_OF_LINE 
            + ScriptCaptureGenerator.TAB_LEVEL1 + "public int execute(NSApi nsApi) throws Exception"+Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL1+"{"+Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2+"int status = 0;"+Utils.END_OF_LINE+Utils.END_OF_LINE;
    // The file is named after the flow, with scriptType as its extension, for example Login.c,
    // Login.java or Login.js.
    File scriptFile = new File(flowDir + File.separator +  Utils.getFlowName() + "." + scriptType.toLowerCase());
    try
    {
      FileOutputStream fop = new FileOutputStream(scriptFile);
      writer = new PrintStream(fop, false, "UTF-8");
      // Nothing reaches the file until the final print, so an exception midway leaves the buffer
      // unwritten.
      StringBuffer resultBuffer = new StringBuffer();
      URLTracker currurlTracker = null;
      String endTran = "";
      isRealBrowser = Utils.getIsSelected();

      if(pageUrls.size() > 0)
      {
        Utils.scriptLog.debugLog(className, "generate", "", "", "Putting header comments in Buffer.");
        // Java headers come from ScriptFlowUtils with the package style from the browser settings;
        // C and JS headers come from getHeadersByScriptLang.
        resultBuffer.append((scriptType.equalsIgnoreCase("java"))? ScriptFlowUtils.getHeadersForJavaType(Utils.getFlowName(), Utils.getScriptName(), true, Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion(),"",Utils.getScriptBrowserSettings().isScriptOldPackageType()) : getHeadersByScriptLang());
        resultBuffer.append((scriptType.equalsIgnoreCase("java"))? classHeader : getInitScriptTemplate());
        
        String SNAPSHOTDIR = flowDir + File.separator +"dump" + File.separator + Utils.getFlowName() + File.separator;
        // Snapshot names recorded under the flow's dump folder, keyed by page name. Each value is
        // read as a String array whose index 1 holds the pre-action snapshot and index 2 the
        // post-action one.
        LinkedHashMap snapShotInfoInNsBrowser = ScriptUrlBean.getSnapShotInfoInNsBrowser(SNAPSHOTDIR);

        if(pageUrls.size() > 0)
        {
          Utils.scriptLog.debugLog(className, "generate", "", "", "Processing URLs with list size=" + pageUrls.size());
          // Shared across pages so that recorded comments already written are not written again
          // for later pages.
          int commentIndex = 0; // commentIndex is using for track previous index for process next comment index for next page
          for (int pageIndex = 0; pageIndex < pageUrls.size(); pageIndex++) 
          {
            String pageName = Utils.pageName.get(pageIndex);
            boolean isNTLMAuthEnabled = false;
			ArrayList<URLTracker> beforeActionSnapTrackers=null;
            String AUTH_PARAMS="";
            List<URLTracker> urlTrackersList = pageUrls.get(pageName);
            // A page whose timestamp falls inside a recorded pause window produces no output at
            // all, not even a WebSocket flush.
            if(PauseResumeUtils.checkPauseResumeStatus(Utils.getTimeStampForPageInLong(pageUrls, pageName), Utils.getPauseTimeList(),Utils.getResumeTimeList()))
            {
              Utils.scriptLog.debugLog(className, "generate", "", "", "page is skipped - "+pageName);
            }
            else
            {
            if(null != urlTrackersList)
            {
              // The first tracker that is not filtered becomes the page's main URL. On the way,
              // getValidURL copies the snapshots and think time of each skipped tracker onto the
              // next one.
              currurlTracker = getValidURL(urlTrackersList, 0);
              if(currurlTracker == null)
              {
                Utils.scriptLog.debugLog(className, "generate", "", "", "Since can not determine first URL to be scripted, skipping the page="+pageName); //Next step also checking the valid URL
                // Skips the whole page, including the WebSocket flush below, because no main call
                // can be built.
                continue;
              }
              String redirectUrl = null;
              if(currurlTracker.getRedirectUrl()!=null)
              {
                redirectUrl = currurlTracker.getRedirectUrl();
              }      
              // Any WWW-Authenticate response header counts, whatever its scheme, which is why the
              // emitted comment lists NTLM, Kerberos, Basic and Digest.
              isNTLMAuthEnabled = isNTLMAuthenticateEnabled(currurlTracker);
              if(isNTLMAuthEnabled)
              {
                Utils.scriptLog.debugLog(className, "generate", "", "", "URL has HTTP authentication (NTLM/Kerberos/Basic/Digest) enabled");
                resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1+"// Following URL has HTTP authentication (NTLM/Kerberos/Basic/Digest) enabled."+ Utils.END_OF_LINE);
                resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1+"// Username & password was prompted during recording."+ Utils.END_OF_LINE);
                // Placeholder credentials, to be replaced in the generated script
                AUTH_PARAMS = "," + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2
                            +"\"HTTPAuthUserName=<username>\","+Utils.END_OF_LINE
                            +ScriptCaptureGenerator.TAB_LEVEL2
                            +"\"HTTPAuthPassword=<password>\"";
              }
              try
              {
                // A page timestamp of 0 disables the comment merge for this page; otherwise every
                // recorded comment older than the page is written ahead of it.
                if(Utils.getTimeStampForPage(pageUrls, pageName)!=0)
                {
                  // commentIndex is moved to just past each comment written. For example, with
                  // comments at 1.0 and 3.0 and a page at 2.0, the first is written and
                  // commentIndex becomes 1, so the next page starts its scan at the 3.0 comment.
                  for(int i=commentIndex;i<Utils.scriptListForComment.size(); i++)
                  {
                    Object[] commentData = Utils.scriptListForComment.get(i);
                    // Each entry is read as a Double timestamp at index 0 and the comment text at
                    // index 1.
                    double commentTimeStamp = (Double)commentData[0];
                    Utils.scriptLog.debugLog(className, "generate", "", "", "PageName = "+pageName+", commentIndex = "+i+", commentTimeStamp = "+commentTimeStamp);
                    if(commentTimeStamp<Utils.getTimeStampForPage(pageUrls, pageName))
                    {
                      Utils.scriptLog.debugLog(className, "generate", "", "", "Page "+pageName+" has comments enabled");
                      resultBuffer.append((String)commentData[1]);
                      if(debugMode)
                      {
                        resultBuffer.append(ScriptFlowUtils.appendIndent()+"//(Comment Timestamp = "+commentData[0] + ")\n\n");
                      }
                      commentIndex=i+1;
                    }
                    else
                    {
                      continue;
                    }
                  }
                }
                if(currurlTracker.getComments()!=null)
                {
                  Utils.scriptLog.debugLog(className, "generate", "", "", "Adding Comments to page."+pageName);
                  // Java statements sit one level deeper inside execute, so tracker comments get
                  // an extra indent there.
                  resultBuffer.append( (scriptType.equalsIgnoreCase("java"))
                                     ? ScriptCaptureGenerator.TAB_LEVEL1 + currurlTracker.getComments()
                                     : currurlTracker.getComments());
                }
              }
              catch(NullPointerException npe)
              {
                Utils.scriptLog.stackTraceLog(className, "generate", "", "", "Exception in getting comments.", npe);
              }
              String pageNameTemplate = null;
              if(scriptType.equalsIgnoreCase("java"))
              {
                // AUTH_PARAMS, which is empty unless authentication was detected, follows the URL
                // placeholder, so the credential lines come right after the URL argument.
                pageNameTemplate = methodTemplateForJava.replaceAll("\\$PAGE_NAME\\$", pageName)+AUTH_PARAMS;
              }
              else if(scriptType.equalsIgnoreCase("js"))
              {
                pageNameTemplate = methodTemplateForJs.replaceAll("\\$PAGE_NAME\\$", pageName)+AUTH_PARAMS;
              }
              else
              {
                pageNameTemplate = methodTemplate.replaceAll("\\$PAGE_NAME\\$", pageName)+AUTH_PARAMS;
              }
              
              //For Capturing the request method and request body
              String postBody="";
              byte[] urlPostData = new byte[0];
              String reqMethod = currurlTracker.getRequestMethod();
              String requestHeaders = "";
              // Any method other than GET adds a METHOD argument. appendMidPart returns a body
              // only for POST, PUT or PATCH with non-empty data, so a DELETE, for example, gets
              // METHOD but no body.
              if(reqMethod != null && !reqMethod.equals("GET"))
              {
                if(currurlTracker.getPostData() != null)
                {
                  // The recorded post data is converted to bytes with the platform default
                  // charset, and appendMidPart turns it back into text the same way.
                  urlPostData = currurlTracker.getPostData().getBytes();
                }
		// The tracker's text form is handed to the body formatter as the request header text;
		// position 0 and isFirstTime true mark this as the main URL of the page.
		requestHeaders = currurlTracker.toString(); //Main Url Tracker Data
                 postBody = appendMidPart(currurlTracker.getRequestMethod(), currurlTracker.getUrl(), requestHeaders, urlPostData, 0, pageIndex+1,flowDir,pageName,true);        
                pageNameTemplate = pageNameTemplate + "," +  Utils.END_OF_LINE 
                		+ ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"METHOD=" + currurlTracker.getRequestMethod()+ "\"";
              
              }
              else
              {
                pageNameTemplate = pageNameTemplate.replaceAll("\\$\\$\\$REQUEST_METHOD\\$\\$\\$", "");
              }
             //end of section body and request method
               String timeStampValue ="";
              // Builds a comment line placed just before the URL argument. A zero start or end
              // shows NA, as does a response time of zero or less; for example, start 2.5 and end
              // 3.25 give 0.75, which is passed to convertToSecond as 750.
              if(debugMode)
              {
                double respTime = (currurlTracker.getEndTime() - currurlTracker.getStartTime());
				timeStampValue = "//URLId = " + currurlTracker.getUrlId()
				                               + ", TimeStamp (Start = " + (currurlTracker.getStartTime()==0?"NA":(currurlTracker.getStartTime() + " secs"))
				                               + ", End = " + (currurlTracker.getEndTime()==0?"NA":(currurlTracker.getEndTime() + " secs"))
				                               + ", Resp Time = " + ((respTime <= 0)? "NA":(Utils.convertToSecond(respTime * 1000) + " secs"))   
				                               + ")" + "\n" ;
              }	
              
              // escapeStr prepares the URL for a quoted script string before it is substituted
              // into the template.
              String escapedUrl = ScriptUtilsBean.escapeStr(currurlTracker.getUrl());
              // escapedUrl becomes the replacement text of replaceAll below, where "$" is read as
              // a group reference and "\" as an escape. Quoting makes it literal.
              if(escapedUrl.contains("$") || escapedUrl.contains("\\"))
              {
                escapedUrl = Matcher.quoteReplacement(escapedUrl);
              }
              int cPage=pageIndex+1;//Calculating Current Page Index
              if(scriptType.equalsIgnoreCase("java") || scriptType.equalsIgnoreCase("js"))
              {
                // Replaces the indented URL placeholder with the debug comment line followed by
                // the URL argument, indented to TAB_LEVEL3 when debug is on and TAB_LEVEL1 when it
                // is off. The result is then appended after a TAB_LEVEL2 prefix.
                pageNameTemplate = pageNameTemplate.replaceAll(ScriptCaptureGenerator.TAB_LEVEL2 + "\"URL=\\$\\$\\$URL\\$\\$\\$", ScriptCaptureGenerator.TAB_LEVEL1 + timeStampValue+ ((debugMode) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL1) + "\"URL=" + escapedUrl);
                // With automatic transactions, each page is wrapped in one transaction named after
                // the page; otherwise, custom transactions that started before this page's
                // timestamp are opened here and queued for ending.
                if(Utils.getScriptBrowserSettings().isAddTransaction())
                {
                  resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + "status = "+(scriptType.equalsIgnoreCase("js") ? AWAIT : "")+"nsApi.ns_start_transaction(\"" + pageName  + "\");"+"\n");
                }
                else
                {
                   resultBuffer.append(addCustomStartTransactionToPages(Utils.getTimeStampForPage(pageUrls, Utils.pageName.get(pageIndex)), scriptType,ScriptCaptureGenerator.TAB_LEVEL2));
                }
                resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 +  pageNameTemplate);
              }
              else
              {
                // The C variant matches the placeholder behind the ScriptFlowUtils indent instead
                // of TAB_LEVEL2, and writes statements one level shallower than Java and JS.
                pageNameTemplate = pageNameTemplate.replaceAll(ScriptFlowUtils.appendIndent() + "\"URL=\\$\\$\\$URL\\$\\$\\$", timeStampValue +((debugMode)?ScriptCaptureGenerator.TAB_LEVEL2 :ScriptCaptureGenerator.TAB_LEVEL1) + "\"URL=" + escapedUrl);
                if(Utils.getScriptBrowserSettings().isAddTransaction())
                {
                  resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_start_transaction(\"" + pageName  + "\");" +"\n");
                }
                else
                {
                  resultBuffer.append(addCustomStartTransactionToPages(Utils.getTimeStampForPage(pageUrls, pageName), "c", ScriptCaptureGenerator.TAB_LEVEL1));
                }
                resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 +  pageNameTemplate);
              }
              // Main-URL headers, cookie names and redirect details are laid out one argument per
              // line; inline URLs use the single-line form.
              StringBuffer stringBuffer = getUrlReqAndResDetails(currurlTracker,true);
              if(stringBuffer.length() != 0)
              {
                resultBuffer.append(stringBuffer);
              }
              if(snapShotInfoInNsBrowser != null)
              {
				String snapShotInfo[] = (String[])snapShotInfoInNsBrowser.get(pageName);
                                 
                // Both snapshot options read the array stored under this page name, so the page
                // must have an entry once either option is on.
                if(Utils.getScriptBrowserSettings().isEnablePreSnapshot())
                  resultBuffer.append( "," + Utils.END_OF_LINE 
                		  + ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) +  "\"PreSnapshot="+snapShotInfo[1]+"\"" );

                if(Utils.getScriptBrowserSettings().isEnableSnapshot())
                  
                  resultBuffer.append("," + Utils.END_OF_LINE 
                		  + ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) +"\"Snapshot="+snapShotInfo[2]+"\"");

              } 
              // Real-browser arguments follow the snapshots and come before the request body.
              appendRealBrowserData(resultBuffer);
              resultBuffer.append((postBody.equals(""))? "" :  postBody);
              // Counts whether an inline URL has been written yet, so that the first one gets the
              // INLINE_URLS opener and each later one is preceded only by a comma and newline.
              int isFirstTIme = 0;
              boolean isLastInlineUrl = false;

              // Starts at 1 because index 0 is taken to be the main URL of the page.
              for(int i = 1; i < urlTrackersList.size(); i++) 
              {
            	String endEachInlineUrl = "";
                URLTracker tracker = urlTrackersList.get(i);
                
                // WebSocket trackers are queued and skipped before the inline opener, so they
                // never start an inline list.
                if(tracker.getWebsocketApiType() != -1)
                {
                  webSocketTypeApi.add(tracker);
                  continue;
                }
                // Filtered URLs are dropped before the opener too, so a page whose other URLs are
                // all filtered gets no inline block.
                if(Utils.isFiltered(tracker.getUrl()))
                {
                  Utils.scriptLog.debugLog(className, "generate", "", "", "Since this URL is in filtered list, skipping the URL="+tracker.getUrl());
                  continue;
                }
                if(isFirstTIme == 0)
                {
                  Utils.scriptLog.debugLog(className, "generate", "", "", "Adding Inline template to the page.");
                  resultBuffer.append((scriptType.equalsIgnoreCase("java")) ? inlineTemplateForJava : inlineTemplate);
                  isFirstTIme++;
                }
                else
                {
                  resultBuffer.append(","+Utils.END_OF_LINE);
                }
               
                
                if(tracker.getComments() != null)
                {
                  Utils.scriptLog.debugLog(className, "generate", "", "", "Embded URL has comments=" + tracker.getComments());
                  resultBuffer.append(((scriptType.equalsIgnoreCase("java"))? ScriptCaptureGenerator.TAB_LEVEL4 : ScriptCaptureGenerator.TAB_LEVEL3) + tracker.getComments());
                }
                // Java inline entries sit one level deeper; other script types use an eight-wide
                // indent from ScriptFlowUtils.
                if(debugMode && scriptType.equalsIgnoreCase("java"))
                {
                  resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL4 + "//URLId = " + tracker.getUrlId()
                                                  + ", TimeStamp (Start = " + (tracker.getStartTime()==0?"NA":(tracker.getStartTime() + " secs"))
                                                  + ", End = " + (tracker.getEndTime()==0?"NA":(tracker.getEndTime() + " secs")) + ")" + "\n");
                }
                else if(debugMode)
                {
                  resultBuffer.append(ScriptFlowUtils.appendIndent(8)  + "//URLId = " + tracker.getUrlId()
                                  + ", TimeStamp (Start = " + (tracker.getStartTime()==0?"NA":(tracker.getStartTime() + " secs"))
                                  + ", End = " + (tracker.getEndTime()==0?"NA":(tracker.getEndTime() + " secs")) + ")" + "\n");
                }
                // Non-GET inline URLs put URL and METHOD on one line, then single-line headers and
                // any body, then END_INLINE.
                if(tracker.getRequestMethod() != null && !tracker.getRequestMethod().equals("GET"))
                {
                  String postBodyText = "";
                  byte[] urlPostDataInLine = "".getBytes();
                  
                  if(tracker.getPostData() != null)
                  {
                    urlPostDataInLine = tracker.getPostData().getBytes();
                  }
                  
                  // The main URL tracker's text, not this inline tracker's, is what is handed to
                  // the body formatter as header text.
                  String requestHeader = currurlTracker.toString(); //Main Url Tracker Data

                  postBodyText = appendMidPart(tracker.getRequestMethod(), tracker.getUrl(), requestHeader, urlPostDataInLine, i, pageIndex+1,flowDir,pageName, false);
                  // For a commented-out inline URL, only the body text is wrapped in a block
                  // comment; the URL and METHOD line before it stays active.
                  if(tracker.isCommentURL())
                  {
                    postBodyText = "/*" + postBodyText + "*/";
                  }
                  resultBuffer.append(((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL3) + "\"URL=" + ScriptUtilsBean.escapeStr(tracker.getUrl()) + "\", \"METHOD="+tracker.getRequestMethod()+"\"");
                  stringBuffer = getUrlReqAndResDetails(tracker,false);
                  if(stringBuffer.length() != 0)
                  {
                    resultBuffer.append(stringBuffer);
                  }
                  resultBuffer.append(postBodyText);
                  // The newline and indent before END_INLINE are added only when a body was
                  // written, so a bodiless entry ends as ", END_INLINE" on the same line.
                  resultBuffer.append("," + ((postBodyText.equals(""))? "" : ( Utils.END_OF_LINE+ScriptCaptureGenerator.TAB_LEVEL3)) + " END_INLINE");
                  
                } 
                else
                {
                    if(i == urlTrackersList.size()-1)
                    {
                      isLastInlineUrl = true;
                    }
                    // A commented URL is prefixed with // so that only its URL line is disabled in
                    // the script.
                    resultBuffer.append(((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL4 : ScriptCaptureGenerator.TAB_LEVEL3) + ((tracker.isCommentURL())?"//":"") + "\"URL=" + ScriptUtilsBean.escapeStr(tracker.getUrl()) + "\"");
                    appendHeadersAndEndline(tracker, resultBuffer, isLastInlineUrl);
                  
                }           
              }
              // Closes the ns_web_url call at the statement indent for the script type.
              resultBuffer.append( Utils.END_OF_LINE + ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL2 : ScriptCaptureGenerator.TAB_LEVEL1) + methodEndTemplate);
              if (scriptType.equalsIgnoreCase("java")&&Utils.getScriptBrowserSettings().isAddTransaction())
              {
                resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + "status = nsApi.ns_end_transaction(\"" + pageName  + "\", NS_AUTO_STATUS);"+"\n");
              }
              else if (scriptType.equalsIgnoreCase("c")&&Utils.getScriptBrowserSettings().isAddTransaction())
              {
                resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_end_transaction(\"" + pageName  + "\", NS_AUTO_STATUS);"+"\n");
              }
              else if (scriptType.equalsIgnoreCase("js")&&Utils.getScriptBrowserSettings().isAddTransaction())
              {
                resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + "status = "+AWAIT+"nsApi.ns_end_transaction(\"" + pageName  + "\", NS_AUTO_STATUS);"+"\n");
              }
              // For a page that is not the last, custom transactions whose recorded end falls
              // before the next page's timestamp are closed here. For the last page, every pending
              // custom transaction is closed. For example, pending ends at 5.0 and 9.0 with the
              // next page at 7.0 close only the first.
              if(!Utils.getScriptBrowserSettings().isAddTransaction())
              {
            try
              {		
            	  String endTransactionIndent = scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL2 : ScriptCaptureGenerator.TAB_LEVEL1;
            	  if((pageIndex + 1) < pageUrls.size())
                  {
                    resultBuffer.append(addCustomEndTransactionToPages(Utils.getTimeStampForPage(pageUrls,Utils.pageName.get(pageIndex + 1)), scriptType, false, endTransactionIndent));
                  }
                  else if(pageIndex == (pageUrls.size()-1))
                  {
                    resultBuffer.append(addCustomEndTransactionToPages(Utils.getTimeStampForPage(pageUrls,Utils.pageName.get(pageIndex)), scriptType, true,endTransactionIndent));
                  }
              }
              catch(Exception e)
              {
                Utils.scriptLog.stackTraceLog(className, "generate", "", "", "Exception: ", e);
              }
              }
              // Think time is written after the page unless the tracker marks the next page as
              // split from this one. The recorded value is made positive with Math.abs before
              // formatting.
              if(!currurlTracker.isNextSplitted())
              {
            	  	if (scriptType.equalsIgnoreCase("java") || scriptType.equalsIgnoreCase("js"))
            	  		resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + "status = "+(scriptType.equalsIgnoreCase("js") ? AWAIT : "")+"nsApi.ns_page_think_time(" + Utils.formatDouble(Math.abs(currurlTracker.getPageThinkTime())) + ");" + Utils.END_OF_LINE + Utils.END_OF_LINE);
            	  	else
            	  		resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_page_think_time(" + Utils.formatDouble(Math.abs(currurlTracker.getPageThinkTime())) + ");" + Utils.END_OF_LINE + Utils.END_OF_LINE);
              }
            }
			// Only C scripts flush the WebSocket queue after each page; for Java and JS the queued
			// trackers are not written here.
			if(scriptType.equalsIgnoreCase("c"))
			{
			  appendWebSocketApis(resultBuffer);
			}
            }
          }
        }
      }
      else
      {
        // With no pages, only the opening template is written before the closing one; for Java
        // that opening is empty.
        resultBuffer.append(getInitScriptTemplate());
      }
      // C gets the closing function brace, while Java and JS also close execute and the class
      // after returning status.
      resultBuffer.append( (!scriptType.equalsIgnoreCase("java") && !scriptType.equalsIgnoreCase("js"))? endScriptTemplate : endScriptTemplateForJavaANDJs);
      writer.print(resultBuffer.toString());
      
    }
    catch (Exception ex) 
    {
      Utils.scriptLog.stackTraceLog(className, "generate", "", "", "Exception in generating scripts.", ex);
    }
    finally
    {
      if(null != writer)
      {
        try
        {
          writer.close();
        }
        catch (Exception exp) 
        {
          Utils.scriptLog.stackTraceLog(className, "generate", "", "", "Exception in generating scripts.", exp);
        }
      }
    }
  }
  
  /**
   * Fills the shared header template with flow name, user, current date-time and build version,
   * then adds the JS imports for JS and the C imports for any other type. generate calls it only
   * for non-Java scripts.
   */
  private String getHeadersByScriptLang()
  {
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append(String.format(ScriptFlowUtils.HEADER_TEMPLATE,Utils.getFlowName(),Utils.getScriptBrowserSettings().getUserName(),ScriptFlowUtils.getDateTime(),Utils.getScriptBrowserSettings().getBuildVersion()));
    if(scriptType.equalsIgnoreCase("js"))
    {
      returnBuffer.append(ScriptFlowUtils.IMPORT_HEADER_FOR_Js);
    }
    else
    {
      returnBuffer.append(ScriptFlowUtils.IMPORT_HEADER_FOR_C);
    }
    return returnBuffer.toString();
  }

  /**
   * Writes each queued WebSocket event in order as a C API call wrapped in its own transaction,
   * followed by a think time, then empties the queue so the next page does not repeat them. Open,
   * send, receive and close are the only types handled; any other type gets only the think time.
   */
  private void appendWebSocketApis(StringBuffer resultBuffer)
  {
    try
    {
      if(webSocketTypeApi != null && webSocketTypeApi.size() > 0)
      {
        if(!msg_lenAdded)
        {
          // The flag is set before the declaration is appended, so even if a later step fails the
          // declaration is not added again.
          msg_lenAdded = true;
          
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"int msg_len;");
        }
      for(int i=0; i<webSocketTypeApi.size(); i++)
      {
        URLTracker webSocketApi = webSocketTypeApi.get(i);
        if(webSocketApi.getWebsocketApiType() == UrlTrackerConstants.onOpenType)
        {
          // A new connection restarts the send and receive numbering, so transaction names stay
          // unique per connection.
          webSocketConnectionCounter++;
          webSocketSendCounter = 0;
          webSocketReceiveCounter = 0;
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_start_transaction(\"create_connection_"+webSocketConnectionCounter + "\");");
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_web_websocket_connect(\"ID="+webSocketApi.getWebSocketId()+"\",");
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL2);
          resultBuffer.append("\"URI=" + webSocketApi.getUrl() + "\"");
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+");\n");
          resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_end_transaction(\"create_connection_" + webSocketConnectionCounter + "\", NS_AUTO_STATUS);\n");
        }
        else if(webSocketApi.getWebsocketApiType() == UrlTrackerConstants.onSendType)
        {
          webSocketSendCounter++;
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_start_transaction(\"send_msg_"+webSocketConnectionCounter+"_"+webSocketSendCounter+"\");");
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_web_websocket_send(\"ID="+webSocketApi.getWebSocketId()+"\",");
          
          // The formatter receives the script path and type plus an extra true flag not used for
          // HTTP bodies, and the message data is formatted under the send_msg_ prefix with the
          // connection and send counters.
          HttpRequsetBodyFormatter bodyFormatter = new HttpRequsetBodyFormatter(Utils.scriptLog,Utils.getScriptNameWithPath(),Utils.getFlowName(),scriptType,Utils.getBodyInCavinclude(),true);
          StringBuffer formattedBody = bodyFormatter.formatReqBody("", webSocketApi.getWebSocketMsgData(), "send_msg_", webSocketConnectionCounter, webSocketSendCounter, true);
		  resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL2);
          resultBuffer.append("\"BODY=" + formattedBody + "\",");
		  resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL2+"\"ISBINARY=" + webSocketApi.getMsgDataType() + "\"");
		  resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+");\n");
          resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_end_transaction(\"send_msg_"+webSocketConnectionCounter + "_"+webSocketSendCounter+"\", NS_AUTO_STATUS);\n");
        }
        else if(webSocketApi.getWebsocketApiType() == UrlTrackerConstants.onReceiveType)
        {
          webSocketReceiveCounter++;
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_start_transaction(\"receive_msg_"+webSocketConnectionCounter+"_"+webSocketReceiveCounter+"\");");
          // The read call passes the socket id without an ID= label, a fixed 1000 and the address
          // of msg_len, which is the reason the declaration is emitted first.
          resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_web_websocket_read("+(webSocketApi.getWebSocketId()+", 1000, &msg_len);"+"\n"));
          resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1  + "ns_end_transaction(\"receive_msg_"+webSocketConnectionCounter + "_"+webSocketReceiveCounter+"\", NS_AUTO_STATUS);\n");
        }
          else if(webSocketApi.getWebsocketApiType() == UrlTrackerConstants.onCloseType)
          {
            // Closing does not advance the connection counter, so the close transaction shares the
            // number of the connection opened last.
            resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_start_transaction(\"close_connection_"+webSocketConnectionCounter+"\");");
            resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+"ns_web_websocket_close(\"ID="+webSocketApi.getWebSocketId()+"\",");
            resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL2+"\"Code="+webSocketApi.getWebSocketCloseCode() + "\",");
            resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL2+"\"Reason="+webSocketApi.getWebSocketCloseReason() + "\"");
            resultBuffer.append("\n"+ScriptCaptureGenerator.TAB_LEVEL1+");\n");
            resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_end_transaction(\"close_connection_"+webSocketConnectionCounter + "\", NS_AUTO_STATUS);\n");
          } 

        // Think time is the gap to the next queued message's timestamp. For the last message it is
        // the gap to the stop of recording. For example, timestamps 1500 and 4250 ms give 2.75.
        long endTime = Utils.getStopRecordTime();
        long startTime = webSocketTypeApi.get(i).getWebSocketTimeStamp();
        if(i != webSocketTypeApi.size()-1)
        {
          endTime = webSocketTypeApi.get(i+1).getWebSocketTimeStamp();
        }
        double thinkTime = ((endTime - startTime)/1000.0);
        // Formats with at most three decimals and a decimal point in any locale.
        DecimalFormat df = new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
        resultBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_page_think_time("+(df.format(thinkTime)) + ");\n");
      }
        // Cleared only when the loop finishes; an exception part way through leaves the queue as
        // it was and the partial text in the buffer.
        webSocketTypeApi.clear();
      }
    }
    catch(Exception ex)
    {
      Utils.scriptLog.stackTraceLog(className, "appendWebSocketApis", "", "", "Exception: ", ex);
    }
  }
  
  /**
   * Adds the single-line header, cookie and redirect arguments for an inline URL and then ends its
   * entry. The last-URL flag it receives does not change the output.
   */
  private void appendHeadersAndEndline(URLTracker tracker, StringBuffer resultBuffer, boolean isLastInlineUrl)
  {
    Utils.scriptLog.debugLog(className, "appendHeadersAndEndline", "", "", "method called.");
    StringBuffer stringBuffer = getUrlReqAndResDetails(tracker,false);

    if(stringBuffer.length() != 0)
    {
      resultBuffer.append(stringBuffer);
    }
    resultBuffer.append(", END_INLINE");

  }
  
  /**
   * Adds PageLoadWaitTime, BrowserUserProfile, HarLogDir, VncDisplayId and HarRenameFlag, writing
   * NA when the profile or HAR directory is empty. The last argument has no trailing comma because
   * the caller supplies the next separator.
   */
  private void appendRealBrowserData(StringBuffer resultBuffer )
  {
    Utils.scriptLog.debugLog(className, "appendRealBrowserData", "", "", "method called. The isRealBrowser value = "+isRealBrowser);
    if(isRealBrowser)
    {
      resultBuffer.append(",\n"+ ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) +"\"PageLoadWaitTime="+Utils.getPageLoadWaitTime()+"\",\n");
      if(Utils.getbrowserUserProfileText().equals("")) 
      { 
        resultBuffer.append(((scriptType.equalsIgnoreCase("java"))    ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"BrowserUserProfile=NA\",\n");
      } 
      else 
      { 
        resultBuffer.append(((scriptType.equalsIgnoreCase("java"))    ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"BrowserUserProfile="+Utils.getbrowserUserProfileText()+"\",\n"); 
      } 
      if(Utils.getHarLogDir().equals("")) 
      { 
        resultBuffer.append(((scriptType.equalsIgnoreCase("java"))    ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"HarLogDir=NA\",\n"); 
      } 
      else 
      { 
        resultBuffer.append(((scriptType.equalsIgnoreCase("java"))    ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) +"\"HarLogDir="+Utils.getHarLogDir()+"\",\n"); 
      }
      resultBuffer.append(((scriptType.equalsIgnoreCase("java"))    ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) +"\"VncDisplayId="+Utils.getVncDisplayId()+"\",\n");
      resultBuffer.append(((scriptType.equalsIgnoreCase("java"))	? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) +"\"HarRenameFlag=" + Utils.getHarRenameFlag() + "\"");
    }
    
  }

  /**
   * Builds the HEADER, COOKIE, REDIRECT and LOCATION arguments for one tracker. When isMultiLine
   * is true, each argument starts with a comma, a newline and an indent; otherwise it starts with
   * a comma and a space.
   */
  private StringBuffer getUrlReqAndResDetails(URLTracker urlTracker, boolean isMultiLine) 
  {
    Utils.scriptLog.debugLog(className, "getUrlReqAndResDetails", "", "", "method called.");
    // The recorder's standard header names decide which response headers are considered below.
    List<String> headerList = Arrays.asList(ScriptCaptureGenerator.HTTP_HEADER_STR);
    List<String> allowHeaderList = new ArrayList<String>();
    allowHeaderList.addAll(headerList);
    ScriptBrowserSettings scriptBrowserSettings = Utils.getScriptBrowserSettings();
    
    if(scriptBrowserSettings.getHeaderMap().size() > 0)
    {
      Object[] keySet = scriptBrowserSettings.getHeaderMap().keySet().toArray();
      for(int i =0; i < keySet.length ; i++)
      {
        if(!allowHeaderList.contains((String)keySet[i]))
          allowHeaderList.add((String)keySet[i]);
      }
    }
    StringBuffer urlDetails = new StringBuffer();
	String cookie = "";
    String redirect="";
	
    // Insertion order keeps request headers in recorded order. A repeated name keeps its first
    // position but takes the last value.
    Map<String,String> keyValueRequestHeaders = new LinkedHashMap<String,String>();
    List<String> requestHeadersList = urlTracker.getRequestHeadersList();
    if(null != requestHeadersList)
    {
      for(int i = 0; i< requestHeadersList.size(); i++) 
      {
        String headerLine = requestHeadersList.get(i);
        String headerName ="";
        String headerValue="";
        // Splitting at the first colon only keeps colons in the value, so "Host: a:8080" becomes
        // Host and a:8080; every line is expected to contain a colon.
        String[] headerParts = headerLine.split(":",2);
        headerName = headerParts[0].trim();
        headerValue = headerParts[1].trim();
        keyValueRequestHeaders.put(headerName, headerValue);
      }
      Set<String> headerNames = keyValueRequestHeaders.keySet();
      String[] setString = headerNames.toArray(new String[headerNames.size()]);
    
      for (int j=0; j<keyValueRequestHeaders.size();j++)
      {
        String headerName = setString[j];
        String headerValue = keyValueRequestHeaders.get(headerName);
          // Cookie headers, matched ignoring case, are collected into one string and emitted once
          // as COOKIE rather than as a HEADER argument.
          if(headerName.equalsIgnoreCase("Cookie"))
          {
            cookie = cookie + headerValue;
          }
          else if((headerName.equals("Host") && !Utils.getScriptBrowserSettings().isRecordingHostHeader()) ||  
       		   	  (headerName.equals("User-Agent") && !Utils.getScriptBrowserSettings().isRecordingUserAgentHeader()) ||
       		   	  (headerName.equals("Accept-Encoding") && !Utils.getScriptBrowserSettings().isRecordingAcceptEncodingHeader()) ||
       		   	  headerName.equals("Accept-Charset") ||
       		   	  (headerName.equals("Keep-Alive") && !Utils.getScriptBrowserSettings().isRecordingKeepAliveHeader()) ||
       		   	  (headerName.equals("Referer") && !Utils.getScriptBrowserSettings().isRecordingRefererHeader()) ||
       		   	  (headerName.equals("Accept") && !Utils.getScriptBrowserSettings().isRecordingAcceptHeader()) ||
       		   	  (headerName.equals("Connection") && !Utils.getScriptBrowserSettings().isRecordingConnectionHeader())
       		  )
       	  {
       		  // Skip this header
       	  }
          else
          {
            String format;
            if(isMultiLine)
            {
              format = ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"HEADER="+headerName+":"+headerValue+"\"";
              format = ",\n" + format;
            }
            else
              format = ", \"HEADER=" + headerName+":"+headerValue+"\"";
            urlDetails.append(format);
          }
      }
    } 
    // Only the Location value is used from the response, so the map's lack of ordering does not
    // affect the output.
    Map<String,String> keyValueResponseHeaders = new HashMap<String,String>();
    List<String> responseHeadersList = urlTracker.getResponseHeadersList();
    if(null != responseHeadersList)
    {
      for(int i = 0; i< responseHeadersList.size(); i++) 
      {
        String headerLine = responseHeadersList.get(i);
        String headerName ="";
        String headerValue="";
        
        String[] headerParts = headerLine.split(":",2);
        headerName = headerParts[0].trim();
        headerValue = headerParts[1].trim();
        // Response headers are kept only if their exact name is in the standard list, so a
        // lower-case location header would not produce a redirect.
        if(headerList.contains(headerName))
        {
          keyValueResponseHeaders.put(headerName, headerValue);
        }
      }
      Set<String> headerNames = keyValueResponseHeaders.keySet();
      String[] setString = headerNames.toArray(new String[headerNames.size()]);
    
      for (int j=0; j<keyValueResponseHeaders.size();j++)
      {
        String headerName = setString[j];
        String headerValue = keyValueResponseHeaders.get(headerName);
          if(headerName.equalsIgnoreCase("Location"))
          {
            redirect=redirect + headerValue;
          }
        }
      }
    
    // Only cookie names are emitted; getCookieForTheUrl strips the values.
    if(!cookie.equals(""))
    {
  	  
      if(isMultiLine)
      {
        urlDetails.append(",\n"+ ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"COOKIE=" + ScriptUtilsBean.escapeStr(getCookieForTheUrl(cookie))+"\"");
      }
      else
        urlDetails.append(", \"COOKIE=" + ScriptUtilsBean.escapeStr(getCookieForTheUrl(cookie))+"\"");
    
    }
    
    // A Location response header makes the call carry REDIRECT=YES and the escaped target.
    if (!redirect.equals(""))
    {
    	if(isMultiLine)
        {
          urlDetails.append(",\n"+ ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"REDIRECT=YES\"");
          urlDetails.append(",\n"+ ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2) + "\"LOCATION=" + ScriptUtilsBean.escapeStr(redirect)+"\"");
        }
        else
        {
        	urlDetails.append(", \"REDIRECT=YES\"");
        	urlDetails.append(", \"LOCATION=" + ScriptUtilsBean.escapeStr(redirect)+"\"");
        }
    }
    return urlDetails;
  }
  
  /**
   * Reduces a cookie header to its names. For example, "a=1; b=2" splits into "a=1" and " b=2",
   * yields the names a and b, builds "a;b;", and then drops the trailing semicolon to return
   * "a;b".
   */
  private String getCookieForTheUrl(String cookie)
  {
    Utils.scriptLog.debugLog(className, "getCookieForTheUrl", "", "", "method called.");
    String outputCookie = "";
    cookie = cookie.trim();

    StringTokenizer st = new StringTokenizer(cookie,";");
    String token = null;
    while(st.hasMoreTokens())
    {
      token=st.nextToken();
      StringTokenizer st2 = new StringTokenizer(token,"=");
      String currentToken = st2.nextToken().trim();
      outputCookie = outputCookie + currentToken + ";";
    }
    return outputCookie.substring(0, outputCookie.lastIndexOf(";"));
  }
  
  /**
   * Converts the absolute gap between two times with Utils.convertToSecond, and returns null if
   * the conversion throws.
   */
  private String getThinkTime(long endTime, long startTime) 
  {
    Utils.scriptLog.debugLog(className, "getThinkTime", "", "", "method called.");
    String retVal= null;
    try {
      retVal = Utils.convertToSecond(Math.abs(endTime - startTime));
    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "getThinkTime", "", "", "Exception ", e);
    }
    return retVal;
    
  }
  
  /**
   * Returns the body argument, led by a comma and newline, only for POST, PUT or PATCH with
   * non-empty data; any other case returns an empty string. For Java, the main URL body gets
   * TAB_LEVEL1 and an inline body TAB_LEVEL2; for other types, the main URL body gets no indent
   * and an inline body TAB_LEVEL1.
   */
  public String appendMidPart(String requestMethod, String url, String RequestHeader, byte[] urlPostData, int position, int pageIndex, String flowDir, String pageName,boolean isFirstTime)
  {
    String postDataText = new String(urlPostData);
    String postBody = "";
    String cavincludeName = "";
    if(!postDataText.equals("") && (requestMethod.equals("POST") || requestMethod.equals("PUT") || requestMethod.equals("PATCH")))
    {
      HttpRequsetBodyFormatter bodyFormatter = new HttpRequsetBodyFormatter(Utils.scriptLog,flowDir,Utils.getFlowName(),scriptType,Utils.getBodyInCavinclude());
      // Name-value pair handling and escape characters come from the global recorder settings and
      // are applied before formatting.
      bodyFormatter.setEnableDisableNameValuePair(Utils.getEnableDisableNameValuePair());
      bodyFormatter.setnameValueEscapeChars(Utils.getnameValueEscapeChars());
      StringBuffer formattedBody = bodyFormatter.formatReqBody(RequestHeader, urlPostData, pageName, pageIndex, position,isFirstTime);
      if(isFirstTime)
       postBody = postBody + "," + Utils.END_OF_LINE + ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL1:"")+ formattedBody;
      else
       postBody = postBody + "," + Utils.END_OF_LINE + ((scriptType.equalsIgnoreCase("java")) ? ScriptCaptureGenerator.TAB_LEVEL2:ScriptCaptureGenerator.TAB_LEVEL1)+ formattedBody;
       
    }
    return postBody;
  }

  
  /**
   * Reports true at the first response header named WWW-Authenticate, ignoring case and the scheme
   * in its value, and false when there are no response headers.
   */
  public boolean isNTLMAuthenticateEnabled(URLTracker urlTracker)
  {
    String headerName = "";
    String headerValue = "";
    List<String> responseHeadersList = urlTracker.getResponseHeadersList();
    if(null != responseHeadersList)
    {
      for(int i = 0; i< responseHeadersList.size(); i++) 
      {
        String headerLine = responseHeadersList.get(i);
        String[] headerParts = headerLine.split(":",2);
        headerName = headerParts[0].trim();
        headerValue = headerParts[1].trim();
        if(headerName.equalsIgnoreCase("WWW-Authenticate"))
        {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * debugMode is static, so reading or setting it affects every generator and every later generate
   * call.
   */
  public static boolean isDebugMode()
  {
    return debugMode;
  }

  public static void setDebugMode(boolean debugMode)
  {
    WebCGenerator.debugMode = debugMode;
  }
  
  /**
   * Returns the first tracker whose URL is not filtered, or null when all are filtered or the list
   * is null. Each filtered tracker copies its snapshots and think time onto the next one, so the
   * values travel down a chain: with A and B filtered, B takes A's values and C then takes them
   * from B. The index argument is not read.
   */
  public URLTracker getValidURL(List<URLTracker> urlTrackerLoc, int index)
  {
    if(urlTrackerLoc == null)
      return null;
    
    for(int i = 0; i < urlTrackerLoc.size(); i++)
    {
      URLTracker actionTracker = urlTrackerLoc.get(i);
      if(!Utils.isFiltered(actionTracker.getUrl()))
      {
        Utils.scriptLog.debugLog(className, "getValidURL", "", "", "Since this URL is not in filtered list, returning the URL="+actionTracker.getUrl());
        return actionTracker;
      }

      Utils.scriptLog.debugLog(className, "getValidURL", "", "", "Since this URL is in filtered list, skipping the URL="+actionTracker.getUrl());
      // Carry snapshot and think time of the skipped URL over to the next one
      if(i + 1 < urlTrackerLoc.size())
      {
        URLTracker nextTracker = urlTrackerLoc.get(i+1);
        nextTracker.setSnapshotImageBeforeAction(actionTracker.getSnapshotImageBeforeAction());
        nextTracker.setSnapshotImageAfterAction(actionTracker.getSnapshotImageAfterAction());
        nextTracker.setPageThinkTime(actionTracker.getPageThinkTime());
      }
      
    }
    return null;
  }
  /**
   * Takes entries from the front of the global Utils.customTrxList while each starts before
   * newPageStartTime, writes a start line for each, and moves its end time into the sorted pending
   * lists. Processing stops at the first entry not yet due, so starts of 1.0, 2.0 and 6.0 against
   * 5.0 emit two lines and leave 6.0 queued. Removed entries are gone for later calls.
   */
  public String addCustomStartTransactionToPages(double newPageStartTime, String lang,String space) {
  //newPageStartTime is the endTime of current page
    Utils.scriptLog.debugLog(className, "addCustomStartTransactionToPages ", "", "", "Method called.");
    StringBuffer buffer = new StringBuffer();
    String lineToAdd = "";
    while(true)
    {
      if(Utils.customTrxList.size() <= 0)
      {
        break;
      }

      //Folllowing is the starttime of start transaction 
      double startTime = Utils.customTrxList.get(0).getStartTime();
     
      String transactionName = Utils.customTrxList.get(0).getTransactionName();
      if(startTime < newPageStartTime)
      {
        // The prefix makes Java assign to status via nsApi, JS do the same with the await prefix,
        // and C call the function bare.
        String prefix = lang.equalsIgnoreCase("java") ? "status = nsApi." :  lang.equalsIgnoreCase("js") ? "status = "+AWAIT+"nsApi." : "";
        lineToAdd = space+prefix+"ns_start_transaction(\"" + transactionName  + "\");"+"\n";
        buffer.append(lineToAdd);
        fillDataInSortedOrder(Utils.customTrxList.get(0).getEndTime(), transactionName, endTrxListTime , endTrxListName);
        Utils.customTrxList.remove(0);
      }
      else
      {
        break;
      }
    }
    return buffer.toString();
  }
  
  /**
   * Always looks at the head of the sorted pending lists and removes it while its end time is
   * before newPageStartTime. With endAllCustomTrx, every remaining entry is closed regardless of
   * time. The loop counter is reset to 0 on each pass, so the loop ends only on the break or when
   * the lists are empty.
   */
  public String addCustomEndTransactionToPages(double newPageStartTime,String lang,boolean endAllCustomTrx,String space)
  {
    Utils.scriptLog.debugLog(className, "addCustomEndTransactionToPages ", "", "", "Method called.");
    StringBuffer buffer = new StringBuffer();
    String lineToAdd = "";
    
    for(int i=0; i<endTrxListTime.size(); i=0)
    {
      double endTimeOfTransaction = endTrxListTime.get(0).doubleValue();
      String trxName = endTrxListName.get(0);
      String tabSpace = "";
      String prefix = lang.equalsIgnoreCase("java") ? "status = nsApi."  : lang.equalsIgnoreCase("js") ? "status = "+AWAIT+"nsApi." : "";
      if(endTimeOfTransaction < newPageStartTime)
      {
        lineToAdd = space+prefix+"ns_end_transaction(\"" + trxName  + "\", NS_AUTO_STATUS);"+"\n";
        buffer.append(lineToAdd);
        endTrxListTime.remove(0);
        endTrxListName.remove(0);
      }
      else
      {
        if(endAllCustomTrx)
        {
          lineToAdd = space+prefix+"ns_end_transaction(\"" + trxName  + "\", NS_AUTO_STATUS);"+"\n";
          buffer.append(lineToAdd);
          endTrxListTime.remove(0);
          endTrxListName.remove(0);
        }
        else
        {
          break;
        }
      }
    }
    return buffer.toString();
  }
  
  /**
   * Inserts before the first strictly larger end time, so equal times keep their arrival order.
   * For example, [2.0, 5.0] becomes [2.0, 5.0, 5.0] when 5.0 is added and [2.0, 3.0, 5.0] when 3.0
   * is added, with the name list kept in step.
   */
  void fillDataInSortedOrder(double item, String itemName, ArrayList<Double> endTrxListTime, ArrayList<String> endTrxListName)
  {
    Utils.scriptLog.debugLog(className, "fillDataInSortedOrder ", "", "", "Method called.");
    boolean isEntered = false;
    for(int i=0; i < endTrxListTime.size(); i++)
    {
      if(item < endTrxListTime.get(i).doubleValue())
      {
        endTrxListTime.add(i, Double.valueOf(item));
        endTrxListName.add(i, itemName);
        isEntered = true;
        break;
      }
    }
    if(!isEntered)
    {
      endTrxListName.add(itemName);
      endTrxListTime.add(Double.valueOf(item));
    }
  }
}

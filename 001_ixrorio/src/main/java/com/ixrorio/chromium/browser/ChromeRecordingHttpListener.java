/*
 * Records the network traffic of an embedded JxBrowser engine into URLTracker objects that a
 * recorded script is built from. addAllSubscriptionsToEngine hooks this listener into the engine's
 * network. Upload bodies are queued in postDataArr. Request headers are edited by header rules,
 * recorded, and bound to a tracker keyed by URL plus request id. Response headers and body chunks
 * then fill that same key, and completion writes status, byte count and an optional dump file
 * before dropping the per-request state. Page auto-split decisions and before/after snapshots are
 * made as headers arrive, and proxy challenges use credentials fixed in the constructor.
 */
package com.ixrorio.chromium.browser;

import com.cavisson.ixrorio.gui.java.client.common.HeaderData;
import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.Utils;
import com.ixrorio.chromium.util.ChromeHeaderUtils;
import com.ixrorio.chromium.util.ChromeUtils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.ByteData;
import com.teamdev.jxbrowser.net.FormData;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.MultipartFormData;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.TextData;
import com.teamdev.jxbrowser.net.UploadData;
import com.teamdev.jxbrowser.net.UrlRequestStatus;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeSendUploadDataCallback;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;

import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptParsingData;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.rptUtilsBean;

public class ChromeRecordingHttpListener implements ChromeHeaderUtils {

	/**
	 * Largest relative end time seen across responses, raised in dumpResponseHeaders and passed to
	 * Utils.isSplitForTimeDiff so the time-gap split compares each new request with the latest
	 * response end recorded so far.
	 */
	private double maxEndTime = 0.0;
	/**
	 * Log tag passed as the first argument of most log calls in this class.
	 */
	private static String className = "ChromeRecordingHttpListener";
	/**
	 * Credentials given to proxy challenges in onAuthRequired; filled once by the constructor from
	 * the script config or the browser settings.
	 */
	private String proxyServerAuthenticationUser;
	private String proxyServerAuthenticationPassword;
	private ChromeUtils chromeUtils;
	/**
	 * Bodies captured by formatUploadData and waiting for a request-header callback;
	 * dumpRequestHeaders takes only the first entry and then clears the list, so extra bodies
	 * queued in between are dropped.
	 */
	private ArrayList<String> postDataArr = new ArrayList<>();
	/**
	 * Write requests for which Utils.getURLTracker gave no tracker, each parked as a one-entry map
	 * from raw URL to a detached tracker; dumpResponseHeaders copies the first match for a POST
	 * response and removes it.
	 */
	private ArrayList<HashMap<String, URLTracker>> postUrlTracker = new ArrayList<>();
	/**
	 * Response body bytes per request under the key URL + "_" + request id, built chunk by chunk
	 * in onDataReceived and removed in onCompleted.
	 */
	private HashMap<String, byte[]> respDataArr = new HashMap<String, byte[]>();
	/**
	 * Tracker for each in-flight request under the same URL + "_" + id key, added in
	 * dumpRequestHeaders and removed in onCompleted; the id keeps repeated requests for one URL
	 * apart.
	 */
	private HashMap<String, URLTracker> trackerMap = new HashMap<String, URLTracker>();
	private ChromeMainFrame chromeMainFrame;
	
	  /**
	   * Browser taken from the frame; the callbacks read the browser from each request instead, so
	   * this field is only seen through the accessors.
	   */
	  private Browser browser;
	  
	/**
	 * The HTTPS setup runs second and calls the same setters, so its user and password overwrite
	 * the ones set for HTTP, except with the system proxy and no HTTPS value.
	 */
	public ChromeRecordingHttpListener(ChromeMainFrame chromefm) {
		Utils.scriptLog.debugLog(className, "", "", "", "constructor called.");
		this.chromeMainFrame = chromefm ;
		this.browser = chromefm.getBrowserInstance();
		setProxyAuthenticationUserAndPasswordForHTTP();
		setProxyAuthenticationUserAndPasswordForHTTPS();
		// The shared ChromeUtils instance takes the page screenshots used for split snapshots.
		chromeUtils  = ChromeUtils.getChromeUtils() ;

	}
	
	/**
	 * Reads the engine from chromeMainFrame, so the frame's engine must exist first. The set calls
	 * install callbacks that answer each request, while the on calls add listeners that only
	 * observe body chunks and completion.
	 */
	public void addAllSubscriptionsToEngine() {  
		ScriptBrowserSettings sbs = Utils.getScriptBrowserSettings();
	      
	    /*
	    
	    BeforeSendHeaders: Fired before sending headers to server
	    HeadersReceived: Fired just after headers received from server
	    Authentication: Fired in case server has requested authorization
	    Completed: Fired after entire request completion
	    DataReceived: Fired when any piece of data is received from server
	    BeforeURLRequest: Fired just when URL request occurs
	    BeforeSendUploadData: Fired just when post/ other data is being sent to server
	    CanGetCookies: Fired if request can get cookies 
	    CanSetCookie: Fired if request can set cookie
	    */
		
		Network network = chromeMainFrame.getEngine().network();
		// BeforeUrlRequest only logs; BeforeStartTransaction edits and records request headers;
		// ReceiveHeaders records response headers; BeforeSendUploadData queues the body for the
		// next header callback.
		network.set(BeforeUrlRequestCallback.class,  params -> onBeforeURLRequest(params));
		network.set(BeforeStartTransactionCallback.class, params -> onBeforeSendHeaders(params));
		network.set(ReceiveHeadersCallback.class, params -> onHeadersReceived(params));
		network.set(BeforeSendUploadDataCallback.class, params -> formatUploadData(params));
		
		// When isEnableAuth is true this method sets no AuthenticateCallback, so neither the
		// stored proxy credentials nor the login dialog are used.
		if(!sbs.isEnableAuth()) {
			network.set(AuthenticateCallback.class, (params, action) -> onAuthRequired(params, action));
		}
		// Every cookie read and write is allowed.
		network.set(CanGetCookiesCallback.class, params -> CanGetCookiesCallback.Response.can());
		network.set(CanSetCookieCallback.class,  params -> CanSetCookieCallback.Response.can());
		
		// Body chunks are gathered per request key and consumed when RequestCompleted fires for
		// that request.
		network.on(ResponseBytesReceived.class, received -> onDataReceived(received));
		network.on(RequestCompleted.class, completed -> onCompleted(completed));
	}
	
	public void setBrowserInstance(Browser mbrowser) {
		this.browser = mbrowser;
	}
	
	public Browser getBrowserInstance() {
		return browser;
	}
	
	public String getProxyServerAuthenticationUser() {
		return this.proxyServerAuthenticationUser;
	}

	public void setProxyServerAuthenticationUser(String proxyServerAuthenticationUser) {
		this.proxyServerAuthenticationUser = proxyServerAuthenticationUser;
	}

	public String getProxyServerAuthenticationPassword() {
		return this.proxyServerAuthenticationPassword;
	}

	public void setProxyServerAuthenticationPassword(String proxyServerAuthenticationPassword) {
		this.proxyServerAuthenticationPassword = proxyServerAuthenticationPassword;
	}

	/**
	 * Returns an override with the edited header list, or proceed when the request is skipped or
	 * anything throws, in which case the original headers go out unchanged.
	 */
	public BeforeStartTransactionCallback.Response onBeforeSendHeaders(BeforeStartTransactionCallback.Params params) {
	    try {
	    	String _urlStr = params.urlRequest().url();
	    	if(!params.urlRequest().browser().isPresent()) {
	    		return BeforeStartTransactionCallback.Response.proceed();
	    	}
	    	
	    	if (_urlStr.startsWith("blob:") || _urlStr.startsWith("ws:") || _urlStr.startsWith("wss:") || _urlStr.startsWith("about:")) {
	    		return BeforeStartTransactionCallback.Response.proceed() ;
	    	}
	    	ScriptBrowserSettings sbs = Utils.getScriptBrowserSettings();
	    	
	       Utils.scriptLog.debugLog(className, "onBeforeSendHeaders for url = "+_urlStr, "", "", "method called.");
	       
		    List<HttpHeader> headers = params.httpHeaders();
			// A copy of the engine's list is edited, so rule changes and the User-Agent append
			// only reach the request through the override below.
			@SuppressWarnings("unchecked")
			ArrayList<HttpHeader> headerClone = new ArrayList<HttpHeader>(headers);
			
			// Header-rule failures are logged and the request continues with whatever edits were
			// made before the failure.
			try {
				if (sbs.getModifiedHeaderMap().size() > 0) {
					modifyHeaderMap(sbs.getModifiedHeaderMap(), params,headerClone);
				}				
			}catch (NullPointerException e) {
				Utils.scriptLog.stackTraceLog(className, "onBeforeSendHeaders", "", "", "Exception: ", e);
			}catch (ArrayIndexOutOfBoundsException e) {
				Utils.scriptLog.stackTraceLog(className, "onBeforeSendHeaders", "", "", "Exception: ", e);
			}	
			 
			// Recording happens after the rule edits but before the User-Agent append below, so
			// the tracker holds the edited headers without the configured User-Agent.
			dumpRequestHeaders(params, headerClone);
			
	    	  // An empty User-Agent setting means no change; otherwise the header is appended
	    	  // without removing any User-Agent entry already in the list.
	    	  if(!sbs.getUserAgent().equals("")) {
	    		  headerClone.add(HttpHeader.of("User-Agent", sbs.getUserAgent())); 
	    	  }
	    	  // The override sends headerClone, which carries the rule edits and any appended
	    	  // User-Agent.
	    	  return BeforeStartTransactionCallback.Response.override(headerClone);
	    	    	  
	      } catch (Exception e) {
	          Utils.scriptLog.stackTraceLog(className, "onBeforeSendHeaders", "", "", "Exception: ",e);
	      }
	      return BeforeStartTransactionCallback.Response.proceed();
	    }

	/**
	 * Applies each rule whose URL regex matches the whole request URL (matches, not find). Every
	 * header whose name equals the rule key ignoring case is rewritten: REPLACE sets the rule
	 * value, any other mode appends it after a comma, e.g. "Accept: text/html" with value "x"
	 * gives "Accept: text/html, x". If no header matched, the rule header is appended, so later
	 * rules see it. An exception ends the remaining rules.
	 */
	private void modifyHeaderMap(Map headerFilterMap, BeforeStartTransactionCallback.Params params, ArrayList<HttpHeader> headerClone) {

		try {
			Iterator<String> iterator = headerFilterMap.keySet().iterator();
			while (iterator.hasNext()) {
				ArrayList<HttpHeader> addedHeaderArray = new ArrayList<HttpHeader>();
				String headerId = iterator.next();
				HeaderData headerData = (HeaderData) headerFilterMap.get(headerId);
				String pattern = headerData.getUrlPattern();
				String url = params.urlRequest().url();
				// Compiled per rule on every request; an invalid pattern throws, which ends the
				// loop through the catch below.
				Pattern urlPattern = Pattern.compile(pattern);
				boolean patternRes = urlPattern.matcher(url).matches();
				if (patternRes) {
					boolean isAdded = false;
					for (int index = 0; index < headerClone.size(); index++) {
						HttpHeader httpHeader = headerClone.get(index);
						if (headerData.getHeaderKey().equalsIgnoreCase(headerClone.get(index).name())) {
							isAdded = true;
							if (headerData.getMode() == HeaderData.REPLACE) {
								headerClone.set(index, HttpHeader.of(headerClone.get(index).name(), headerData.getHeaderValue()));
							}
							else {
								headerClone.set(index, HttpHeader.of(headerClone.get(index).name(),httpHeader.value().toString() +  ", "+ headerData.getHeaderValue()));
							}
						}
					}
					if (!isAdded) {
						addedHeaderArray.add(HttpHeader.of(headerData.getHeaderKey(), headerData.getHeaderValue()));
										
					}
					headerClone.addAll(addedHeaderArray);
				}

			}

		}
		catch(Exception e) {
			Utils.scriptLog.stackTraceLog(className, "modifyHeaderMap", "", "", "Exception-",
					e);

		}

	}
	
	/**
	 * Only logs requests that are not skipped; the request always proceeds unchanged.
	 */
	public BeforeUrlRequestCallback.Response onBeforeURLRequest(BeforeUrlRequestCallback.Params params) {
		try {
	    	String _urlStr = params.urlRequest().url();
	    	if(!params.urlRequest().browser().isPresent()) {
	    		return BeforeUrlRequestCallback.Response.proceed();
	    	}
	    	
	    	if (_urlStr.startsWith("blob:") || _urlStr.startsWith("ws:") || _urlStr.startsWith("wss:") || _urlStr.startsWith("about:")) {
	    		return BeforeUrlRequestCallback.Response.proceed() ;
	    	}
	    	Utils.scriptLog.debugLog(className, "onBeforeURLRequest", "", "", "method called.");
		} catch (Exception e) {
	          Utils.scriptLog.stackTraceLog(className, "onBeforeURLRequest", "", "", "Exception: ",e);	    						
		}
		
		return BeforeUrlRequestCallback.Response.proceed();
	}

	/**
	 * Records response headers for browser requests and always lets the response through
	 * unchanged, even if recording throws.
	 */
	public ReceiveHeadersCallback.Response onHeadersReceived(ReceiveHeadersCallback.Params params) {
		try {
	    	String _urlStr = params.urlRequest().url();
	    	if(!params.urlRequest().browser().isPresent()) {
	    		return ReceiveHeadersCallback.Response.proceed();
	    	}
	    	
	    	if (_urlStr.startsWith("blob:") || _urlStr.startsWith("ws:") || _urlStr.startsWith("wss:") || _urlStr.startsWith("about:")) {
	    		return ReceiveHeadersCallback.Response.proceed() ;
	    	}
	    	
	          dumpResponseHeaders(params);
			  		
		} catch (Exception e) {
	          Utils.scriptLog.stackTraceLog(className, "onHeadersReceived", "", "", "Exception: ",e);	    						
		}
		return ReceiveHeadersCallback.Response.proceed();
	}

	/**
	 * Proxy challenges are answered from the stored credentials without a prompt; server
	 * challenges go to a Swing dialog. Errors are only logged.
	 */
	public void onAuthRequired(AuthenticateCallback.Params params, AuthenticateCallback.Action action) {
		try {
			if ( params.isProxy()) {
				// Proxy challenges with no user, or the user "NA", are cancelled, so no
				// credentials are given here.
				if (getProxyServerAuthenticationUser() == null || getProxyServerAuthenticationUser().equals("NA") ) {
					action.cancel();
					return ;
				}
				action.authenticate(getProxyServerAuthenticationUser(), getProxyServerAuthenticationPassword());
			} else {
				showPopUpForAuthentication(action) ;
				
			}
		} catch (Exception e) {
	          Utils.scriptLog.stackTraceLog(className, "onAuthRequired", "", "", "Exception: ",e);	    						
		}
	}

		
	/**
	 * Shows a modal OK/Cancel dialog with a 2x2 grid of user and password fields on the Swing
	 * event thread. Because of invokeLater the network callback returns at once and the action is
	 * resolved later; OK sends the typed values, even empty ones, while Cancel or closing the
	 * dialog cancels the challenge.
	 */
	private void showPopUpForAuthentication(AuthenticateCallback.Action action) {
		SwingUtilities.invokeLater(()-> { 
				JPanel panel = new JPanel();
				panel.setLayout(new GridLayout(2, 2));   
				JLabel userLabel = new JLabel("Username:");
				JLabel passwordLabel = new JLabel("Password:");    
				     
				JTextField userTextField = new JTextField();    
				JPasswordField password = new JPasswordField();
				
				panel.add(userLabel);
				panel.add(userTextField);
				panel.add(passwordLabel);
				panel.add(password);
				
				int action_ = JOptionPane.showConfirmDialog(Utils.getDialogFrame(), panel, "Enter your password:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (action_ == JOptionPane.OK_OPTION) {
					String userName = userTextField.getText();			
					// getPassword returns a char array, turned into a String here for the
					// authenticate call.
					String passwordString = new String(password.getPassword());				
					action.authenticate(userName, passwordString);							
				}else{
					action.cancel();
				}	
			});		
 
	}

	/**
	 * Final step for a request: looks up the body bytes and tracker stored under the URL_id key
	 * and writes status, response code, byte count and, if enabled, the body to the dump tree.
	 * Both entries are removed in the finally block whether or not a tracker existed.
	 */
	public void onCompleted(RequestCompleted completed) {
		try {
			if(!completed.urlRequest().browser().isPresent()) {
				return ;
			}
					
			String urlStr = completed.urlRequest().url() ;
	        if (urlStr.startsWith("blob:") || urlStr.startsWith("ws:") || urlStr.startsWith("wss:")
	                || urlStr.startsWith("about:")) {
	            return;
	        }
			// Nothing is recorded for a completion with no status and a CACHE_MISS error.
			if (completed.status() == UrlRequestStatus.URL_REQUEST_STATUS_UNSPECIFIED
					&& completed.errorCode() == NetError.CACHE_MISS) {
				return;
			}
			
			// Same key format as dumpRequestHeaders and onDataReceived.
			String requestId = completed.urlRequest().url() + "_" + completed.urlRequest().id();			
			try {	
				byte[] resp = respDataArr.get(requestId);
				// With no body chunks, the placeholder text becomes both the recorded byte count
				// and the dump content.
				if (resp==null){
					resp = "No Data available for this request.".getBytes();
				}
		
				try {
					URLTracker tracker = trackerMap.get(requestId);
					if (tracker != null) {
					
						// An unspecified or canceled status marks the URL to be commented out,
						// with the engine error code in the comment.
						if (completed.status() == UrlRequestStatus.URL_REQUEST_STATUS_UNSPECIFIED || completed.status() == UrlRequestStatus.URL_REQUEST_STATUS_CANCELED) {
							tracker.setComments(
									"//URL commented due to error code : " + completed.errorCode() + Utils.END_OF_LINE);
							tracker.setCommentURL(true);
						}
				
						// Response code and byte count are written for every tracked completion,
						// including failed ones just commented out.
						tracker.setResponseCode(String.valueOf(completed.responseCode()));
						tracker.setBytesRecieved(resp.length);
						
						if(Utils.getScriptBrowserSettings().isToSaveDump()) {
							
							ScriptParsingData spd = tracker.getScriptParsingData();
							// Reparsed from the URL only when no parsing data was stored, as for a
							// parked write request's detached tracker.
							if (spd==null) {
								spd = ScriptUtilsBean.parseFileNameAndPath(Utils.checkUrlFormat(completed.urlRequest().url()), Utils.getDumpPath(), "index", Utils.mapForDump);
							}
							
							// Only HTML responses get an extension: with "" the endsWith checks
							// below are always true, so other names stay as parsed. An HTML
							// response parsed as "index" becomes "index.html", while "page.html"
							// is left alone.
							String extension = "";
							if (containsHtmlContentType(tracker.getResponseHeader())) {
								extension = ".html";
							}
							
							String fnm = spd.getParsedFileName();
							String urlfnm = spd.getUrlForFile();
							if (!fnm.endsWith(extension)) {
								fnm += extension ;
								spd.setParsedFileName(fnm);
							}
							if (!urlfnm.endsWith(extension)) {
								 spd.setUrlForFile(urlfnm + extension);
							}
							
							// The dump goes under the dump root plus the parsed sub-path; a false
							// return from addDumpDirs is logged at debug and error level and not
							// retried.
							String dumpPath = Utils.getDumpPath() + File.separator + spd.getParsedPath();
							Utils.scriptLog.debugLog(className, "onCompleted ", "", "", "Adding dump diretory with path="+dumpPath + ", parsedFileName=" + fnm);
							if(!rptUtilsBean.addDumpDirs(dumpPath, fnm, resp, "")) {
								Utils.scriptLog.debugLog(className, "onCompleted ", "", "", "Error in getting dump data for request=" + dumpPath);
								Utils.scriptLog.errorLog(className, "onCompleted ", "", "", "Error in getting dump data for request=" + dumpPath);
							}
						}
						
					}else {
						Utils.scriptLog.debugLog(className, "onCompleted ", "", "", "No URL tracker created for request - "+requestId);
					}
				} catch (Exception e) {
					Utils.scriptLog.stackTraceLog(className, "onCompleted", "", "", "Exception-", e);
				}
			} catch (Exception e) {
				Utils.scriptLog.stackTraceLog(className, "onCompleted", "", "", "Exception-", e);
			} finally {
				respDataArr.remove(requestId);
				trackerMap.remove(requestId);
			}
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "onCompleted", "", "", "Exception-", e);		
		}
	}
 

	/**
	 * Captures the body as text and queues it for the next request-header callback; the upload
	 * itself always proceeds unchanged. Form data becomes key=value pairs joined by &, each side
	 * passed through Utils.getEncodedStr; multipart and byte bodies are decoded with the platform
	 * default charset.
	 */
	private BeforeSendUploadDataCallback.Response formatUploadData(BeforeSendUploadDataCallback.Params params) {
		try {
			if(!params.urlRequest().browser().isPresent()) {
				return BeforeSendUploadDataCallback.Response.proceed();
			}
			
			StringBuffer postData = new StringBuffer();
			UploadData data = params.uploadData();
			// A request without a body proceeds with nothing queued for it.
			if(data == null) {
				return BeforeSendUploadDataCallback.Response.proceed();
			}
			Utils.scriptLog.debugLog(className, "formatUploadData for url = "+params.urlRequest().url()+"type is = "+data.getClass(), "", "", "method called.");
			
			if(data instanceof FormData) {
				FormData formData = (FormData) data;				
				String postStr = formData.data().stream().map(d -> String.join("=", Utils.getEncodedStr(d.key()), Utils.getEncodedStr(d.value()))).collect(Collectors.joining("&"));				
				postData.append(postStr);
			}else if(data instanceof MultipartFormData) {
				// copy every uploaded file into the script's http_request_body directory
				MultipartFormData multipartData = (MultipartFormData) data;
				// Parts without a file value or with an empty path are skipped. Each file is
				// copied under its own name into http_request_body in the script directory,
				// replacing a file of that name, and a failed copy is logged without stopping the
				// other parts.
				multipartData.data().forEach(part -> {
						Optional<com.teamdev.jxbrowser.net.File> optional = part.fileValue();
						if (!optional.isPresent()){
							return;
						}
						
						String filePath = optional.get().pathValue().get();
						if(filePath == null || filePath.equals("")) {
							return;
						}
						
						File file = new File(filePath);
						String httpbodyPath = Utils.getScriptNameWithPath() + File.separator + "http_request_body";
						
						File httpbodyPathDir = new File(httpbodyPath);
						if(!httpbodyPathDir.exists()) {
							// mkdirs creates any missing parent directories as well.
							httpbodyPathDir.mkdirs();
						}
						
						try {				
							FileUtils.copyFileToDirectory(file, httpbodyPathDir);					
						} catch (IOException e1) {
							Utils.scriptLog.stackTraceLog(className, "formatPostData", "", "", "Exception in copyFileToDirectory post data :", e1);
						}	
				});	
				
				// Whatever bytes() returns for the whole multipart body is recorded, whether or
				// not the file copies above succeeded.
				postData.append(new String(multipartData.bytes()));
			}else if(data instanceof TextData) {
				TextData textData = (TextData) data;
				postData.append(new String(textData.data()));			
			}else if(data instanceof ByteData) {
				ByteData byteData = (ByteData) data;
				postData.append(new String(byteData.bytes()));
			}else {
				// An unknown body type is logged, and an empty string is still queued below.
				Utils.scriptLog.debugLog(className, "formatPostData", "", "", "content type is unknown.");
			}
			
			dumpPostData(postData.toString(), params.urlRequest().url());
			
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "formatPostData", "", "", "Exception in formatting post data ", e);
		}
		return BeforeSendUploadDataCallback.Response.proceed();
	}

	// save the postdata to buffer
	
	private void dumpPostData(String postData, String url) {
		Utils.scriptLog.debugLog(className, "dumpPostData", "", "", "method called.");
		// The url argument is not stored, so bodies are matched to requests purely by arrival
		// order.
		postDataArr.add(postData);		
	}
	
	// save the request header to buffer on the basis of url
	private void dumpRequestHeaders(BeforeStartTransactionCallback.Params params, List<HttpHeader> requestHeaders) {
		// Builds the request text, then either fills the tracker Utils.getURLTracker returns or,
		// when it returns null, keeps only write requests as detached trackers. Either way the
		// tracker is stored under URL_id so onCompleted can find it.
		URLTracker tracker;
		Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "method called.");
		// The start time is kept both as absolute milliseconds and relative to the recording
		// start.
		long nowMillis = new Date().getTime() ;
		StringBuffer requestStr = new StringBuffer() ;
		ArrayList<String> requestList = new ArrayList<String>();		
		String urlStr = params.urlRequest().url() ;
		
			
			captureRequestOrResponseHeaders(requestStr, requestList, requestHeaders, params.urlRequest().method(), urlStr, true);
			
			// The request text is passed with "request" as the phase; a null result sends the
			// request to the else branch.
			tracker = Utils.getURLTracker(Utils.checkUrlFormat(urlStr), requestStr.toString(), "request");			
			
			if( tracker != null) {
			

				// Only the oldest queued body is attached and the whole queue is emptied.
				if (postDataArr.size() > 0) {
					tracker.setPostData(postDataArr.get(0));
					postDataArr.clear();
				}
						

				tracker.setRequestMethod(params.urlRequest().method());
				tracker.setRequestHeaders(requestStr.toString());
				tracker.setRequestHeaderList(requestList);
				tracker.setStartTime(Utils.getRelativeTimeFromStart(nowMillis));
				tracker.setStartTimeInLOng(nowMillis);			
				
				// The dump file name and path are worked out now so onCompleted can reuse them
				// instead of parsing again.
				tracker.setScriptParsingData(ScriptUtilsBean.parseFileNameAndPath(Utils.checkUrlFormat(urlStr),Utils.getDumpPath(),"index", Utils.mapForDump));
				
				Browser brsr = null;
				if (params.urlRequest().browser().isPresent()) {
					brsr = params.urlRequest().browser().get();
				}
	
				// Split and pre-action snapshot decisions run before the tracker is registered,
				// using maxEndTime as it stands at request time.
				checkSplitTypeAndCaptureSnapShotForRequest(tracker, brsr);
				trackerMap.put(params.urlRequest().url() + "_" + params.urlRequest().id(), tracker);
				
			}else {
				String method = params.urlRequest().method();
				
				// Only POST, PUT and PATCH are kept when there is no tracker; other methods leave
				// nothing stored and leave the body queue untouched.
				if (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("put") || method.equalsIgnoreCase("patch")) {
					HashMap<String, URLTracker> parkedEntry = new HashMap<String, URLTracker>();
					URLTracker trackerNew = new URLTracker();
					if (postDataArr.size() > 0) {
						trackerNew.setPostData(postDataArr.get(0));
						postDataArr.clear();
					}
					trackerNew.setRequestMethod(params.urlRequest().method());
					trackerNew.setRequestHeaders(requestStr.toString());
					trackerNew.setRequestHeaderList(requestList);
					trackerNew.setStartTime(Utils.getRelativeTimeFromStart(nowMillis));
					trackerNew.setStartTimeInLOng(nowMillis);
					// Parked under the raw URL while the tracker map uses URL_id;
					// dumpResponseHeaders looks parked entries up by raw URL, for POST responses
					// only.
					parkedEntry.put(urlStr, trackerNew);
					postUrlTracker.add(parkedEntry);
					trackerMap.put(params.urlRequest().url() + "_" + params.urlRequest().id(), trackerNew);
				}
						
				// Logged for every null tracker, including write requests that were just parked.
				Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "URL is alredy captured. " + urlStr);
				
			}
		
	}

	private void captureRequestOrResponseHeaders(StringBuffer requestStr, List<String> requestList, List<HttpHeader> requestHeaders,
			String method, String urlStr, boolean isReq) {
		URL url = null ;
		try {
			url = new URL(urlStr);
		}  catch (Exception e) {
		  // A URL that java.net.URL rejects only loses the Host line; the rest of the block is
		  // still written.
		  Utils.scriptLog.stackTraceLog(className, "captureRequestOrResponseHeaders", "", "", "Exception:", e);

		}
		if(isReq) {
			requestStr.append("--Request \n");
			requestStr.append(method + " " + urlStr);
			requestStr.append("\n");
			
			if(url != null) {
				String host = "Host: " + url.getHost(); 
				if(url.getPort() > 0)
					host +=":"+url.getPort();
				
				requestStr.append(host + "\n");
				requestList.add(host);
			}
		}		
			requestHeaders.forEach(header -> {
				
				try {
					String headerValue = "";
					headerValue = ScriptUtilsBean.escapeStr(header.value());
					// Headers whose escaped value is null or empty are left out of both the text
					// and the list.
					if (null == headerValue || headerValue.length() <= 0) {
					} else {
							requestStr.append(header.name() + ": " + headerValue + "\n");
							requestList.add(header.name() + ": " + headerValue);
						}
				} catch (NullPointerException e) {
					  Utils.scriptLog.stackTraceLog("ChromeRecordingHttpListener", "captureRequestOrResponseHeaders", "", "", "Exception:", e);
				}catch (Exception e) {
					  Utils.scriptLog.stackTraceLog("ChromeRecordingHttpListener", "captureRequestOrResponseHeaders", "", "", "Exception:", e);

				}
			});
			requestStr.append("----");
	
		
	}

	// decides the auto split type for a request and takes the pre snapshot
	private void checkSplitTypeAndCaptureSnapShotForRequest(URLTracker tracker, Browser brsr) {

			// Rules are tried in a fixed order and the first that applies wins: header/method,
			// time gap since maxEndTime, URL type, then a pending user click. The first three skip
			// main pages. Each sets a before-action snapshot, which stays "NA" unless
			// pre-snapshots are enabled and the request has a browser.
			if (Utils.isSplit(tracker, null) && !tracker.isMain()) {
				Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "Auto split page url for ajax call or method = "+tracker.getUrl());
				
				String screenShotImagePath = "NA";			
				if (Utils.getScriptBrowserSettings().isEnablePreSnapshot() && brsr != null) {
					screenShotImagePath = chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());
					
				}
				tracker.setSnapshotImageBeforeAction(screenShotImagePath);
				tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_HEADER_METHOD);
			}
			else if (Utils.isSplitForTimeDiff(tracker, maxEndTime, null) && !tracker.isMain()) {
				Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "Auto split for time difference page url = "+tracker.getUrl());
				
				String screenShotImagePath = "NA";
				if (Utils.getScriptBrowserSettings().isEnablePreSnapshot() && brsr != null) {
					screenShotImagePath = chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());
				}
				tracker.setSnapshotImageBeforeAction(screenShotImagePath);
				tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_TIME);
			}
			else if (Utils.isSplitForURLType(tracker, null) && !tracker.isMain()) {
				Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "Auto split page url based on URL type = "+tracker.getUrl());
				
				String screenShotImagePath = "NA";
				if (Utils.getScriptBrowserSettings().isEnablePreSnapshot() && brsr != null) {
					screenShotImagePath = chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());
				}					
				tracker.setSnapshotImageBeforeAction(screenShotImagePath);
				tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_URL_TYPE);
			}else if((Utils.scriptEventComment.size()>=Utils.lastConsumedEventIndex+1) && Utils.getScriptBrowserSettings().isUserClickEvent() && tracker !=null){
				
				// The branch is entered when the event list has at least lastConsumedEventIndex +
				// 1 entries; this return keeps the last-element read below off an empty list.
				if(Utils.scriptEventComment.size() == 0){
					return;
				}
				
				Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "Auto split page for user click = "+tracker.getUrl());
				
				tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_USER_EVENT);
				// Only the newest event labels the split; its element at index 1 goes into the
				// comment.
				Object[] arrObjs = Utils.scriptEventComment.get(Utils.scriptEventComment.size()-1);
				tracker.setComments(ScriptFlowUtils.appendIndent() + "//Page Auto split for "+arrObjs[1]+"\n");
				String screenShotImagePath = "NA";
				if (Utils.getScriptBrowserSettings().isEnablePreSnapshot() && brsr != null) {
					screenShotImagePath = chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());
				}				
				tracker.setSnapshotImageBeforeAction(screenShotImagePath);
				// Marks every current event as consumed, so one click splits only the first
				// request after it: with three events and index 2, 3 >= 3 splits and sets the
				// index to 3, and the next split needs a fourth event.
				Utils.lastConsumedEventIndex = Utils.scriptEventComment.size();
			}			
	}



	// save the response header to buffer on the basis of url
	private void dumpResponseHeaders(ReceiveHeadersCallback.Params params) {
		// Builds the response block: "--Response \n", the status line, then the headers; the list
		// starts with "Code:" plus the numeric response code instead of the status line.
		long nowMillis = new Date().getTime() ;
		StringBuffer responseStr = new StringBuffer() ;
		List<String> responseList = new ArrayList<String>();		
	
		List<HttpHeader> headers = params.httpHeaders();		
		String urlStr = params.urlRequest().url() ;
		
		responseStr.append("--Response \n");
		responseStr.append(params.statusLine() + "\n");
		responseList.add("Code:" + params.responseCode());
		// The URL also fills the method slot, but only the request branch reads that argument.
		captureRequestOrResponseHeaders(responseStr, responseList, headers, params.urlRequest().url(), urlStr, false);
		
		URLTracker tracker = Utils.getURLTracker(Utils.checkUrlFormat(urlStr), responseStr.toString() , "response");
		
		String redirectUrl = null;		
		
		// Header names are compared lowercased; with several Location headers the last one wins.
		for (HttpHeader header : headers) {
			if(header.name().toLowerCase().equals("location")) {
				redirectUrl = header.value();
			}
		}
		
		if(tracker != null){
			// A POST tracker with no body yet takes the request headers and body from the first
			// parked entry for the same raw URL, which is then removed so it is used once.
			if(params.urlRequest().method().equalsIgnoreCase("post") && postUrlTracker.size()>0 && tracker.getPostData()==null){				
				for(int i=0; i < postUrlTracker.size(); i++){ 
					HashMap<String, URLTracker> tempMap = postUrlTracker.get(i);
					if(tempMap.get(urlStr) !=null){
						tracker.setRequestHeaders(tempMap.get(urlStr).getRequestHeaders());
						tracker.setPostData(tempMap.get(urlStr).getPostData());
						tracker.setRequestHeaderList(tempMap.get(urlStr).getRequestHeadersList());
						postUrlTracker.remove(i);
						break;
					}
				}
			}
			
			tracker.setResponseHeader(responseStr.toString());
			tracker.setResponseHeaderList(responseList);
			if(redirectUrl != null && !redirectUrl.equals("")){
				tracker.setRedirectUrl(redirectUrl);
			}
			// The end time marks header arrival; onCompleted does not change it.
			tracker.setEndTime(Utils.getRelativeTimeFromStart(nowMillis));	
			tracker.setRequestMethod(params.urlRequest().method());			
			tracker.setEndTimeInLOng(nowMillis);
			
			Browser brsr = null;
			if (params.urlRequest().browser().isPresent()) {
				brsr = params.urlRequest().browser().get();
			}
			// Split checks run before maxEndTime is raised, so the time-gap rule compares against
			// earlier responses only.
			checkSplitOptionAndCaptureSnapShotForResponse(tracker, brsr);	
			// Keeps the running maximum: an end of 12.5 after a maximum of 10.0 raises it to 12.5,
			// while 8.0 leaves it at 10.0.
			maxEndTime = (Utils.getRelativeTimeFromStart(nowMillis) > maxEndTime) ? Utils.getRelativeTimeFromStart(nowMillis):maxEndTime;
			
		}else{
			Utils.scriptLog.debugLog(className, "dumpResponseHeaders", "", "", "URL is alredy captured. "+urlStr);		
		}
	
	}	
	
	/**
	 * Mirrors the request-side check with the after-action snapshot, gated by isEnableSnapshot
	 * instead of the pre-snapshot setting. A split type is set only if the request side left
	 * NO_SPLIT, and a before-action image still "NA" is given the same path as the after image.
	 */
	private void checkSplitOptionAndCaptureSnapShotForResponse(URLTracker tracker, Browser brsr) {
		try {
			if (Utils.isSplit(tracker, null) && !tracker.isMain()) {				
				Utils.scriptLog.debugLog(className, "checkSplitOptionAndCaptureSnapShotForResponse", "", "", "Auto split page url for header and method = "+tracker.getUrl());
				String screenShotImagePath = "NA";
				if (Utils.getScriptBrowserSettings().isEnableSnapshot() && brsr != null) {
					screenShotImagePath = chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());	
				}
				tracker.setSnapshotImageAfterAction(screenShotImagePath);				
				
				if (tracker.getAutoSplit() == URLTracker.NO_SPLIT) {
					tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_HEADER_METHOD);
				}	
				if (tracker.getSnapshotImageBeforeAction().equals("NA")) {
					tracker.setSnapshotImageBeforeAction(screenShotImagePath);					
				}
			} else if (Utils.isSplitForTimeDiff(tracker, maxEndTime, null) && !tracker.isMain()) {
				Utils.scriptLog.debugLog(className, "checkSplitOptionAndCaptureSnapShotForResponse", "", "", "Auto split page url for time differnce = "+tracker.getUrl());
				String screenShotImagePath = "NA";
				if (Utils.getScriptBrowserSettings().isEnableSnapshot() && brsr != null) {
					screenShotImagePath =  chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());
				}
				tracker.setSnapshotImageAfterAction(screenShotImagePath);				
				if (tracker.getAutoSplit() == URLTracker.NO_SPLIT) {
					tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_TIME);
				}
				if (tracker.getSnapshotImageBeforeAction().equals("NA")) {
					tracker.setSnapshotImageBeforeAction(screenShotImagePath);					
				}
			}else if (Utils.isSplitForURLType(tracker, null) && !tracker.isMain()) {
				Utils.scriptLog.debugLog(className, "checkSplitOptionAndCaptureSnapShotForResponse", "", "", "Auto split page url for URL type = "+tracker.getUrl());
				String screenShotImagePath = "NA";				
				if (Utils.getScriptBrowserSettings().isEnableSnapshot() && brsr != null) {
				screenShotImagePath = chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());
				}
				tracker.setSnapshotImageAfterAction(screenShotImagePath);				
				if (tracker.getAutoSplit() == URLTracker.NO_SPLIT) {
					tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_URL_TYPE);
				}		
				if (tracker.getSnapshotImageBeforeAction().equals("NA")) {
					tracker.setSnapshotImageBeforeAction(screenShotImagePath);					
				}
			}else if(tracker !=null && !tracker.isMain() && tracker.getAutoSplit() == URLTracker.AUTO_SPLIT_FOR_USER_EVENT) {
				Utils.scriptLog.debugLog(className, "checkSplitOptionAndCaptureSnapShotForResponse", "", "", "Auto split page url for User event = "+tracker.getUrl());
				
				// This user-event branch applies only when the request side chose that split; it
				// adds an after snapshot and leaves the split type and comment as they were.
				if(Utils.scriptEventComment.size() == 0){
					return;
				}
				
				String screenShotImagePath = "NA";				
				if (Utils.getScriptBrowserSettings().isEnableSnapshot() && brsr != null) {
					screenShotImagePath = chromeUtils.getChomeScreenShot(brsr, tracker.getUrl());
				}				
				tracker.setSnapshotImageAfterAction(screenShotImagePath);	
			}else{
				// Reached for main pages and for requests no rule matches; only logged.
				Utils.scriptLog.debugLog(className, "checkSplitOptionAndCaptureSnapShotForResponse", "", "", "Auto split option not valid for URL = "+tracker.getUrl());
			}		
		} catch (Exception e) {
			  Utils.scriptLog.stackTraceLog("ChromeRecordingHttpListener", "checkSplitOptionAndCaptureSnapShotForResponse", "", "", "Exception:", e);

		}
	}
	
	
	/**
	 * For the system proxy and a config value other than "NA", the value is "user/password" split
	 * on "/". "u/p" gives user u and password p, while "u/p/q" gives password p and "u" an empty
	 * password.
	 */
	private void setProxyAuthenticationUserAndPasswordForHTTP() {
		
		if(Utils.getScriptBrowserSettings().getProxySetting() == Utils.getScriptBrowserSettings().SYSTEMPROXY && !Utils.scriptConfig.getValue("ixrorio.script.proxyServer.http.authentication").equals("NA")) {
			
			String proxyServerAuthentication = Utils.scriptConfig.getValue("ixrorio.script.proxyServer.http.authentication");
			String [] proxyServerAuthenticationArr = proxyServerAuthentication.split("/");
			setProxyServerAuthenticationUser(proxyServerAuthenticationArr[0]);
			setProxyServerAuthenticationPassword(proxyServerAuthenticationArr.length > 1 ? proxyServerAuthenticationArr[1] : "");		
		}else {
			// Used for any setting other than the system proxy, and for the system proxy when the
			// config value is "NA".
			setProxyServerAuthenticationUser(Utils.getScriptBrowserSettings().getHttpServerUserName());
			setProxyServerAuthenticationPassword(Utils.getScriptBrowserSettings().getHttpServerPassword());
		}
		
		
	}
	
	/**
	 * Unlike the HTTP setup, this one catches and logs any exception, keeping whatever the HTTP
	 * setup stored.
	 */
	private void setProxyAuthenticationUserAndPasswordForHTTPS() {
		
		try {
			// HTTPS uses the config value only when it is not "NA". Otherwise the system proxy
			// keeps the HTTP credentials, and the other settings fall back to the browser-settings
			// credentials.
			if(Utils.getScriptBrowserSettings().getProxySetting() == Utils.getScriptBrowserSettings().SYSTEMPROXY && !Utils.scriptConfig.getValue("ixrorio.script.proxyServer.https.authentication").equals("NA")) {
				String proxyServerAuthentication = Utils.scriptConfig.getValue("ixrorio.script.proxyServer.https.authentication");
				String [] proxyServerAuthenticationArr = proxyServerAuthentication.split("/");
				setProxyServerAuthenticationUser(proxyServerAuthenticationArr[0]);
				setProxyServerAuthenticationPassword(proxyServerAuthenticationArr.length > 1 ? proxyServerAuthenticationArr[1] : "");		
			}else if(Utils.getScriptBrowserSettings().getProxySetting() != Utils.getScriptBrowserSettings().SYSTEMPROXY) {
				setProxyServerAuthenticationUser(Utils.getScriptBrowserSettings().getHttpServerUserName());
				setProxyServerAuthenticationPassword(Utils.getScriptBrowserSettings().getHttpServerPassword());
			}
			
		} catch (Exception e) {
			  Utils.scriptLog.stackTraceLog(className, "setProxyAuthenticationUserAndPasswordForHTTPS", "", "", "Exception: ",
						e);
		}
		
	}
	
	/**
	 * Appends each body chunk to the bytes already stored for its URL_id key. The first chunk's
	 * array is stored as given; later chunks produce a new array of the combined length, e.g. 3
	 * stored bytes plus a 2-byte chunk give 5 bytes with the old ones first.
	 */
	public void onDataReceived(ResponseBytesReceived received) {
		try {
			if( !received.urlRequest().browser().isPresent()) {
				return ;
			}
			
	    	String uStr = received.urlRequest().url();
	    	if (uStr.startsWith("blob:") || uStr.startsWith("ws:") || uStr.startsWith("wss:") || uStr.startsWith("about:")) {
	    		return ;
	    	}
	    	
			String requestId = received.urlRequest().url() + "_" + received.urlRequest().id();
			
			if (respDataArr.get(requestId) == null) {
				respDataArr.put(requestId, received.data());
			} else {					
				byte[] existing = respDataArr.get(requestId);
				byte[] newData = received.data();

					byte[] result = new byte[existing.length + newData.length];		
					System.arraycopy(existing, 0, result, 0, existing.length);
					System.arraycopy(newData, 0, result, existing.length, newData.length);
					
					respDataArr.put(requestId, result);
			}		
		} catch (Exception e) {
			  Utils.scriptLog.stackTraceLog(className, "onDataReceived", "", "", "Exception in recieving data - ", e);

		}
	}
	
	/**
	 * Searches the lowercased header text for the "name: value" form written by
	 * captureRequestOrResponseHeaders, with one space after the colon; a null header yields false.
	 */
	private boolean containsHtmlContentType(String responseHeader) {
		boolean result = false;
		if (responseHeader == null){
			return result;
		}
		
		responseHeader = responseHeader.toLowerCase();
		result = responseHeader.contains("content-type: text/html") || 
				responseHeader.contains("content-type: application/xhtml+xml");
		return result;
	}
}

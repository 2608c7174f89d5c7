/*
 * Records the HTTP traffic of an embedded Mozilla-based browser by registering one XPCOM observer
 * for the request-modification and response-examination topics. On each outgoing request, the
 * observer first applies any configured headers, merging cookie entries into the Cookie header. It
 * then builds a text dump of the request line, known headers and body, and stores the dump on a
 * URLTracker obtained from Utils. On each response it records the status line and headers the same
 * way. It then puts a StreamListener in place of the channel's listener, which writes each body
 * chunk to the dump directories and passes an identical copy on to the page. Both paths decide
 * whether a page auto-split applies and may take screenshots. Shared state lives in maxEndTime and
 * in the Utils lists, maps and counters; run registers the observer and removeObservers
 * unregisters it.
 */
package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.XPCOMManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.mozilla.interfaces.nsIBinaryInputStream;
import org.mozilla.interfaces.nsIBinaryOutputStream;
import org.mozilla.interfaces.nsIHttpChannel;
import org.mozilla.interfaces.nsIHttpChannelInternal;
import org.mozilla.interfaces.nsIIOService;
import org.mozilla.interfaces.nsIInputStream;
import org.mozilla.interfaces.nsILocalFile;
import org.mozilla.interfaces.nsIObserver;
import org.mozilla.interfaces.nsIObserverService;
import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsISeekableStream;
import org.mozilla.interfaces.nsIServiceManager;
import org.mozilla.interfaces.nsIStorageStream;
import org.mozilla.interfaces.nsIStreamListener;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsITraceableChannel;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.interfaces.nsIUploadChannel;
import org.mozilla.interfaces.nsIWebBrowserPersist;
import org.mozilla.interfaces.nsIWebProgress;
import org.mozilla.interfaces.nsIWebProgressListener;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;

import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptParsingData;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.rptUtilsBean;

/**
 * Runnable so the observer registration in run can be scheduled on another thread; holds the
 * browser used for screenshots and the observer instance needed to unregister.
 */
public class RecordingHttpListener implements Runnable {
    private static final String EVENT_HTTP_ON_MODIFY_REQUEST = "http-on-modify-request";
    private static final String EVENT_HTTP_ON_EXAMINE_RESPONSE = "http-on-examine-response";
    /**
     * Request header names probed on every recorded request, in this order, which is also the
     * order of header lines in the dump. Names missing on a channel are skipped. The list also
     * marks which configured custom headers are already covered and must not be added twice.
     */
    private static final String[] HTTP_HEADER_STR = { "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "Authorization", "Cache-Control", "Connection", "Cookie",
            "Content-Length", "Content-Type", "Date", "Expect", "From", "Host", "If-Match", "If-Modified-Since", "If-None-Match", "If-Range", "If-Unmodified-Since", "Max-Forwards",
            "Pragma", "Proxy-Authorization", "Range", "Referer", "TE", "Upgrade", "User-Agent", "Via", "x-requested-with", "x-forwarded-for", "x-forwarded-host", "x-forwarded-server",
            "x-wap-profile", "x-wap-profile-diff", "NUM_EMBED", "UA-CPU", "Warning", "__k" };
    /**
     * Response header names queried in this order for every response dump; the status code and
     * text are also added separately from the channel's status getters.
     */
    public static final String[] HTTP_RESPONSE_STR = { "Code", "Status", "Accept-Ranges", "Age", "Allow", "Cache-Control", "Content-Encoding", "Content-Language", "Content-Length",
           "Content-Location ", "Content-Disposition", "Content-MD5", "Content-Range", "Content-Type", "Date", "ETag", "Expires", "Last-Modified", "Link", "Location", "P3P", "Pragma",
            "Proxy-Authenticate", "Refresh", "Retry-After", "Server", "Set-Cookie", "Trailer", "Transfer-Encoding", "Vary", "Via", "Warning", "NUM_EMBED", "UA-CPU", "WWW-Authenticate" };
    /**
     * Class tag passed to every log call in this file, including the inner classes.
     */
    private static String className = "RecordingHttpListener";
    private Browser browser;
    /**
     * Kept in a field because removeObservers must pass the exact instance that run registered.
     */
    private nsIObserver httpObserver;
    // Max End Time used for Response Time Based Page Auto Split
    double maxEndTime = 0;
    /**
     * Settings snapshot taken at construction. Header map values are String arrays: [0] is
     * compared with "Cookie" to choose cookie merging, [1] is parsed as the boolean merge flag,
     * and [2] is the header value.
     */
    private ScriptBrowserSettings scriptBrowserSettings = null;

    /**
     * Leaves browser null until setBrowserInstance or the other constructor supplies it;
     * getBrowserInstance hands that value to every screenshot call.
     */
    public RecordingHttpListener() {
        scriptBrowserSettings = Utils.getScriptBrowserSettings();
    }

    /**
     * Delegates to this() first so the settings are loaded before the browser is stored.
     */
    public RecordingHttpListener(Browser browser){
        this();
        this.browser = browser;
    }

    public void setBrowserInstance(Browser browser){
        this.browser = browser;
    }
    public Browser getBrowserInstance(){
        return browser;
    }
    @Override
    public void run() {
        // Services are looked up once per run and captured by the observer closure. The single
        // binaryInput created here is reused for every request body, which is why reads on it
        // synchronize on the mozilla instance.
        Mozilla mozilla = Mozilla.getInstance();
        nsIServiceManager sm = mozilla.getServiceManager();
        nsIObserverService observerService = (nsIObserverService) sm.getServiceByContractID("@mozilla.org/observer-service;1", "{d07f5192-e3d1-11d2-8acd-00105a1b8860}");
         nsIIOService ioService = (nsIIOService) sm.getServiceByContractID("@mozilla.org/network/io-service;1", "{bddeda3f-9020-4d12-8c70-984ee9f7935e}");
        final nsIBinaryInputStream binaryInput = (nsIBinaryInputStream)((XPCOMManager.getInstance()).newComponent("@mozilla.org/binaryinputstream;1",nsIBinaryInputStream.class));
        // Only one observer object handles both topics; observe dispatches on the topic string.
        httpObserver = new nsIObserver() {            
            @SuppressWarnings("unchecked")
            public void observe(nsISupports aSubject, String sTopic, String sData) {           	            	                  	        	
                // Both branches obtain the HTTP channel interface from the subject. Any exception
                // thrown inside is caught at the end. Failures whose message carries the
                // no-interface code are dropped silently, and all other failures are logged.
                Utils.scriptLog.debugLog(className , "observe", "", "","Method Called for sTopic=" + sTopic);                          	
            	nsIUploadChannel uCh = null;
                nsIHttpChannel channel = null;
                nsIInputStream pStream = null;                
                try {
                    if (EVENT_HTTP_ON_MODIFY_REQUEST.equals(sTopic)){                    	
                        channel = (nsIHttpChannel) aSubject.queryInterface("{9277fe09-f0cc-4cd9-bbce-581dd94b0260}");
                        // Header injection runs before the notification-callback check, so
                        // configured headers are applied even to requests that are not recorded
                        // below.
                        if (scriptBrowserSettings.getHeaderMap().size() > 0) setRequestHeader(channel);
                        // Channels without notification callbacks are not recorded: no dump, no
                        // body read.
                        if (channel.getNotificationCallbacks() == null) {
                            return;                            	
                        }
                        final nsIHttpChannelInternal chInternal = (nsIHttpChannelInternal) aSubject.queryInterface("{0eb66361-faaa-4e52-8c7e-6c25f11f8e3c}");
                        // The upload-channel view is requested for every request. A GET is dumped
                        // once right away with no body. A request whose upload stream holds bytes
                        // is dumped, with its body, inside the synchronized block below.
                        uCh = (nsIUploadChannel) channel.queryInterface("{ddf633d8-e9a4-439d-ad88-de636fd9bb75}");                  	                 
                        String requestMethod = channel.getRequestMethod();
                        if ("GET".equalsIgnoreCase(requestMethod)) {                        	
                            dumpRequestHeaders(channel, null,ioService, chInternal);
                        }                      	                  	                       	
                        byte[] bstr = null;                                          	
                        if (uCh != null) {                        	                    	
                        	// Code which is used for POST                        
                        	pStream = uCh.getUploadStream();
                            // An upload stream that is null or has nothing available yields no
                            // body dump.
                            if ((pStream != null) && (pStream.available() > 0)) {                  
                                final nsISeekableStream seek = (nsISeekableStream) pStream.queryInterface("{8429d350-1040-4661-8b71-f2a6ba455980}");                          
                                // The current stream position is saved so the finally block can
                                // restore it. Reading the body advances the shared upload stream,
                                // and without rewinding, the network layer would find the body
                                // already consumed.
                                long offset = seek.tell();
                                long bstrLen = pStream.available();
                                if (bstrLen <= 0) return;
                                try {                      
                                	// Synchronized on the shared Mozilla instance because
                                	// binaryInput is one object reused by every observe call.
                                	synchronized (mozilla) {                               		
                                		binaryInput.setInputStream(pStream);
                                		bstr = binaryInput.readByteArray(bstrLen);
                                		if (bstr != null && bstr.length > 0) dumpRequestHeaders(channel, bstr,null, chInternal);                                		                                		  
                                	}                                	
                                } catch (Throwable t) {                                	                                    
                                    // A failed read abandons this request's dump silently; the
                                    // finally block still rewinds the stream.
                                    return;                                      
                                } finally {                             
                                    // Seek with whence 0 measures from the start, restoring the
                                    // exact position saved before the read.
                                    seek.seek(0, offset);
                                }
                            }
                        }
                    } else if (EVENT_HTTP_ON_EXAMINE_RESPONSE.equals(sTopic)) {
                    	
                        // The response branch records only channels that have notification
                        // callbacks, matching the request branch.
                        channel = (nsIHttpChannel) aSubject.queryInterface("{9277fe09-f0cc-4cd9-bbce-581dd94b0260}");
                        if (channel.getNotificationCallbacks() != null) {
                            final nsIHttpChannelInternal internalChannel = (nsIHttpChannelInternal) aSubject.queryInterface("{0eb66361-faaa-4e52-8c7e-6c25f11f8e3c}");                                                   	
                            // Utils.listenerList, keyed by subject, ensures a channel is dumped
                            // and wrapped once; a subject already present is skipped entirely.
                            if (!Utils.listenerList.containsKey(aSubject)) {
                                dumpResponseHeaders(channel, internalChannel);
                                RecordingHttpListener.StreamListener trace = new RecordingHttpListener.StreamListener(aSubject);
                                // setNewListener returns the listener it displaces. It is stored
                                // before the channel can call back, because every StreamListener
                                // callback forwards to originalListener first.
                                trace.originalListener = ((nsITraceableChannel) aSubject.queryInterface("{68167b0b-ef34-4d79-a09a-8045f7c5140e}")).setNewListener(trace);
                                Utils.listenerList.put(aSubject, trace);                            	
                            } 
                        }                      
                        
                    } else {
                        // Topics other than the two registered ones are only logged.
                        Utils.scriptLog.debugLog(className , "observe", "", "","HTTPObserver: Unknown event '" + sTopic + "'");
                       
                    }
                } catch (Exception e) {
                	// 0x80004002 (no interface) is not logged
                	if(e.getMessage() == null || e.getMessage().indexOf("0x80004002") == -1){
                		Utils.scriptLog.stackTraceLog(className, "eventViewDebugLog", "", "", "Exception in getting url for debugLog", e);
                	}
      
                }       
            }
          
            // Applies each configured header to the channel. Entries whose [0] is not "Cookie" are
            // set directly, with [1] as the merge flag. Cookie entries rewrite the Cookie header
            // instead. Example: raw cookie "a=1; sid=old; b=2", name "sid", value "x y". The cut
            // substring is "sid=old", and it is replaced by "sid=x+y", since URLEncoder turns a
            // space into "+". The result is "a=1; sid=x+y; b=2".
            private void setRequestHeader(nsIHttpChannel nsHttpChannel) {
                try {
                    Object key[] = scriptBrowserSettings.getHeaderMap().keySet().toArray();
                    String headerAttr[] = new String[3];
                    // Iterates by the map's size over the key array taken from the same map, so
                    // each configured header is visited once.
                    for (int i = 0; i < scriptBrowserSettings.getHeaderMap().size(); i++) {
                        String headerName = (String) key[i];                        
                        headerAttr = scriptBrowserSettings.getHeaderMap().get(headerName);                        
                        if (headerAttr[0].equals("Cookie")) {
                            String rawCookie = null;
                            try {
                                // An XPCOMException from the lookup is ignored and leaves
                                // rawCookie null, which the branch below treats as no existing
                                // cookie.
                                rawCookie = nsHttpChannel.getRequestHeader("Cookie");
                                Utils.scriptLog.debugLog(className, "setRequestHeader", "", "", "cookie value before change: " + rawCookie);
                            } catch (XPCOMException e) {
                            }
                            String newCookie;
                            // A name counts as present only at the very start or right after "; ",
                            // so a cookie whose name merely ends with headerName does not match
                            // this test.
                            if (rawCookie != null && (rawCookie.startsWith(headerName + "=") || rawCookie.contains("; " + headerName + "="))) {
                                if (rawCookie.contains(";")) {
                                    // When several cookies are present, the piece from the name up
                                    // to the next ";" (or to the end for the last cookie) is cut
                                    // out and replaced.
                                    int index = rawCookie.indexOf(headerName);
                                    String subStr = (String) rawCookie.subSequence(index, rawCookie.length());
                                    if (subStr.contains(";")) {
                                        subStr = (String) rawCookie.subSequence(index, rawCookie.indexOf(";", index));
                                    } else {
                                        subStr = (String) rawCookie.subSequence(index, rawCookie.length());
                                    }
                                    newCookie = rawCookie.replace(subStr, headerName + "=" + URLEncoder.encode(headerAttr[2], "UTF-8"));
                                } else {
                                    // The only cookie present is this one, so it is replaced
                                    // whole.
                                    newCookie = headerName + "=" + URLEncoder.encode(headerAttr[2], "UTF-8");
                                }
                            } else if (rawCookie == null) {
                                // No Cookie header yet, so the configured cookie becomes the whole
                                // header.
                                newCookie = headerName + "=" + URLEncoder.encode(headerAttr[2], "UTF-8");
                            } else {
                                // Other cookies exist but not this one, so it is appended with the
                                // usual "; " separator.
                                newCookie = rawCookie + "; " + headerName + "=" + URLEncoder.encode(headerAttr[2], "UTF-8");
                            }
                            Utils.scriptLog.debugLog(className, "setRequestHeader", "", "", "cookie after change: " + newCookie);
                            // Merge false replaces the Cookie header rather than appending a
                            // second value.
                            nsHttpChannel.setRequestHeader("Cookie", newCookie, false);
                        } else
                        nsHttpChannel.setRequestHeader(headerName, headerAttr[2], Boolean.parseBoolean(headerAttr[1]));
                    }                   
                } catch (UnsupportedEncodingException e) {
                    // Only the UTF-8 encoding failure is caught here; any other exception reaches
                    // observe's handler.
                    Utils.scriptLog.stackTraceLog(className , "setRequestHeader", "", "","Exception-", e);
                }
            }

            // Interface queries on the observer are answered by Mozilla.queryInterface on this
            // object.
            public nsISupports queryInterface(String aIID) {
                return Mozilla.queryInterface(this, aIID);
            }
        };
        // register HTTP observer
        try {
        	// Removal is attempted for both topics before adding; any exception from it is ignored
        	// so registration still proceeds.
        	observerService.removeObserver(httpObserver, EVENT_HTTP_ON_MODIFY_REQUEST);
        	observerService.removeObserver(httpObserver, EVENT_HTTP_ON_EXAMINE_RESPONSE);
        } catch (Exception e) {
				
        }
        try {
        	// Passed as addObserver's third argument; false asks the observer service to hold a
        	// strong reference to httpObserver.
        	boolean istemporary = false;
        	observerService.addObserver(httpObserver, EVENT_HTTP_ON_MODIFY_REQUEST, istemporary);
        	observerService.addObserver(httpObserver, EVENT_HTTP_ON_EXAMINE_RESPONSE, istemporary);
        } catch (Exception ex) {
            Utils.scriptLog.stackTraceLog(className, "observer", "", "", "Exception in adding observer", ex);
        }

    }
    /**
     * Unregisters the instance stored by run; it relies on run having set httpObserver first.
     */
    public void removeObservers() {
    	Utils.scriptLog.debugLog(className, "removeObserver", "", "", "method called");
    	Mozilla mozilla = Mozilla.getInstance();
    	nsIServiceManager sm = mozilla.getServiceManager();
		nsIObserverService observerService = (nsIObserverService) sm
				.getServiceByContractID("@mozilla.org/observer-service;1",
						"{d07f5192-e3d1-11d2-8acd-00105a1b8860}");
    	observerService.removeObserver(httpObserver, EVENT_HTTP_ON_MODIFY_REQUEST);
    	observerService.removeObserver(httpObserver, EVENT_HTTP_ON_EXAMINE_RESPONSE);
    }
    /**
     * Logs the URI path and asks the IO service for a new channel on the same URI; the returned
     * channel is neither kept nor opened here.
     */
    private void dumpData(nsIHttpChannel httpChannel , nsIIOService ioService) {
        Utils.scriptLog.debugLog(className, "dumpData", "", "", "method called with URI = " + httpChannel.getURI().getPath());        
        ioService.newChannelFromURI(httpChannel.getURI()); 
    } 

    /**
     * Derives a relative dump path from fileName. If the filtered path is shorter than 2
     * characters, the filtered host and port are used instead. It makes the directory
     * dumpPath/filePath and returns filePath when no file named filePath exists inside that
     * directory. It returns null if that file exists or on any exception. Example: filePath "a/b"
     * gives directory <dump>/a/b and checks <dump>/a/b/a/b.
     */
    private String createDump(nsIHttpChannel httpChannel, String fileName){
    	try {
    		Utils.scriptLog.debugLog(className, "createDump", "", "", "Method callled for path=" + fileName);
    		boolean isExist = false;
    		if (Utils.getFileName(fileName).equals("")) 
    		{
    			Utils.scriptLog.debugLog(className, "createDump", "", "", "method called Empty fileName for path="
    				+ fileName);
    			String defaultFileName = "index.html";
    		}
    		String filePath = Utils.filterPath(fileName); 
    		if(filePath.length()<2)filePath=Utils.filterPath(Utils.getRequestHostAndPort(filePath));
    		Utils.scriptLog.debugLog(className, "createDump", "", "", "method called fileName for path="
    				+ filePath);
    		File f = new File(Utils.getDumpPath() +  File.separator + filePath );
    		if (!f.isDirectory() && !f.exists())f.mkdirs();

    		File f1 = new File(f + File.separator + filePath);
    		if(f1.exists()){
    			Utils.scriptLog.debugLog(className, "createDump", "", "", "Already existed Path to be downloaded=" + filePath);
    			isExist =true; 
    			return null;
    		}
    		try{
    		if(f1.isFile())f1.createNewFile();
    		}catch(Exception ex){Utils.scriptLog.stackTraceLog(className, "createDump", "", "", "Exception in creating File", ex);} 		
    		Utils.scriptLog.debugLog(className, "createDump", "", "", "Path to be downloaded=" + filePath);
    		return filePath;
    	}catch(Exception ex) {
    		Utils.scriptLog.stackTraceLog(className, "createDump", "", "", "Exception in creating Dump File", ex);
    	}
    	return null;
    }
    
    public static boolean downloadDump(nsIHttpChannel httpChannel, String fileName){
    	Utils.scriptLog.debugLog(className, "downloadDump", "", "", "Method called for file name=" + fileName);
    	try {
	    	String path = getRequestURI(httpChannel);
	   		File f1 = new File(Utils.getDumpPath() + File.separator +  fileName + File.separator +Utils.getFileName(path) );
	   		if(f1.exists()){
	   			Utils.scriptLog.debugLog(className, "onStartRequest", "", "", "Dump already exists for file name="+f1.getPath());
	   			return false;
	   		}
	    	nsIURI source = httpChannel.getURI();
	    	nsILocalFile destFile = (nsILocalFile) ((XPCOMManager.getInstance()).newComponent("@mozilla.org/file/local;1",nsILocalFile.class));
	    	Utils.scriptLog.debugLog(className, "onStartRequest", "", "", "Going to download Dump file name="+f1.getPath());
	    	destFile.initWithPath(f1.getPath());
			if(destFile.exists()){
	           return false;    		
	    	}
	    	// Creates the target as a normal file (type 0) with octal permissions 0644, that is
	    	// owner read/write and read-only for others.
	    	destFile.create(0, 0644);	    	
	    	nsIWebBrowserPersist persister = (nsIWebBrowserPersist) ((XPCOMManager.getInstance()).newComponent("@mozilla.org/embedding/browser/nsWebBrowserPersist;1",nsIWebBrowserPersist.class));	    	
	        persister.saveURI(source,  null,null, null, null, destFile);	        
	        return true;
    	} catch (Exception e) {
    		Utils.scriptLog.stackTraceLog(className, "downloadDump", "", "", "Exception: ", e);
    	}
    	 return false;    		
    }
    /**
     * Builds the request dump "--Request \n<METHOD> <uri> <SCHEME>/<major>.<minor>\n<header
     * lines>[\n<body>\n]----" plus a parallel list of "Name: value" strings. It stores both on the
     * URLTracker for this URL, then decides the auto-split type for the page. The ioService
     * argument is not read here.
     */
    private void dumpRequestHeaders(nsIHttpChannel httpChannel, byte[] body,  nsIIOService ioService , nsIHttpChannelInternal internalHttpRequestChannel) {
    	// Start time is taken first so it reflects the moment the request was observed, not the
    	// time spent building the dump.
    	long startTimeInLong= new Date().getTime();
        StringBuffer headersPlusRequestBody = new StringBuffer();
        String requestBody = null;
        
        // requestBody stays null for a missing or empty body, which also disables the body-derived
        // Content-Type and Content-Length below.
        if (null != body && body.length>0) {
            requestBody = getRequestBody(body); 
        }
        List<String> listOfRequestHeader = new ArrayList<String>();
        // One-element arrays serve as out-parameters for getRequestVersion; they stay 0 when the
        // internal channel is null, giving e.g. "HTTP/0.0". For an https 1.1 request the line ends
        // "HTTPS/1.1", since the scheme is upper-cased.
        long[] versionMajor = new long[1];
        long[] versionMinor = new long[1];
        if (internalHttpRequestChannel == null) 
        Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "internalHttpRequestChannel is null");
        else
        internalHttpRequestChannel.getRequestVersion(versionMajor, versionMinor);
        headersPlusRequestBody.append("--Request \n");
		    String path=getRequestURI(httpChannel);
        headersPlusRequestBody.append(httpChannel.getRequestMethod() + " " + path + " "
        + httpChannel.getURI().getScheme().toUpperCase() + "/" + versionMajor[0] + "." + versionMinor[0]);
        headersPlusRequestBody.append("\n");
        // For Content-Type and Content-Length with a body present, the value parsed from the body
        // bytes is added first, and the channel's own header value is then looked up and added
        // too. Any exception, such as a header missing on the channel, is swallowed per header so
        // the loop continues.
        for (int i = 0; i < HTTP_HEADER_STR.length; i++) {
            String currentHeader = HTTP_HEADER_STR[i];
            try {
                String value = "";
                if (null != requestBody && currentHeader.equals("Content-Type")) {
                    value = ScriptUtilsBean.escapeStr(getContentType(body));				
                    if (null != value && value.length() > 0) {
                        headersPlusRequestBody.append(currentHeader + ": " + value + "\n");
                        listOfRequestHeader.add(currentHeader + ": " + value); 
                    }
                }
                if (null != requestBody && currentHeader.equals("Content-Length")) {
                    value = ScriptUtilsBean.escapeStr(getContentLength(body));
                    if (null != value && value.length() > 0) {
                        headersPlusRequestBody.append(currentHeader + ": " + value + "\n");
                        listOfRequestHeader.add(currentHeader + ": " + value);
                    }
                }
                value = ScriptUtilsBean.escapeStr(httpChannel.getRequestHeader(currentHeader));

                if (null != value && value.length() > 0) {
                    headersPlusRequestBody.append(currentHeader + ": " + value + "\n");
                    listOfRequestHeader.add(currentHeader + ": " + value);
	          
                }

            } catch (Exception ae) {
            }

        }
        //Adding those headers also which print during page level trace,but not added in Reesource Details prviously
        if (scriptBrowserSettings.getHeaderMap().size() > 0) {
            // Configured headers that are not in HTTP_HEADER_STR and are not cookie-type entries
            // are appended with the channel's current value. The contains check is case-sensitive.
            Object key[] = scriptBrowserSettings.getHeaderMap().keySet().toArray();
            for(int j=0; j<key.length; j++){
                String currentHeader = (String)key[j];
                //exclude headers which is already added by previous code & exclude cookie header
                if(!Arrays.asList(RecordingHttpListener.HTTP_HEADER_STR).contains(currentHeader) && !scriptBrowserSettings.getHeaderMap().get(currentHeader)[0].equals("Cookie")){
                    String value = ScriptUtilsBean.escapeStr(httpChannel.getRequestHeader(currentHeader));
                    headersPlusRequestBody.append(currentHeader + ": " + value + "\n");
                    listOfRequestHeader.add(currentHeader + ": " + value); 
                }
            }
        }


        // For POST the body follows the headers after a blank line, as in an HTTP message.
        if ("POST".equalsIgnoreCase(httpChannel.getRequestMethod())) {
            headersPlusRequestBody.append("\n" + requestBody + "\n");
        }
        headersPlusRequestBody.append("----");
	      // The tracker is looked up by normalized URL with the dump text and the kind "request";
	      // it may be null, and then no fields are stored.
	      URLTracker urlTracker = Utils.getURLTracker(Utils.checkUrlFormat(path), headersPlusRequestBody.toString(), "request");
        if (urlTracker != null) {
            urlTracker.setRequestMethod(httpChannel.getRequestMethod());
            urlTracker.setRequestHeaders(headersPlusRequestBody.toString());
            urlTracker.setRequestHeaderList(listOfRequestHeader);
            urlTracker.setStartTime(Utils.getRelativeTimeFromStart(startTimeInLong));
            urlTracker.setStartTimeInLOng(startTimeInLong);
            if ("POST".equalsIgnoreCase(httpChannel.getRequestMethod())) urlTracker.setPostData(requestBody);            
            //Set parsed data
            urlTracker.setScriptParsingData(ScriptUtilsBean.parseFileNameAndPath(Utils.checkUrlFormat(path), Utils.getDumpPath(), "index", Utils.mapForDump));         
        }

        // Split rules are tried in priority order: header method, time gap against maxEndTime, URL
        // type, then user event; only the first match applies. The first three each store a
        // before-action screenshot, or "NA" when pre-snapshots are disabled or capture returns
        // null. Main trackers (isMain true) are never split here.
        if (Utils.isSplit(urlTracker, null) && urlTracker.isMain == false) {
            Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "Auto split page url = " + urlTracker.getUrl());
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnablePreSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageBeforeAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageBeforeAction("NA");
            }

            urlTracker.setAutoSplit(urlTracker.AUTO_SPLIT_FOR_HEADER_METHOD);
        } else if (Utils.isSplitForTimeDiff(urlTracker, maxEndTime, null) && urlTracker.isMain == false) {
            Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "Auto split page url = " + urlTracker.getUrl());
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnablePreSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageBeforeAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageBeforeAction("NA");
            }
            urlTracker.setAutoSplit(urlTracker.AUTO_SPLIT_FOR_TIME);
        } else if (Utils.isSplitForURLType(urlTracker, null) && urlTracker.isMain == false) {
            Utils.scriptLog.debugLog(className, "dumpRequestHeaders", "", "", "Auto split page url = " + urlTracker.getUrl());
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnablePreSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageBeforeAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageBeforeAction("NA");
            }
            urlTracker.setAutoSplit(urlTracker.AUTO_SPLIT_FOR_URL_TYPE);
        } else if (Utils.scriptEventComment.size() >= Utils.lastConsumedEventIndex + 1 && Utils.getScriptBrowserSettings().isUserClickEvent() && urlTracker != null) {
            // To avoid IndexOutOfBoundsException
            if (Utils.scriptEventComment.size() == 0) return;
            // Fires when at least one user event was recorded since the last consumed index.
            // Example: lastConsumedEventIndex 2 and 3 events means 3 >= 3, so the split happens,
            // the newest event (index 2) labels it, and the index becomes 3. No split follows
            // until a fourth event arrives. The empty-list guard above stops get(-1) when the
            // index is -1.
            urlTracker.setAutoSplit(urlTracker.AUTO_SPLIT_FOR_USER_EVENT);
            Object[] latestEvent = Utils.scriptEventComment.get((Utils.scriptEventComment.size() - 1));
            // The comment line is prefixed with a newline when transactions are enabled and is
            // labelled with element 1 of the newest event array.
            urlTracker.setComments((scriptBrowserSettings.isAddTransaction() ? "\n" : "") + ScriptFlowUtils.appendIndent() + "//Page Auto split for " + latestEvent[1] + "\n");
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnablePreSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageBeforeAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageBeforeAction("NA");
            }
            Utils.lastConsumedEventIndex = Utils.scriptEventComment.size();
        }

    }

    /**
     * Builds the response dump "--Response  \n<SCHEME>/<major>.<minor> <status> <text>\n<header
     * lines>---\n" and a parallel list that starts with Code and Status. It stores end time,
     * headers and any redirect on the URLTracker, applies the after-action side of auto-split, and
     * raises maxEndTime. The version shown is the one getRequestVersion reports.
     */
    private void dumpResponseHeaders(nsIHttpChannel httpChannel, nsIHttpChannelInternal internalHttpResponseChannel) {
    	long resTimeInLong= new Date().getTime();
        StringBuffer responseHeaders = new StringBuffer();
        List<String> listOfReponseHeader = new ArrayList<String>();
        String redirectUrl = "";
        long[] versionMajor = new long[1];
        long[] versionMinor = new long[1];
        if (internalHttpResponseChannel == null) 
        Utils.scriptLog.debugLog(className, "dumpResponseHeaders", "", "", "internalHttpResponseChannel is null");
        else
        internalHttpResponseChannel.getRequestVersion(versionMajor, versionMinor);
        responseHeaders.append("--Response  \n");
        responseHeaders.append(httpChannel.getURI().getScheme().toUpperCase() + "/" + versionMajor[0] + "." + versionMinor[0] + " " + httpChannel.getResponseStatus() + " "
                + httpChannel.getResponseStatusText() + "\n");
        String requestURI=getRequestURI(httpChannel);
        
        // Code and Status lead the list so they come before any header entry.
        listOfReponseHeader.add("Code: " + httpChannel.getResponseStatus());
        listOfReponseHeader.add("Status: " + httpChannel.getResponseStatusText());
        for (int i = 0; i < HTTP_RESPONSE_STR.length; i++) {
            String currentHeader = HTTP_RESPONSE_STR[i];
            try {
                String headerVal = httpChannel.getResponseHeader(currentHeader);
                if (null != headerVal && headerVal.length() > 0) {
                    // Several Set-Cookie values arrive joined by newlines; each line gets its own
                    // header prefix in the dump. Example: "a=1\nb=2" becomes "Set-Cookie:
                    // a=1\nSet-Cookie: b=2\n". The list entry keeps the joined value.
                    if (currentHeader.equals("Set-Cookie")) {
                        if(headerVal.contains("\n")){
                        	responseHeaders.append(currentHeader + ": " + headerVal.replaceAll("\n","\n"+currentHeader + ": ") + "\n");
                        }else if(headerVal.contains("\r\n"))
                        	responseHeaders.append(currentHeader + ": " + headerVal.replaceAll("\r\n","\r\n"+currentHeader + ": ") + "\n");
                        else{
                        	responseHeaders.append(currentHeader + ": " + headerVal.replaceAll("\r","\r"+currentHeader + ": ") + "\n");
                        }
                    }else{
                    	responseHeaders.append(currentHeader + ": " + headerVal + "\n");
                    }
                    listOfReponseHeader.add(currentHeader + ": " + headerVal);                
                    // A Location header is kept so it can be recorded as the redirect target.
                    if (currentHeader.equals("Location"))redirectUrl = headerVal;
                }
            } catch (Exception ae) {
            }
        }

        responseHeaders.append("---\n");
        // Same tracker lookup as the request side, with kind "response" and the response dump.
        URLTracker urlTracker = Utils.getURLTracker(Utils.checkUrlFormat(requestURI), responseHeaders.toString(), "response");

        if (urlTracker != null) {
        	urlTracker.setResponseHeader(responseHeaders.toString());
        	urlTracker.setResponseHeaderList(listOfReponseHeader);
            if (!redirectUrl.equals("")) {
                urlTracker.setRedirectUrl(redirectUrl);
            }
            urlTracker.setEndTime(Utils.getRelativeTimeFromStart(resTimeInLong));                                   
            urlTracker.setRequestMethod(httpChannel.getRequestMethod());
            urlTracker.setEndTimeInLOng(resTimeInLong);            
            // Parsing data is filled only if the request side did not already set it, so a request
            // dump's result is never overwritten.
            if (urlTracker.getScriptParsingData() == null) {
               //Set parsed data ...
            	urlTracker.setScriptParsingData(ScriptUtilsBean.parseFileNameAndPath(Utils.checkUrlFormat(requestURI), Utils.getDumpPath(), "index",Utils.mapForDump));
            }
        }

        // Unlike the request side, the header-method check stands alone and is not chained to the
        // time and URL-type checks, so both it and one of them can run. autoSplit is set only
        // while still NO_SPLIT, keeping the request side's choice. The before-snapshot is filled
        // only if the request set none. After-action screenshots depend on isEnableSnapshot rather
        // than the pre-snapshot setting.
        if (Utils.isSplit(urlTracker, null) && urlTracker.isMain == false) {
            Utils.scriptLog.debugLog(className, "dumpResponseHeaders", "", "", "Auto split page url = " + urlTracker.getUrl());
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnableSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageAfterAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageAfterAction("NA");
            }

            if (urlTracker.getAutoSplit() == URLTracker.NO_SPLIT) {
                urlTracker.setAutoSplit(urlTracker.AUTO_SPLIT_FOR_HEADER_METHOD);
            }
            if (urlTracker.getSnapshotImageBeforeAction() == null) {
                urlTracker.setSnapshotImageBeforeAction(screenshotPath);
            }
        }
        if (Utils.isSplitForTimeDiff(urlTracker, maxEndTime, null) && urlTracker.isMain == false) {
            Utils.scriptLog.debugLog(className, "dumpResponseHeaders", "", "", "Auto split page url = " + urlTracker.getUrl());
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnableSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageAfterAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageAfterAction("NA");
            }
            if (urlTracker.getAutoSplit() == URLTracker.NO_SPLIT) {
                urlTracker.setAutoSplit(urlTracker.AUTO_SPLIT_FOR_TIME);
            }
            if (urlTracker.getSnapshotImageBeforeAction() == null) {
                urlTracker.setSnapshotImageBeforeAction(screenshotPath);
            }
        } else if (Utils.isSplitForURLType(urlTracker, null) && urlTracker.isMain == false) {
            Utils.scriptLog.debugLog(className, "dumpResponseHeaders", "", "", "Auto split page url = " + urlTracker.getUrl());
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnableSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageAfterAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageAfterAction("NA");
            }
            if (urlTracker.getAutoSplit() == URLTracker.NO_SPLIT) {
                urlTracker.setAutoSplit(urlTracker.AUTO_SPLIT_FOR_URL_TYPE);
            }
            if (urlTracker.getSnapshotImageBeforeAction() == null) {
                urlTracker.setSnapshotImageBeforeAction(screenshotPath);
            }
        } else if (urlTracker != null  && urlTracker.isMain == false &&  urlTracker.getAutoSplit() == URLTracker.AUTO_SPLIT_FOR_USER_EVENT) {
            // To avoid IndexOutOfBoundsException
            if (Utils.scriptEventComment.size() == 0) return;
            String screenshotPath = null;
            if (Utils.getScriptBrowserSettings().isEnableSnapshot()) {
                screenshotPath = Utils.getScreenShot(getBrowserInstance(), urlTracker.getUrl());
            }
            if (screenshotPath != null) {
                urlTracker.setSnapshotImageAfterAction(screenshotPath);;
            } else {
                urlTracker.setSnapshotImageAfterAction("NA");
            }
        }
        if (urlTracker != null) {            
            // Keeps the largest relative end time seen by this instance. Example: previous 4.2 and
            // this response 3.9 leaves 4.2. The next time-gap check compares against that value.
            maxEndTime = (Utils.getRelativeTimeFromStart(resTimeInLong) > maxEndTime) ? Utils.getRelativeTimeFromStart(resTimeInLong) : maxEndTime;
        }

    }

    private static String getRequestURI(nsIHttpChannel httpChannel) {
        StringBuffer httpRequestURI = new StringBuffer();        
        nsIURI uri = httpChannel.getURI(); 
        if (uri.getScheme() != null) {
            if (!uri.getScheme().startsWith("/")){
                httpRequestURI.append(uri.getScheme() + "://");
            } else {
                httpRequestURI.append(uri.getScheme());
            }
        }
        if (uri.getHostPort() != null) { 
            httpRequestURI.append(uri.getHostPort());
        } else {
            if (uri.getHost() != null) { 
                 httpRequestURI.append(uri.getHost());
            }
            if(uri.getPort()>0){               
                httpRequestURI.append(":"+uri.getPort());
            }
        }
        if(uri.getPath() != null){ 
            httpRequestURI.append(uri.getPath());
        }      
        return httpRequestURI.toString();
    }

    /**
     * Decodes the upload bytes with the platform default charset. The upload stream may carry
     * header lines before the body, so the text after the first blank CRLF line is returned;
     * without one, the whole text is the body. Example: "Content-Length: 3\r\n\r\na=b" returns
     * "a=b".
     */
    private String getRequestBody(byte[] bstr) {
        try {
            String bodyMsg = new String(bstr);
            int index = bodyMsg.indexOf("\r\n\r\n");
            if (!bodyMsg.contains("\r\n\r\n")) return bodyMsg;
            if (index == -1) return "";
            return bodyMsg.substring(index + 4);
        } catch (Exception ae) {
            Utils.scriptLog.stackTraceLog(className, "getRequestBody", "", "", "Exception in getting body for url", ae);
        }
        return null;
    }

    /**
     * Skips 14 characters, the 12 of "Content-Type" plus ": ", then keeps text up to one character
     * before the next "\n" to drop the "\r", and trims. Example: "Content-Type: text/plain\r\n"
     * gives "text/plain". With no later "\n" the substring throws, which is logged and returns
     * null.
     */
    private String getContentType(byte[] bstr) {
        try {
            String bodyMsg = new String(bstr);
            int index = bodyMsg.indexOf("Content-Type");

            if (index == -1) return null;
            bodyMsg = bodyMsg.substring(index + 14);
            return bodyMsg.substring(0, bodyMsg.indexOf("\n") - 1).trim();
        } catch (Exception ae) {
            Utils.scriptLog.stackTraceLog(className, "getContentType", "", "", "Exception in getting Content Type", ae);
        }
        return null;
    }

    /**
     * Same parsing as getContentType, skipping 16 characters, the 14 of "Content-Length" plus ":
     * ". Example: "Content-Length: 3\r\n" gives "3".
     */
    private String getContentLength(byte[] bstr) {
        try {
            String bodyMsg = new String(bstr);
            int index = bodyMsg.indexOf("Content-Length");

            if (index == -1) return null;
            bodyMsg = bodyMsg.substring(index + 16);
            return bodyMsg.substring(0, bodyMsg.indexOf("\n") - 1).trim();
        } catch (Exception ae) {
            Utils.scriptLog.stackTraceLog(className, "getContentLength", "", "", "Exception in getting content Length", ae);
        }
        return null;
    }

    /**
     * Placed in the channel's listener chain by observe. Every callback is forwarded to
     * originalListener. onStartRequest resolves the dump file name and creates a per-listener
     * binary reader. onDataAvailable copies each chunk to the dump directories and forwards a
     * fresh stream of the same bytes. onStopRequest closes the streams.
     */
    class StreamListener implements nsIStreamListener {
        FileOutputStream fout = null;
        String fileName;
        File filePath;
        nsIBinaryInputStream bInput = null;
        long startTime;
        long endTime;
        boolean isDownloaded = false;
        ScriptParsingData scriptParsingData;
        /**
         * Set by observe straight after construction; every callback dereferences it.
         */
        nsIStreamListener originalListener;
        /**
         * Held for queryInterface checks.
         */
        nsISupports subject = null;

        public StreamListener(nsISupports subject) {
            this.subject = subject;
        }

        public void onStartRequest(nsIRequest aRequest, nsISupports aContext) {
            Utils.scriptLog.debugLog(className, "onStartRequest", "", "", "method called with request Name = " + aRequest.getName());
            // The original listener is told first, so the page's own handling starts before any
            // dump work.
            originalListener.onStartRequest(aRequest, aContext);
            startTime = new Date().getTime();
            String URL=aRequest.getName();           
            // The tracker for this request name is fetched with the kind "snapShot". If it has no
            // parsing data yet, the data is derived from the URL and stored back so the tracker
            // and later chunks share it.
            URLTracker urlTracker = Utils.getURLTracker(URL, "", "snapShot");            
            scriptParsingData = urlTracker.getScriptParsingData();
            if(scriptParsingData == null){
	              Utils.scriptLog.debugLog(className, "onStartRequest", "", "", "ScriptParsingData is null may be request is not generated request name = " + aRequest.getName());
	              Utils.scriptLog.debugLog(className, "onStartRequest", "", "", "ScriptParsingData is null so creating scriptParsingDat and set it to URLTracker = " + aRequest.getName());
	              scriptParsingData = ScriptUtilsBean.parseFileNameAndPath(Utils.checkUrlFormat(aRequest.getName()), Utils.getDumpPath(), "index", Utils.mapForDump);
	              urlTracker.setScriptParsingData(scriptParsingData);
            }            
            fileName = scriptParsingData.getParsedFileName();
            // An empty parsed file name, as for a URL ending in "/", falls back to "index.html".
            if (fileName.equals(""))
            {
                Utils.scriptLog.debugLog(className, "onStartRequest", "", "", "method called Empty fileName for path=" + URL);
                fileName = "index.html";
            }
            try {
                 // Each listener owns its reader, so concurrent channels never share one; on
                 // failure bInput stays null and onDataAvailable skips dumping but still forwards
                 // data.
                 bInput = (nsIBinaryInputStream)((XPCOMManager.getInstance()).newComponent("@mozilla.org/binaryinputstream;1",nsIBinaryInputStream.class));                 
            } catch (Exception ex) {
                fout = null;         	
            	bInput = null;                
                Utils.scriptLog.stackTraceLog(className, "onStartRequest", "", "", "Exception ", ex);                
            }

        }

        public void onStopRequest(nsIRequest aRequest, nsISupports aContext, long aStatusCode) {
            Utils.scriptLog.debugLog(className, "onStopRequest", "", "", "method called for request=" + aRequest.getName());          
            // Forwarded before closing the local streams, so the page is told the request finished
            // even if closing throws.
            originalListener.onStopRequest(aRequest, aContext, aStatusCode);

            try {
                if (isDownloaded) {
                }
                if (null != fout) fout.close();
                if (null != bInput) bInput.close();
                
                
            } catch (IOException ex) {
            	Utils.scriptLog.stackTraceLog(className, "eventViewDebugLog", "", "", "Exception in getting url for debugLog", ex);   
            }
        }

		
		/**
		 * Returns this for every IID as long as the subject's own queries succeed; an exception
		 * from them is logged and yields null.
		 */
		public nsISupports queryInterface(String aIID) {
			 try {
				 if (aIID.equals(subject.queryInterface("{1a637020-1482-11d3-9333-00104ba0fd40}")) || aIID.equals(subject.queryInterface("{00000000-0000-0000-c000-000000000046}"))) {
			           return  this;
			     }
				 return this;
			 } catch (Exception e) {
				 Utils.scriptLog.stackTraceLog(className, "queryInterface", "", "", "Exception in queryInterface", e);
			 }
			 return null;
		}
    	
        /**
         * Example: aLength 5000 gives a storage stream with 8192-byte segments and a 5000-byte
         * cap. The 5000 bytes are read, copied into storage and passed to addDumpDirs as one
         * chunk. addDumpDirs is called once per chunk, so a large body arrives in several calls.
         * The finally block forwards the storage copy even if dumping fails.
         */
        public void onDataAvailable(nsIRequest aRequest, nsISupports aContext, nsIInputStream aInputStream, long aSourceOffset, long aLength) {
            Utils.scriptLog.debugLog(className, "onDataAvailable", "", "", "method called for request=" + aRequest.getName());
          
            // aLength is narrowed to int for the array size.
            final byte[] downloadBuffer = new byte[(int) aLength];
            nsIStorageStream storage;
            nsIBinaryOutputStream bOutput; 
            storage = (nsIStorageStream)((XPCOMManager.getInstance()).newComponent("@mozilla.org/storagestream;1",nsIStorageStream.class));                 
        	bOutput = (nsIBinaryOutputStream)((XPCOMManager.getInstance()).newComponent("@mozilla.org/binaryoutputstream;1",nsIBinaryOutputStream.class));
          try {
        	storage.init(8192, aLength, null);
            // The binary writer feeds the storage stream from offset 0, which is where
            // newInputStream(0) later reads back.
            bOutput.setOutputStream(storage.getOutputStream(0));
            if (null != bInput) {
                bInput.setInputStream(aInputStream);                
                // Reading drains aInputStream, which is why the original listener receives the
                // storage copy instead of the stream it was handed.
                final byte[] dumpBuffer = bInput.readByteArray(aLength);                                
                bOutput.writeByteArray(dumpBuffer, aLength);               
                if (isDownloaded) {
                }
                String dirPath = (Utils.getDumpPath() + File.separator + scriptParsingData.getParsedPath());
                Utils.scriptLog.debugLog(className, "onDataAvailable", "", "", "Adding dump diretory with path=" + dirPath);
                // addDumpDirs reports failure by returning false; that is logged at both debug and
                // error level and does not stop forwarding.
                if (!(rptUtilsBean.addDumpDirs (dirPath, fileName, dumpBuffer, ""))){
                    Utils.scriptLog.debugLog(className, "onDataAvailable", "", "", "Error in getting dump data for request="+dirPath);
                    Utils.scriptLog.errorLog(className, "onDataAvailable", "", "", "Error in getting dump data for request="+dirPath);
                }
             }
          } catch (Exception ex) {  
        	  Utils.scriptLog.stackTraceLog(className, "onDataAvailable", "", "", "Exception in creating dump file for debugLog", ex);
          } finally {	                    
        	     Utils.scriptLog.debugLog(className, "onDataAvailable", "", "", "Calling onDataAvailable on original listener.");
        	     // Same offset and length as the incoming call, so the downstream listener sees
        	     // exactly the chunk the network delivered.
        	     originalListener.onDataAvailable(aRequest, aContext, storage.newInputStream(0), aSourceOffset, aLength); 
          }             
        }   
    }

    /**
     * Progress-listener implementation whose callbacks do nothing except onLocationChange, which
     * logs its arguments; queryInterface returns null.
     */
    class WebProgressListener implements nsIWebProgressListener {

        
        public nsISupports queryInterface(String aIID) {
            return null;
        }
       
        public void onLocationChange(nsIWebProgress progress, nsIRequest request, nsIURI location) {
        	Utils.scriptLog.debugLog(className, "onDataAvailable", "", "", "method called for with arguments, nsIWebProgress = " + progress.toString() + ", nsIRequest = " + request.toString() + ", arg2 = "
                    + location);
           
        }

        
        public void onProgressChange(nsIWebProgress progress, nsIRequest request, int curSelf, int maxSelf, int curTotal, int maxTotal) {

        }

        
        public void onSecurityChange(nsIWebProgress progress, nsIRequest request, long state) {

        }

        
        public void onStateChange(nsIWebProgress progress, nsIRequest request, long flags, long status) {

        }

        
        public void onStatusChange(nsIWebProgress progress, nsIRequest request, long status, String message) {

        }

    }
    /**
     * Initializes XPCOM before anything touches the service manager that run needs. It then hands
     * the listener to Xpcom.invokeLater and also calls run directly on the current thread.
     */
    public static void main(String arg[]){
    	RecordingHttpListener rtl = new RecordingHttpListener();
    	Xpcom.initialize();
    	Xpcom.invokeLater(rtl);
        rtl.run();
    	
    }

}

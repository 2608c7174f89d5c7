/*
 * Holds one recorded network exchange or WebSocket event: its URL, headers, timing, post data,
 * snapshots, split type and WebSocket details, mostly through plain getters and setters. A few
 * accessors carry logic. Start and end times keep their first non-zero value, and getUrlHost
 * parses and caches the host once. getURI strips the scheme and host from the URL, and setUrlId
 * draws a number from a counter shared through Utils. toString renders the headers in a layout
 * chosen by the recording engine setting.
 */
package com.ixrorio.browser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import pac1.Bean.ScriptParsingData;

public class URLTracker
{
    String url;
    boolean isMain = false;
    boolean isNextSplitted = false;
    /**
     * startTime and endTime stay 0 until first set, and 0 doubles as "not set"; setStartTime,
     * setEndTime and toString all test for it.
     */
    double startTime = 0;
    double endTime = 0;
    /**
     * The long timestamps are kept apart from the double times, and their setters overwrite
     * without the first-value guard.
     */
    long endTimeInLong;
    long startTimeInLong;

    double pageThinkTime = 0;
    String requestHeaders;
    String responseHeader;
    String urlHost;
    String requestMethod;
    String protocol;

    List<String> requestHeadersList;
    List<String> responseHeadersList;
    String postData;
    /**
     * Both snapshot fields start as the string NA rather than null, so their getters return NA
     * until an image is set.
     */
    String snapshotImage = "NA";
    String snapshotImageBeforeAction = "NA";
    String location;
    String comments;

    /**
     * Holds one of the split constants below; setAutoSplit stores any int without checking it
     * against them.
     */
    int splitType = NO_SPLIT;
    /**
     * Stays 0 until setUrlId draws a number from the shared counter.
     */
    int urlId = 0;

    ScriptParsingData scriptParsingData = null;
    
    //auto split variables
    public static int NO_SPLIT = 0;
    public static int AUTO_SPLIT_FOR_HEADER_METHOD = 1;
    public static int AUTO_SPLIT_FOR_USER_EVENT = 2;
    public static int AUTO_SPLIT_FOR_TIME = 3;
    public static int AUTO_SPLIT_FOR_URL_TYPE = 4;
    private int webSocketId = -1;
    /**
     * Defaults to 1000, the WebSocket normal-closure code, with an empty reason, until a close is
     * recorded.
     */
    private int webSocketCloseCode = 1000;
    private String webSocketCloseReason = "";
    private byte[] webSocketMsgData;
    private int msgDataType = 0;
    private int websocketApiType = -1; //-1 - Unknown, 0- ws open, 1 - ws Send, 2- ws Receive, 3- ws connect, 4 -ws Close 
    private int bytesRecieved = 0;
    /**
     * Set when the tracker is constructed, in milliseconds since the epoch, so it holds the
     * creation time unless overwritten.
     */
    private long webSocketTimeStamp = System.currentTimeMillis();
    private String responseCode = null;
    private boolean commentURL = false;
    

    public String getUrl()
    {
        return url;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setWebSocketId(int webSocketId)
    {
        this.webSocketId = webSocketId;
    }
    
    public int getWebSocketId()
    {
        return this.webSocketId;
    }

    public int getWebSocketCloseCode() {
        return webSocketCloseCode;
    }

    public void setWebSocketCloseCode(int webSocketCloseCode) {
        this.webSocketCloseCode = webSocketCloseCode;
    }

    public String getWebSocketCloseReason() {
        return webSocketCloseReason;
    }

    public void setWebSocketCloseReason(String webSocketCloseReason) {
        this.webSocketCloseReason = webSocketCloseReason;
    }

    public byte[] getWebSocketMsgData() {
        return webSocketMsgData;
    }

    public void setWebSocketMsgData(byte[] webSocketMsgData) {
        this.webSocketMsgData = webSocketMsgData;
    }
    
    public void setMsgDataType(int msgDataType)
    {
    	this.msgDataType = msgDataType;
    }
    
    public int getMsgDataType()
    {
    	return this.msgDataType;
    }
    
    public void setWebsocketApiType(int websocketApiType)
    {
    	this.websocketApiType = websocketApiType;
    }
    
    public int getWebsocketApiType()
    {
    	return this.websocketApiType;
    }
    
    public long getWebSocketTimeStamp() {
        return webSocketTimeStamp;
    }
    public void setWebSocketTimeStamp(long webSocketTimeStamp) {
        this.webSocketTimeStamp = webSocketTimeStamp;
    }
    
    public double getStartTime()
    {
        return startTime;
    }
    public void setStartTime(double startTime)
    {
      // Only the first non-zero time is kept: once startTime is non-zero, later calls are ignored,
      // so the earliest recorded start survives repeated events. Passing 0 leaves the field open
      // for the next call.
      if(this.startTime == 0) this.startTime = startTime;
    }
    public double getEndTime()
    {
        return endTime;
    }
    public void setEndTime(double endTime)
    {
      // Same first-value rule as setStartTime; for example, setEndTime(5.2) followed by
      // setEndTime(7.0) leaves endTime at 5.2.
      if(this.endTime == 0) this.endTime = endTime;
    }
    public void setEndTimeInLOng(long endtimeInLong) {
        this.endTimeInLong = endtimeInLong;
    }
    public long getEndTimeInLong() {
        return  endTimeInLong;
    }
    public void setStartTimeInLOng(long startTimeInLong) {
        this.startTimeInLong = startTimeInLong;
    }
    public long getStartTimeInLong() {
        return  startTimeInLong;
    }
    public String getRequestHeaders()
    {
        return requestHeaders;
    }
    public void setRequestHeaders(String requestHeaders)
    {
        this.requestHeaders = requestHeaders;
    }
    public String getResponseHeader()
    {
        return responseHeader;
    }
    public void setResponseHeader(String responseHeader)
    {
        this.responseHeader = responseHeader;
    }
    public String getUrlHost()
    {
       // The host is computed once from url and cached; after setUrlHost or a successful parse,
       // changing url no longer changes the result.
       if(null == urlHost)
        {
            try {
                    URL url = new URL(this.url);
                    urlHost = url.getHost();
                    if(url.getPort() != -1)
                    {
                        urlHost = urlHost + ":" + url.getPort();
                    }
                    // protocol is filled only on this parsing path.
                    protocol = url.getProtocol();
                } catch (MalformedURLException e) {
                    // On a malformed URL the error is logged and urlHost stays null, so the caller
                    // gets null and the next call tries to parse again.
                    Utils.scriptLog.stackTraceLog("URLTracker", "getUrlHost", "", "", "Exception: ", e);
                }
        }
       return urlHost;
    }
    public void setUrlHost(String urlHost)
    {
       this.urlHost = urlHost; 
    }
    public String getRequestMethod()
    {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod)
    {
        this.requestMethod = requestMethod;
    }

    public String getURI()
    {
        String host = getUrlHost();
        // The scheme is measured on the url itself, as protocol stays null after setUrlHost.
        return url.substring(url.indexOf("://") + "://".length() + host.length());
    }

    public void setRequestHeaderList( List<String> requestHeadersList)
    {
        this.requestHeadersList = requestHeadersList;
    }

    public void setResponseHeaderList( List<String> responseHeadersList)
    {
        this.responseHeadersList = responseHeadersList;
    }

    public List<String> getRequestHeadersList()
    {
        return requestHeadersList;
    }

    public List<String> getResponseHeadersList()
    {
        return responseHeadersList;
    }
	
    public boolean isMain()
    {
    	return isMain;
    }
    
    public void setMain(boolean isMain)
    {
    	this.isMain = isMain;
    }
    
    public void setPostData(String postData)
    {
    	this.postData = postData;
    }

    public String getPostData()
    {
    	return postData;
    }

    public void setSnapshotImageAfterAction(String image)
    {
        snapshotImage = image;
    }

    public String getSnapshotImageAfterAction()
    {
       return snapshotImage;
    }

    public void setSnapshotImageBeforeAction(String image)
    {
        snapshotImageBeforeAction = image;
    }

    public String getSnapshotImageBeforeAction()
    {
       return snapshotImageBeforeAction;
    }

    public void setRedirectUrl(String location)
    {
       this.location = location;
    }
    
    public String getRedirectUrl()
    {
        return location;
    }

    public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public boolean isNextSplitted()
	{
	    return isNextSplitted;
	}
	
	public void setNextSplitted(boolean isSplitted)
	{
	    this.isNextSplitted = isSplitted;
	}

	public double getPageThinkTime()
	{
		return pageThinkTime;
	}

	public void setPageThinkTime(double pageThinkTime)
	{
		this.pageThinkTime = pageThinkTime;
	}

	public int getAutoSplit() {
		return splitType;
	}

	public void setAutoSplit(int splitType) {
		this.splitType = splitType;
	}

    public int getUrlId()
    {
        return urlId;
    }
    
    /**
     * Locks on Utils.class so concurrent trackers each get a distinct value from the shared
     * Utils.urlId counter, provided every other write to that counter takes the same lock. For
     * example, a counter at 5 gives urlId 6 and leaves the counter at 6; each call draws a new
     * number.
     */
    public void setUrlId()
    {
       synchronized (Utils.class) {
          urlId = ++(Utils.urlId);
       }
    }

    public ScriptParsingData getScriptParsingData()
    {
        return scriptParsingData;
    }

    public void setScriptParsingData(ScriptParsingData scriptParsingData)
    {
        this.scriptParsingData = scriptParsingData;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public int getBytesRecieved() {
        return bytesRecieved;
    }

    public void setBytesRecieved(int bytesRecieved) {
        this.bytesRecieved = bytesRecieved;
    }

    public boolean isCommentURL() {
        return commentURL;
    }

    public void setCommentURL(boolean commentURL) {
        this.commentURL = commentURL;
    }

    @Override
    public String toString()
    {
    	double thinkTime = -1;
    	if (endTime != 0 && startTime != 0)
		    thinkTime = endTime - startTime;
        // The engine setting picks the layout: for "Mozilla", only the request and response
        // headers are printed, each followed by a newline, with null headers printed as empty.
        if (Utils.getScriptBrowserSettings().getNSRecordingEngineType().equals("Mozilla")) {
            return (null != requestHeaders ? requestHeaders : "")
                    + "\n" + (null != responseHeader ? responseHeader : "") + "\n";
        } else {
            // This local postData shadows the field; it stays empty unless the field is non-null,
            // in which case it becomes a line starting with POSTDATA.
            String postData = "";
            if (this.postData != null) {
                postData = "\n POSTDATA " + this.postData;
            }
            // Post data is appended only when request headers exist; with null request headers the
            // output begins with the newline and then the response headers.
            return ((null != requestHeaders ? requestHeaders + postData : "")
                    + "\n" + (null != responseHeader ? responseHeader : "") + "\n");
        }

    }
}

/*
 * Holds every option of one recording session as private fields with plain getters. Setters exist
 * only for the values a launcher fills in itself: url, script path, script and flow names,
 * protocol, user, build version, controller, the record-to-existing flag, bodyInCavinclude and the
 * filtered URL list. Each getter returns the field itself, so the maps and lists it gives back are
 * the same objects that later readers see. No method checks or converts a value, so a field holds
 * whatever the profile or a setter last put there.
 */
package com.cavisson.ixrorio.gui.java.client.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recording profile. RecorderSettingsUtility fills it from the profile file (JSON keyed by the
 * field names); the defaults let a profile holding url, scriptPath, flowName, scriptName and
 * protocol suffice: no proxy, JavaScript and images on, Chromium engine, empty texts and lists.
 */
public class ScriptBrowserSettings
{
	/**
	 * Values for proxySetting, which starts at NOPROXY when the profile gives none.
	 */
	public static final int NOPROXY = 0;
	public static final int SYSTEMPROXY = 1;

	/**
	 * Proxy server addresses, ports and credentials, all empty unless the profile gives them;
	 * ports are kept as text, not numbers.
	 */
	private String httpServerIP = "";
	private String httpServerPort = "";
	private String httpsServerIP = "";
	private String httpsServerPort = "";
	private String httpServerUserName = "";
	private String httpServerPassword = "";
	private String httpsServerUserName = "";
	private String httpsServerPassword = "";
	/**
	 * Unlike the other texts, this starts as "NA", the same marker ScriptConfig.getValue returns
	 * for a key set nowhere.
	 */
	private String exceptions = "NA";
	private String url = "";
	private String scriptPath = "";
	private String flowName = "";
	private String scriptName = "";
	private String protocol = "";
	private String userName = "";
	private String buildVersion = "";
	private String controllerName = "";
	private String pageLoadWaitTime = "";
	private String browserUserProfileText = "";
	private String harLogDir = "";
	private String vncDisplayId = "";
	private String userAgent = "";
	/**
	 * The profile key is the field name with its capital letters, since the profile is read by
	 * field name; renaming this or any other field changes the key a profile must use, whatever
	 * the getter is called.
	 */
	private String NSRecordingEngineType = "Chromium";
	private String nameValueEscapeChars = "";
	private boolean recordToExistedScript;
	private boolean debugMode;
	private boolean addTransaction;
	private boolean scriptOldPackageType;
	private boolean enableSnapshot;
	private boolean enablePreSnapshot;
	private boolean isHeavyWeightSelected;
	private boolean isSelected;
	private boolean encryptSensitiveInfo;
	private boolean splitForHeader;
	private boolean splitForPost;
	private boolean splitForPut;
	private boolean splitForDelete;
	private boolean splitForHead;
	private boolean splitForURLType;
	private boolean userClickEvent;
	private boolean toSaveDump;
	private boolean enableAuth;
	private boolean enableCheckPoint;
	private boolean enableDevTool;
	private boolean recordMouseHover;
	private boolean recordScrollEvent;
	private boolean clearCookie;
	private boolean clearCache;
	private boolean clearLocalStorage;
	private boolean verifySSLCertificate;
	private boolean ignoreHTTPSWarnings;
	private boolean enableJavaScript = true;
	private boolean imageDownload = true;
	private boolean disablePlugins;
	private boolean enableDisableNameValuePair;
	private boolean recordingHostHeader;
	private boolean recordingUserAgentHeader;
	private boolean recordingAcceptEncodingHeader;
	private boolean recordingKeepAliveHeader;
	private boolean recordingRefererHeader;
	private boolean recordingAcceptHeader;
	private boolean recordingConnectionHeader;
	/**
	 * Meant to be compared with NOPROXY and SYSTEMPROXY, but nothing here limits a profile to
	 * those two ints.
	 */
	private int proxySetting = NOPROXY;
	private int harRenameFlag;
	/**
	 * Both stay 0.0 when the profile omits them; bodyInCavinclude can also be changed through its
	 * setter.
	 */
	private double bodyInCavinclude;
	private double pageSplitLimit;
	/**
	 * Header names map to arrays of values; the initial LinkedHashMap keeps entries in insertion
	 * order.
	 */
	private LinkedHashMap<String, String[]> headerMap = new LinkedHashMap<String, String[]>();
	/**
	 * Keyed header-rewrite rules, each carrying its URL pattern, header key, value and mode.
	 */
	private Map<String, HeaderData> modifiedHeaderMap = new LinkedHashMap<String, HeaderData>();
	private Map<String, String> modifiedCookieMap = new LinkedHashMap<String, String>();
	/**
	 * These lists start empty, so a profile without them yields empty lists rather than null.
	 */
	private List<String> customAttributeSelectors = new ArrayList<String>();
	private List<String> sensitiveInfoRegex = new ArrayList<String>();
	private List<String> filteredUrls = new ArrayList<String>();
	/**
	 * Declared as ArrayList, so their getters expose the concrete type; each entry is a Long.
	 */
	private ArrayList<Long> pauseTimeList = new ArrayList<Long>();
	private ArrayList<Long> resumeTimeList = new ArrayList<Long>();

	public String getHttpServerIP() { return httpServerIP; }
	public String getHttpServerPort() { return httpServerPort; }
	public String getHttpsServerIP() { return httpsServerIP; }
	public String getHttpsServerPort() { return httpsServerPort; }
	public String getHttpServerUserName() { return httpServerUserName; }
	public String getHttpServerPassword() { return httpServerPassword; }
	public String getHttpsServerUserName() { return httpsServerUserName; }
	public String getHttpsServerPassword() { return httpsServerPassword; }
	public String getExceptions() { return exceptions; }
	public String getUrl() { return url; }
	/**
	 * Setters store the given value as is, with no trimming or null check.
	 */
	public void setUrl(String url) { this.url = url; }
	public String getScriptPath() { return scriptPath; }
	public void setScriptPath(String scriptPath) { this.scriptPath = scriptPath; }
	public String getFlowName() { return flowName; }
	public void setFlowName(String flowName) { this.flowName = flowName; }
	public String getScriptName() { return scriptName; }
	/**
	 * NSBrowserLauncher derives this from the script path's last segment, so
	 * "/work/default/default/demo/demo/scripts/hello" gives "hello".
	 */
	public void setScriptName(String scriptName) { this.scriptName = scriptName; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getBuildVersion() { return buildVersion; }
	public void setBuildVersion(String buildVersion) { this.buildVersion = buildVersion; }
	public String getControllerName() { return controllerName; }
	public void setControllerName(String controllerName) { this.controllerName = controllerName; }
	public String getPageLoadWaitTime() { return pageLoadWaitTime; }
	/**
	 * The lower-case letter after "get" is part of the name callers must use; the same holds for
	 * getnameValueEscapeChars.
	 */
	public String getbrowserUserProfileText() { return browserUserProfileText; }
	public String getHarLogDir() { return harLogDir; }
	public String getVncDisplayId() { return vncDisplayId; }
	public String getUserAgent() { return userAgent; }
	public String getNSRecordingEngineType() { return NSRecordingEngineType; }
	public String getnameValueEscapeChars() { return nameValueEscapeChars; }
	public boolean isRecordToExistedScript() { return recordToExistedScript; }
	public void setRecordToExistedScript(boolean recordToExistedScript) { this.recordToExistedScript = recordToExistedScript; }
	/**
	 * These boolean getters use the "get" prefix instead of "is"; getIsHeavyWeightSelected,
	 * getIsSelected and getEnableDisableNameValuePair follow the same pattern.
	 */
	public boolean getDebugMode() { return debugMode; }
	public boolean isAddTransaction() { return addTransaction; }
	public boolean isScriptOldPackageType() { return scriptOldPackageType; }
	public boolean isEnableSnapshot() { return enableSnapshot; }
	public boolean isEnablePreSnapshot() { return enablePreSnapshot; }
	public boolean getIsHeavyWeightSelected() { return isHeavyWeightSelected; }
	public boolean getIsSelected() { return isSelected; }
	public boolean isEncryptSensitiveInfo() { return encryptSensitiveInfo; }
	public boolean isSplitForHeader() { return splitForHeader; }
	public boolean isSplitForPost() { return splitForPost; }
	public boolean isSplitForPut() { return splitForPut; }
	public boolean isSplitForDelete() { return splitForDelete; }
	public boolean isSplitForHead() { return splitForHead; }
	public boolean isSplitForURLType() { return splitForURLType; }
	public boolean isUserClickEvent() { return userClickEvent; }
	public boolean isToSaveDump() { return toSaveDump; }
	public boolean isEnableAuth() { return enableAuth; }
	public boolean isEnableCheckPoint() { return enableCheckPoint; }
	public boolean isEnableDevTool() { return enableDevTool; }
	public boolean isRecordMouseHover() { return recordMouseHover; }
	public boolean isRecordScrollEvent() { return recordScrollEvent; }
	public boolean isClearCookie() { return clearCookie; }
	public boolean isClearCache() { return clearCache; }
	public boolean isClearLocalStorage() { return clearLocalStorage; }
	public boolean isVerifySSLCertificate() { return verifySSLCertificate; }
	public boolean isIgnoreHTTPSWarnings() { return ignoreHTTPSWarnings; }
	public boolean isEnableJavaScript() { return enableJavaScript; }
	public boolean isImageDownload() { return imageDownload; }
	public boolean isDisablePlugins() { return disablePlugins; }
	public boolean getEnableDisableNameValuePair() { return enableDisableNameValuePair; }
	public boolean isRecordingHostHeader() { return recordingHostHeader; }
	public boolean isRecordingUserAgentHeader() { return recordingUserAgentHeader; }
	public boolean isRecordingAcceptEncodingHeader() { return recordingAcceptEncodingHeader; }
	public boolean isRecordingKeepAliveHeader() { return recordingKeepAliveHeader; }
	public boolean isRecordingRefererHeader() { return recordingRefererHeader; }
	public boolean isRecordingAcceptHeader() { return recordingAcceptHeader; }
	public boolean isRecordingConnectionHeader() { return recordingConnectionHeader; }
	public int getProxySetting() { return proxySetting; }
	public int getHarRenameFlag() { return harRenameFlag; }
	public double getBodyInCavinclude() { return bodyInCavinclude; }
	public void setBodyInCavinclude(double bodyInCavinclude) { this.bodyInCavinclude = bodyInCavinclude; }
	public double getPageSplitLimit() { return pageSplitLimit; }
	/**
	 * Returns the map itself, so entries put through it change these settings.
	 */
	public LinkedHashMap<String, String[]> getHeaderMap() { return headerMap; }
	public Map<String, HeaderData> getModifiedHeaderMap() { return modifiedHeaderMap; }
	public Map<String, String> getModifiedCookieMap() { return modifiedCookieMap; }
	public List<String> getCustomAttributeSelectors() { return customAttributeSelectors; }
	public List<String> getSensitiveInfoRegex() { return sensitiveInfoRegex; }
	public List<String> getFilteredUrls() { return filteredUrls; }
	/**
	 * Stores the list without copying; NSBrowserLauncher passes List.of, which cannot be modified,
	 * so adding through getFilteredUrls afterwards throws UnsupportedOperationException.
	 */
	public void setFilteredUrls(List<String> filteredUrls) { this.filteredUrls = filteredUrls; }
	/**
	 * Both lists start empty and are returned directly, so appending through a getter updates
	 * these settings.
	 */
	public ArrayList<Long> getPauseTimeList() { return pauseTimeList; }
	public ArrayList<Long> getResumeTimeList() { return resumeTimeList; }
}

/*
 * Holds the column values of one entry, all text columns defaulting to "NA". Setters fill it, and
 * toString(entryNo) turns it into one tab-separated line, which ScriptUrlBean.readUrlInfo splits
 * back and reads through the index constants. The index constants and the order of the values
 * array in toString must stay in step.
 */
package pac1.Bean;

/**
 * One entry of url_info.list: a URL of a recorded page, or a click. toString(n) gives its line,
 * the tab-separated columns entry number, page name, "main"/"embedded", inline id, method, url,
 * host, status code, content type, body size, time, redirect url, redirection depth, root path,
 * dump path, file path, url file path, snapshot before, snapshot after, click snapshot, click API
 * name, future1, future2; unset texts are "NA".
 */
public class ScriptUrlInfo
{
	/** Column indexes read back by ScriptUrlBean and ScriptPagesHtml. */
	static final int PAGE = 1, METHOD = 4, URL = 5, STATUS = 7, CONTENT_TYPE = 8, BODY_SIZE = 9, TIME = 10,
			URL_FILE_PATH = 16, SNAP_BEFORE = 17, SNAP_AFTER = 18, SNAP_CLICK = 19, CLICK_API = 20;

	/**
	 * Readers compare columns with "NA", so that default marks a column as unset.
	 */
	private String url = "NA";
	private String pageName = "NA";
	private String method = "NA";
	/**
	 * The int columns default to 0 and are written as "0", never "NA", because "0" is not empty.
	 */
	private int inlineUrlId;
	/**
	 * Written as "main" when true, "embedded" when false.
	 */
	private boolean urlType;
	private String host = "NA";
	private String time = "NA";
	private String statusCode = "NA";
	private String contentType = "NA";
	private int bodySize;
	private String redirectUrl = "NA";
	private int redirectionDepth;
	private String rootPath = "NA";
	private String dumpPath = "NA";
	private String filePath = "NA";
	private String urlFilePath = "NA";
	private String snapShotBeforAction = "NA";
	private String snapShotAfterAction = "NA";
	private String snapShotClickAction = "NA";
	private String clickAPIName = "NA";
	private String future1 = "NA";
	private String future2 = "NA";

	/**
	 * entryNo becomes the first column; it is not stored in the object.
	 */
	public String toString(int entryNo)
	{
		// 23 values at indexes 0 to 22; e.g. url is the sixth value, index 5, matching URL = 5,
		// and the click API name sits at 20, which readUrlInfo requires lines to reach.
		Object[] values = {entryNo, pageName, urlType ? "main" : "embedded", inlineUrlId, method, url, host, statusCode,
				contentType, bodySize, time, redirectUrl, redirectionDepth, rootPath, dumpPath, filePath,
				urlFilePath, snapShotBeforAction, snapShotAfterAction, snapShotClickAction, clickAPIName, future1, future2};
		StringBuilder line = new StringBuilder();
		for (Object value : values)
		{
			// A null or empty value becomes "NA", so no column is empty and every line keeps its
			// 23 columns.
			String text = value == null || value.toString().isEmpty() ? "NA" : value.toString();
			// Tabs and line breaks become spaces, so a value cannot split a column or the line,
			// e.g. "a\tb" is written as "a b"; no tab goes before the first column.
			line.append(line.length() == 0 ? "" : "\t").append(text.replaceAll("[\t\r\n]", " "));
		}
		return line.toString();
	}

	/**
	 * Setters store values as given; null is allowed since toString writes it as "NA".
	 */
	public void setUrl(String url) { this.url = url; }
	public void setPageName(String pageName) { this.pageName = pageName; }
	public void setMethod(String method) { this.method = method; }
	public void setInlineUrlId(int inlineUrlId) { this.inlineUrlId = inlineUrlId; }
	public void setUrlType(boolean urlType) { this.urlType = urlType; }
	public void setHost(String host) { this.host = host; }
	public String getHost() { return host; }
	public void setTime(String time) { this.time = time; }
	public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public String getContentType() { return contentType; }
	public void setBodySize(int bodySize) { this.bodySize = bodySize; }
	public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
	public void setRedirectionDepth(int redirectionDepth) { this.redirectionDepth = redirectionDepth; }
	public int getRedirectionDepth() { return redirectionDepth; }
	public void setRootPath(String rootPath) { this.rootPath = rootPath; }
	public String getRootPath() { return rootPath; }
	public void setDumpPath(String dumpPath) { this.dumpPath = dumpPath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public void setUrlFilePath(String urlFilePath) { this.urlFilePath = urlFilePath; }
	public void setSnapShotBeforAction(String snapShotBeforAction) { this.snapShotBeforAction = snapShotBeforAction; }
	public void setSnapShotAfterAction(String snapShotAfterAction) { this.snapShotAfterAction = snapShotAfterAction; }
	public void setSnapShotClickAction(String snapShotClickAction) { this.snapShotClickAction = snapShotClickAction; }
	public void setClickAPIName(String clickAPIName) { this.clickAPIName = clickAPIName; }
	public void setFuture1(String future1) { this.future1 = future1; }
	public void setFuture2(String future2) { this.future2 = future2; }
}

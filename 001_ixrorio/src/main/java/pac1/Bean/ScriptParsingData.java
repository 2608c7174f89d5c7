package pac1.Bean;

/**
 * Where a response body is dumped: parsedPath (directory under the dump folder), parsedFileName,
 * urlForFile (the file relative to the dump folder, as url_info.list refers to it) and
 * unParsedPath (the raw directory part of the URL).
 */
public class ScriptParsingData
{
	private String parsedPath;
	private String parsedFileName;
	private String urlForFile;
	private String unParsedPath;

	public ScriptParsingData(String parsedPath, String parsedFileName, String urlForFile, String unParsedPath)
	{
		this.parsedPath = parsedPath;
		this.parsedFileName = parsedFileName;
		this.urlForFile = urlForFile;
		this.unParsedPath = unParsedPath;
	}

	public String getParsedPath()
	{
		return parsedPath;
	}

	public String getParsedFileName()
	{
		return parsedFileName;
	}

	public void setParsedFileName(String parsedFileName)
	{
		this.parsedFileName = parsedFileName;
	}

	public String getUrlForFile()
	{
		return urlForFile;
	}

	public void setUrlForFile(String urlForFile)
	{
		this.urlForFile = urlForFile;
	}

	public String getUnParsedPath()
	{
		return unParsedPath;
	}
}

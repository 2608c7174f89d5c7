package com.cavisson.ixrorio.gui.java.client.common;

/**
 * One header-rewrite rule of the profile: for URLs matching urlPattern, headerKey is set to
 * headerValue (mode REPLACE) or gets ", headerValue" appended (any other mode).
 */
public class HeaderData
{
	public static final int REPLACE = 0;

	private int mode;
	private String urlPattern = "";
	private String headerKey = "";
	private String headerValue = "";

	public int getMode()
	{
		return mode;
	}

	public String getUrlPattern()
	{
		return urlPattern;
	}

	public String getHeaderKey()
	{
		return headerKey;
	}

	public String getHeaderValue()
	{
		return headerValue;
	}
}

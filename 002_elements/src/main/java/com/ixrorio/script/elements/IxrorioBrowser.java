/*
 * Represents a browser navigation step: the constructor sets the type to BROWSER, so
 * getNoCodeScriptType yields "go". It keeps its own verification, action, url, description and
 * title, and the overridden accessors read these instead of the inherited fields. toString renders
 * an ns_browser call with an optional NTLM line, headers, real-browser options and the snapshot
 * file.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class IxrorioBrowser extends AbstractElement
{	
	public static final String BROWSER = "BROWSER";
	/**
	 * action and description hide the parent's fields of the same name, so parent code that reads
	 * those fields directly sees the parent's copies, not these.
	 */
	String verification="", action="", url="", description = "", title = "";
	public String ntlmAuthCredential = "";
	public String authUserName = "";
	public String authPassword = "";


	public IxrorioBrowser()
	{
		setType(BROWSER);
	}


	public String getVerification()
	{
		return verification;
	}

	@Override
	public String getAction()
	{
		return action;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	public void setVerification(String verification)
	{
		this.verification = verification;
	}

	@Override
	public void setAction(String action)
	{
		this.action = action;
	}

	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public String getSimpleName() {
		return NS_BROWSER;
	}
	
	public String getNtlmAuthCredential() {
		return ntlmAuthCredential;
	}


	public void setNtlmAuthCredential(String ntlmAuthCredential) {
		this.ntlmAuthCredential = ntlmAuthCredential;
	}
	
	public String getAuthUserName() {
		return authUserName;
	}


	public void setAuthUserName(String authUserName) {
		this.authUserName = authUserName;
	}


	public String getAuthPassword() {
		return authPassword;
	}


	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	@Override
	public String toString()
	{
		String headerIndent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		// The step name becomes the first argument, href becomes url and the url field becomes
		// browserurl. The NTLM credential line appears only when it is non-empty.
		return "ns_browser(\"" + stepname + "\",\n" + 
				headerIndent + "\"url=" + href + "\",\n" +
				(getNtlmAuthCredential().equals("") ? getNtlmAuthCredential() : headerIndent + "\"" + getNtlmAuthCredential() + "\",\n") +
				headerIndent + "\"Navigation=" + (navigation == 1 ? 1 : 0) +  "\",\n" +
				getHeaders() +
				headerIndent + "\"browserurl=" + url + "\",\n" + 
				headerIndent + "\"action=" + action + "\",\n" +
				headerIndent + "\"title=" + title + "\",\n" +
				Utils.getRealBrowserOptionData() +
				headerIndent	+ "\"Snapshot=" + imageFile + "\");";
	}
}

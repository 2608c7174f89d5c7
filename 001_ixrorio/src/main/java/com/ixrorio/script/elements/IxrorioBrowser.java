/*
 * Models a recorded browser-level step and renders it as an ns_browser script statement. Setters
 * fill the url, action, title, description and optional NTLM credential, and toString joins them
 * with inherited fields such as href, navigation, headers and the snapshot image into one
 * multi-line call, one quoted argument per line.
 */
package com.ixrorio.script.elements;

import com.ixrorio.browser.Utils;

import pac1.Bean.ScriptFlowUtils;

public class IxrorioBrowser extends AbstractElement {
	
	
	public static final String BROWSER = "BROWSER";
	String verification = "";
	String action = "";
	String url = "";
	String description = "";
	String title = "";
	/**
	 * Defaults to empty; toString calls equals on it, so it must not be null.
	 */
	public String ntlmAuthCredential="";

	public IxrorioBrowser() {
		this.setType(BROWSER);
	}
	public String getVerification() {
		return verification;
	}
	@Override
	public String getAction() {
		return action;
	}
	@Override
	public String getDescription() {
		return description;
	}
	public void setVerification(String verification) {
		this.verification = verification;
	}
	@Override
	public void setAction(String action) {
		this.action = action;
	}
	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getSimpleName()
	{
		return NS_BROWSER;
	}

	public String getNtlmAuthCredential() {
		return this.ntlmAuthCredential;
	}

	public void setNtlmAuthCredential(String ntlmAuthCredential) {
		this.ntlmAuthCredential=ntlmAuthCredential;
	}

	@Override
	public String toString() {
		
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		
		// The page URL comes from the inherited href while browserurl takes this class's url
		// field; an empty credential adds nothing, otherwise it becomes its own quoted, indented
		// line.
		return "ns_browser(\"" + stepname + "\",\n" + 
		indent+"\"url=" +this.href + "\",\n"+
		(this.getNtlmAuthCredential().equals("") ?
			this.getNtlmAuthCredential() :
		 indent+"\""+this.getNtlmAuthCredential()+"\",\n") + 
	
		indent+"\"Navigation="+ ((this.navigation == 1)?1:0) + "\",\n" +
		getHeaders() +
		indent + "\"browserurl="+this.url+"\",\n" +
		indent + "\"action="+this.action+"\",\n" +
		indent + "\"title="+this.title+"\",\n" +
		Utils.getRealBrowserOptionData()+
		indent + "\"Snapshot="+this.imageFile+"\");";
	}
}

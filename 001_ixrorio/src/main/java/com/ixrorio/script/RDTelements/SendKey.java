/*
 * Renders a recorded key entry as script text. It writes ns_web_url with Method=GET, then
 * ns_start_page, then ns_send_keys with an optional URL and CSS path, the XPath chain from
 * getFinalXpath, the typed value and the snapshot file, and ends with ns_end_page.
 */
package com.ixrorio.script.RDTelements;

import pac1.Bean.ScriptFlowUtils;

public class SendKey extends RDTAbstractElement {

	public String toString() {

		String temp = "";
		String csspathStr = "";
		String idstr = "";
		String urlstr = "";
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

		if (getCsspath() != null && !getCsspath().trim().equals(""))
			csspathStr = "\"CSSPATH=" + csspath + "\",\n";
		// URL and CSSPATH arguments are included only when they are non-empty. XPATH, VALUE and
		// Snapshot are always written, and a null value prints as "null".
		if (url != null && !url.equals(""))
			urlstr = "\"URL=" + url + "\",\n";

		if (getId() == null || getId().trim().equals("")) {
			idstr = "";
		} else {
			idstr = indent + "\"ID=" + id + "\",\n";
		}

		temp = "nsApi.ns_web_url (\"" + name + "\",\n" + indent + "\"URL=" + url + "\",\n" + indent
				+ "\"Method=GET\"\n" + indent + ");\n\n" + indent + "ns_start_page(\"" + name + "\", \"" + url
				+ "\");\n\n";

		temp = temp + indent + "ns_send_keys(" + urlstr + indent + csspathStr + indent + "\"XPATH=" + getFinalXpath()
				+ "\",\n" + indent + "\"VALUE=" + value + "\",\n" + indent + "\"Snapshot=" + imageFile + "\");\n";

		temp = temp + indent + "pageStatus = ns_end_page();";
		return temp;
	}

}

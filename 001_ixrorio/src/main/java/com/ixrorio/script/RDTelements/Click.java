/*
 * Renders a recorded click as script text. It writes an ns_web_url call with Method=GET, then
 * ns_start_page, then ns_click with an optional URL and CSS path, the XPath chain from
 * getFinalXpath and the snapshot file, and ends with ns_end_page.
 */
package com.ixrorio.script.RDTelements;

import pac1.Bean.ScriptFlowUtils;

public class Click extends RDTAbstractElement {

	public String toString() {

		String temp = "";
		String csspathStr = "";
		String idstr = "";
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		String urlstr = "";

		if (getCsspath() != null && !getCsspath().trim().equals(""))
			csspathStr = "\"CSSPATH=" + csspath + "\",\n";
		// The URL and CSSPATH arguments appear only when they are non-empty, while XPATH and
		// Snapshot are always written, with null printed as "null".
		if (url != null && !url.equals(""))
			urlstr = "\"URL=" + url + "\",\n";

		if (getId() == null || getId().trim().equals("")) {
			idstr = "";
		} else {
			idstr = indent + "\"ID=" + id + "\",\n";
		}

		temp = "nsApi.ns_web_url (\"" + name + "\",\n" + indent + "\"URL=" + url + "\",\n" + indent
				+ "\"Method=GET\"\n" + indent + ");\n\n" + indent + "ns_start_page(\"" + name + "\", \"" + url
				+ "\");\n";

		temp = temp + indent + "ns_click(" + urlstr + indent + csspathStr + indent + "\"XPATH=" + getFinalXpath()
				+ "\",\n" + indent + "\"Snapshot=" + imageFile + "\");\n";

		temp = temp + indent + "pageStatus = ns_end_page();";
		return temp;

	}

}

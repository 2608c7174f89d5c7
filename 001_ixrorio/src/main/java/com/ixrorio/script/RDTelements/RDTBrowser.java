/*
 * Renders a browser open step as script text. It writes ns_web_url with the element's name, URL
 * and method type, then ns_start_page, ns_open_url and ns_end_page. Unlike the base toString, it
 * stops after ns_end_page and starts no further page.
 */
package com.ixrorio.script.RDTelements;

import pac1.Bean.ScriptFlowUtils;

public class RDTBrowser extends RDTAbstractElement {

	public String toString() {

		return "nsApi.ns_web_url(\"" + name + "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"URL=" + url
				+ "\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"Method=" + type + "\"\n"
				+ ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + ");\n\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ "ns_start_page(\"" + name + "\", \"" + url + "\");\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)
				+ "ns_open_url();\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "pageStatus = ns_end_page();";

	}
}

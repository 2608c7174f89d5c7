/*
 * Renders a mouse-hover step as an optional script statement whose action is always hover.
 */
package com.ixrorio.script.elements;

import pac1.Bean.ScriptFlowUtils;

public class MouseHoverElement extends AbstractElement {
	
	/**
	 * Computed once when the instance is created, so later changes to the shared indent do not
	 * reach this element.
	 */
	String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

	@Override
	public String toString() {
		// Each call resets the stored action to hover before formatting.
		this.action="hover";
		  
		return String.format(NS_MOUSE_HOVER+"(\"%s\",\r\n"
				+ indent+"\"action=%s\",\r\n" 
				+ indent+"\"tagName=%s\",\r\n" 
				+ indent+"\"csspath=%s\",\r\n" 
				+ indent+"%s"
				+ indent+"\"optional=1\",\r\n"
	            +(getIframeXpathData().equals("") ? "" : indent + getIframeXpathData())
				+ indent+"\"Snapshot=%s\");", this.stepname, this.action, this.tagName, this.cssPath
				, getFinalXpath(), this.imageFile);
	}

	@Override
	public String getSimpleName() {
		return NS_MOUSE_HOVER;
	}
}

/*
 * Records a page scroll as an ns_scroll statement carrying the X and Y scroll offsets.
 */
package com.ixrorio.script.elements;

import pac1.Bean.ScriptFlowUtils;

public class ScrollEvent extends AbstractElement{
	
	public static final String SCROLL = "SCROLL";
	double scrollX;
	double scrollY;
	public double getScrollX() {
		return scrollX;
	}
	public void setScrollX(double scrollX) {
		this.scrollX = scrollX;
	}
	public double getScrollY() {
		return scrollY;
	}
	public void setScrollY(double scrollY) {
		this.scrollY = scrollY;
	}
	@Override
	public String getSimpleName() {
		return NS_SCROLL;
	}
	
	@Override
	public String toString()
	{
		String indent = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		// The offsets are doubles, so they print with a decimal part, e.g. 250 becomes
		// SCROLLPAGEY=250.0; an empty iframe string leaves Snapshot on the shared indent line.
		return "ns_scroll(\"" + this.stepname + "\",\n" + 
		indent + "\"SCROLLPAGEX=" + this.scrollX + "\",\n"+
		indent +  "\"SCROLLPAGEY=" + this.scrollY + "\",\n" + 
		indent + this.getIframeXpathData()+
		 "\"Snapshot=" + this.imageFile + "\");";
	}

}

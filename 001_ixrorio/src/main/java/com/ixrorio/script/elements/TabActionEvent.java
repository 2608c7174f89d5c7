/*
 * Renders a tab navigation step as a one-line ns_tab_action call of action type and step count.
 */
package com.ixrorio.script.elements;

import pac1.Bean.ScriptFlowUtils;

public class TabActionEvent extends AbstractElement{
	public static final String tab_action = "tab-action";
	String actionType;
	int steps;
	
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	@Override
	public String getSimpleName() {
		return NS_TAB_ACTION;
	}
	
	@Override
	public String toString()
	{
		ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
		// Neither argument is quoted; actionType back with steps 2 gives ns_tab_action(back, 2);.
		return "ns_tab_action("+ this.actionType	+ ", " + steps + ");";
	}
}

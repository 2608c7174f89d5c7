/*
 * Plain data about one script, namely its type, project, subproject, name, absolute path and flow
 * names, set and read through accessors with no checks, together with a fixed list of script API
 * function names. The text fields start null, not empty, until a setter runs.
 */
package pac1.Bean;

import java.util.Vector;

/**
 * Describes a script for its run logic; also lists the script API calls a flow is made of.
 */
public class ScriptFlowData
{
	/**
	 * Shared by every instance; getNsApiList returns this same array, so a caller writing into it
	 * changes the list for all callers.
	 */
	private static final String[] NS_API_LIST = {"ns_web_url", "ns_browser", "ns_button", "ns_link", "ns_edit_field",
			"ns_check_box", "ns_radio_group", "ns_list", "ns_form", "ns_map_area", "ns_span", "ns_text_area", "ns_element",
			"ns_scroll", "ns_tab_action", "ns_mouse_hover", "ns_key_event", "ns_browse_file", "ns_img_link", "ns_img_submit",
			"ns_image_submit", "ns_js_checkpoint"};

	private String scriptType;
	private String projName;
	private String subProjName;
	private String scriptName;
	/**
	 * A raw Vector that starts empty; setAllFlowNames replaces it with the caller's Vector without
	 * copying.
	 */
	private Vector allFlowNames = new Vector();
	private String scriptAbsolPath;

	public String[] getNsApiList()
	{
		return NS_API_LIST;
	}

	public String getScriptType() { return scriptType; }
	public void setScriptType(String scriptType) { this.scriptType = scriptType; }
	public String getProjName() { return projName; }
	public void setProjName(String projName) { this.projName = projName; }
	public String getSubProjName() { return subProjName; }
	public void setSubProjName(String subProjName) { this.subProjName = subProjName; }
	public String getScriptName() { return scriptName; }
	public void setScriptName(String scriptName) { this.scriptName = scriptName; }
	public Vector getAllFlowNames() { return allFlowNames; }
	public void setAllFlowNames(Vector allFlowNames) { this.allFlowNames = allFlowNames; }
	public String getScriptAbsolPath() { return scriptAbsolPath; }
	public void setScriptAbsolPath(String scriptAbsolPath) { this.scriptAbsolPath = scriptAbsolPath; }
}

package com.ixrorio.browser;

import java.io.File;

/**
 * Holds the recording folder paths. The derived folders are built from fields at construction
 * time and again when the script path is set.
 */
public class RecordData {

	private String scriptPath;
	private String flowName;
	public String recordingFolder = System.getProperty("user.home")+File.separator+"Desktop"+File.separator+"recorder" ;
	/**
	 * Initializers run in declaration order while scriptPath is still null, so this ends in
	 * "scripts/null" until setScriptPath rebuilds it and the folders below.
	 */
	public String scriptFolder = recordingFolder + File.separator + "scripts" + File.separator + this.scriptPath ;
	public String snapshotFolder = this.scriptFolder + File.separator + "images" ;
	public String dumpFolder =  this.scriptFolder + File.separator + "dump" ;
	
	public String getScriptPath() {
		return scriptPath;
	}

	public void setScriptPath(String scriptPath) {
		this.scriptPath = scriptPath;
		this.scriptFolder = recordingFolder + File.separator + "scripts" + File.separator + this.scriptPath ;
		this.snapshotFolder = this.scriptFolder + File.separator + "images" ;
		this.dumpFolder =  this.scriptFolder + File.separator + "dump" ;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getRecordingFolder() {
		return recordingFolder;
	}

	public void setRecordingFolder(String recordingFolder) {
		this.recordingFolder = recordingFolder;
	}

	public String getScriptFolder() {
		return scriptFolder;
	}

	public void setScriptFolder(String scriptFolder) {
		this.scriptFolder = scriptFolder;
	}

	public String getSnapshotFolder() {
		return snapshotFolder;
	}

	public void setSnapshotFolder(String snapshotFolder) {
		this.snapshotFolder = snapshotFolder;
	}

	public String getDumpFolder() {
		return dumpFolder;
	}

	public void setDumpFolder(String dumpFolder) {
		this.dumpFolder = dumpFolder;
	}
	
}

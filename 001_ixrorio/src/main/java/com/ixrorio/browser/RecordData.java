package com.ixrorio.browser;

import java.io.File;

/**
 * Holds the recording folder paths. The derived folders are built from fields at construction
 * time.
 */
public class RecordData {

	private String scriptPath;
	private String flowName;
	public String recordingFolder = System.getProperty("user.home")+File.separator+"Desktop"+File.separator+"recorder" ;
	/**
	 * Initializers run in declaration order while scriptPath is still null, so this ends in
	 * "scripts/null". setScriptPath does not rebuild it or the folders below; use their setters.
	 */
	public String scriptFolder = recordingFolder + File.separator + "scripts" + File.separator + this.scriptPath ;
	public String snapshotFolder = this.scriptFolder + File.separator + "images" ;
	public String dumpFolder =  this.scriptFolder + File.separator + "dump" ;
	
	public String getScriptPath() {
		return scriptPath;
	}

	public void setScriptPath(String scriptPath) {
		this.scriptPath = scriptPath;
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

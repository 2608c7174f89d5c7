package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Example caller of IEReplay, as the larger program calls it: replays a recorded script file
 * (flow.c, the first argument) in Internet Explorer and prints whether the replay ran.
 */
public class IEReplayLauncher {

	public static void main(String[] args) throws Exception {
		ScriptLog log = new ScriptLog("ScriptRecorder_debug.log", "ScriptRecorder_error.log", new ScriptConfig());
		String script = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		boolean done = new IEReplay(log, script, new ScriptBrowserSettings()).initReplay();
		System.out.println(done ? "Replay finished" : "Replay failed, see ScriptRecorder_error.log");
	}
}

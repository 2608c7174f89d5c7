package com.ixrorio.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;

import java.net.URL;
import java.util.List;

import javax.swing.JOptionPane;

import pac1.Bean.ScriptFlowUtils;

/**
 * Example launching program of the Mozilla recorder. MainFrame finds it in the "scriptMain"
 * field of the thread that creates it, and the Stop, Cancel, Pause, Resume and Comment buttons
 * call its event methods.
 * Arguments: url [scriptPath [flowName [protocol]]], e.g. "http://localhost:8000/index.html
 * /work/default/default/demo/demo/scripts/hello flow WebC(HTTP/HTML)"; the script path has the
 * form /work/&lt;workspace&gt;/&lt;profile&gt;/&lt;project&gt;/&lt;subproject&gt;/scripts/&lt;script&gt;.
 */
public class NSBrowserLauncher {
  NSBrowser nsBrowser;

  /** Creates the recorder, so the frame finds this launcher in scriptMain. */
  static class RecorderThread extends Thread {
    private final NSBrowserLauncher scriptMain;
    private final ScriptBrowserSettings settings;

    RecorderThread(NSBrowserLauncher scriptMain, ScriptBrowserSettings settings) {
      this.scriptMain = scriptMain;
      this.settings = settings;
    }

    @Override
    public void run() {
      ScriptConfig config = new ScriptConfig();
      config.addConfigParam("logFilePath", "logs");
      try {
        NSBrowser.configureGUI();
        scriptMain.nsBrowser = new NSBrowser(new URL("http://localhost:8081/ixrorio/recorder/"), settings, config,
            new ScriptLog("ScriptRecorder_debug.log", "ScriptRecorder_error.log", config));
        scriptMain.nsBrowser.init();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void eventStop() {
    System.out.println("Recording stopped. " + nsBrowser.stopRecord());
  }

  public void eventCancel() {
    Utils.RECORDER_STATE = 1;
    nsBrowser.frame.dispose();
  }

  public void eventPause() {
    Utils.getPauseTimeList().add(System.currentTimeMillis());
  }

  public void eventResume() {
    Utils.getResumeTimeList().add(System.currentTimeMillis());
  }

  public void eventComment() {
    String text = JOptionPane.showInputDialog(nsBrowser.frame, "Comment");
    if (text != null && !text.trim().isEmpty()) {
      NSBrowser.createComments(ScriptFlowUtils.appendIndent() + "//" + text + "\n", System.currentTimeMillis());
    }
  }

  /** Starts the recorder thread and returns the launcher. */
  public static NSBrowserLauncher launch(String... args) {
    ScriptBrowserSettings settings = new ScriptBrowserSettings();
    settings.setUrl(args[0]);
    String scriptPath = args.length > 1 ? args[1] : "/work/default/default/demo/demo/scripts/hello";
    settings.setScriptPath(scriptPath);
    settings.setScriptName(scriptPath.substring(scriptPath.lastIndexOf('/') + 1));
    settings.setFlowName(args.length > 2 ? args[2] : "flow");
    settings.setProtocol(args.length > 3 ? args[3] : "WebC(HTTP/HTML)");
    settings.setFilteredUrls(List.of("*/favicon.ico"));
    NSBrowserLauncher launcher = new NSBrowserLauncher();
    new RecorderThread(launcher, settings).start();
    return launcher;
  }

  public static void main(String[] args) {
    launch(args);
  }
}

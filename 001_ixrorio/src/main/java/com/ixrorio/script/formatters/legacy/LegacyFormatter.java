/*
 * Produces the legacy script from the recorded page names. generateScripts turns each page name
 * into a step and passes the same list first to ScriptCGenerator, which writes script.c and
 * script.h. It then passes the list, with the variable map, to ScriptCaptureGenerator. Both write
 * into the script directory the constructor creates, and any exception in generateScripts is
 * logged, not thrown.
 */
package com.ixrorio.script.formatters.legacy;

import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.AbstractElement;
import com.ixrorio.script.elements.ScriptElement;
import com.ixrorio.script.formatters.OutputFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LegacyFormatter implements OutputFormatter {
  
  public static String LEGACY_SCRIPT_DIR = "legacy";
  File scriptDir;
  /** class name for using in debuging */
  private String className = "LegacyFormatter";
  
  public LegacyFormatter() {    
    this.scriptDir = new File(Utils.getScriptNameWithPath());    
    // mkdirs also creates missing parents and leaves an existing directory as is.
    this.scriptDir.mkdirs();
  }
  
  public void generateEventsCapture(List<AbstractElement> eventList) {
   Utils.scriptLog.debugLog(className ,"generateEventsCapture", "", "", "Method called.");
   new ScriptCGenerator().generate(scriptDir.getPath(), eventList);
  }

  public void generateEventDetail(List<AbstractElement> eventList, Map map) {
    Utils.scriptLog.debugLog(className ,"generateEventDetail", "", "", "Method called.");
    new ScriptCaptureGenerator().generate(scriptDir.getPath(), map, eventList);
  }

  @Override
  public void generateScripts(List<AbstractElement> eventList, Map map) {
    try {
      // The HTTP capture records no click steps, so the steps come from the recorded pages
      // (Utils.pageName), one a page, not from eventList.
      List<AbstractElement> pages = new ArrayList<>();
      // One ScriptElement per page name, in recorded order, named through setStepName on the
      // newest entry.
      for (String page : Utils.pageName) {
        pages.add(new ScriptElement());
        pages.get(pages.size() - 1).setStepName(page);
      }
      generateEventsCapture(pages);
      generateEventDetail(pages, map);
    } catch(Exception e){
      Utils.scriptLog.stackTraceLog(className, "generateScripts", "", "", "Exception ", e); 
    }
  }

}

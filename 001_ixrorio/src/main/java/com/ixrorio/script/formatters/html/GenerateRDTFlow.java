/*
 * Generates a real-device-testing script as Java source files in the script directory: init and
 * exit scripts, a registrations.spec, a script-type marker, and a flow class whose execute method
 * replays the recorded elements in order. generateScripts writes the fixed files and then calls
 * generateFlowFile, which opens the session, writes each element's code between optional
 * transaction calls and think-time calls, and closes the session. Custom transactions pass through
 * two stages of shared state. They are taken from the head of Utils.customTrxList when started,
 * then held in endTrxListTime/endTrxListName, sorted by end time, until their end is written.
 * Write errors are logged, not thrown.
 */
package com.ixrorio.script.formatters.html;

import com.ixrorio.browser.Utils;
import com.ixrorio.script.RDTelements.RDTAbstractElement;
import com.ixrorio.script.formatters.RDTOutputFormatter;
import com.ixrorio.script.formatters.legacy.ScriptCaptureGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pac1.Bean.ScriptFlowUtils;

public class GenerateRDTFlow implements RDTOutputFormatter {
  
  public String CLICK_AND_SCRIPT_DIR = "clickAndScript";
  public String END_OF_LINE = "\n";
  /**
   * Output directory taken from Utils.getScriptNameWithPath and created, with missing parents, by
   * the constructor; every file below goes into it.
   */
  File scriptDir;
  /** class name for using in debuging */
  private String className = "GenerateRDTFlow";
  
  /**
   * Parallel lists of started custom transactions not yet ended: index i of each belongs to the
   * same transaction, and fillDataInSortedOrder keeps them ascending by end time. They persist
   * across calls on the same instance.
   */
  private ArrayList<Double> endTrxListTime;
  private ArrayList<String> endTrxListName;
  
  public GenerateRDTFlow() {
    endTrxListTime = new ArrayList<>();
    endTrxListName = new ArrayList<>();
    scriptDir = new File(Utils.getScriptNameWithPath());
    scriptDir.mkdirs();
  }
  
  @Override
  public void generateScripts(List<RDTAbstractElement> eventList, Map variableMap) {
    Utils.createFile(scriptDir+File.separator+"init_script.java", 
        ScriptFlowUtils.getDataForJavaTypeFile("init_script", Utils.getScriptName(), true,
                Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion()));
    
    Utils.createFile(scriptDir+File.separator+"exit_script.java", 
        ScriptFlowUtils.getDataForJavaTypeFile("exit_script", Utils.getScriptName(), true,
                Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion()));
    
    Utils.createFile(scriptDir+File.separator+"registrations.spec",
        "nsl_static_var(browserName:1"+
        ",device:2,realmobile:3,os_version:4,proxy_port:5,profiling:6,hub_url:7,network:8" +
        ", File=userDeviceData.seq, Refresh=SESSION, Mode=SEQUENTIAL, FirstDataLine=2, EncodeMode=All);" +
        "\n");
    
    Utils.createFile(scriptDir + File.separator + ".script.type", 
        ScriptFlowUtils.getDataForScriptTypeFile("JAVA", "RealDeviceTesting(RDT)")); // Storing type of script
    
    // The flow file is written after the fixed files; runlogic files are created only for a new
    // script, not when recording into an existing one.
    generateFlowFile(eventList);
    if (!Utils.isRecordToExistedScript()) {
      Utils.createRunlogicFiles("JAVA");
    }
  }
  
  private void generateFlowFile(List<RDTAbstractElement> eventList){
    
    FileWriter fileWriter = null;
    try {      
      // Opens the flow class, named by Utils.getFlowName, and its execute method, declaring the
      // pageStatus local that the generated transaction and think-time calls assign.
      String methodHeader = "public class "+ Utils.getFlowName() + " extends RDT implements NsFlow" + Utils.END_OF_LINE +
              "{"+ Utils.END_OF_LINE+
              ScriptCaptureGenerator.TAB_LEVEL1 + "public int execute(NSApi nsApi) throws Exception" + Utils.END_OF_LINE + 
              ScriptCaptureGenerator.TAB_LEVEL1 + "{" + Utils.END_OF_LINE +
              ScriptCaptureGenerator.TAB_LEVEL2 + "int pageStatus = 0;" + Utils.END_OF_LINE + Utils.END_OF_LINE;
      
      //Writin java file Header
      fileWriter = new FileWriter(new File(scriptDir+File.separator+Utils.getFlowName()+".java"));      
      // Output order matters for valid Java: common headers, then imports, then the class header,
      // the session start, the per-element steps and finally the closing braces.
      fileWriter.write(ScriptFlowUtils.getHeadersForJavaType(Utils.getFlowName(), 
              Utils.getScriptName(), 
              true, 
              Utils.getScriptBrowserSettings().getUserName(), 
              Utils.getScriptBrowserSettings().getBuildVersion(), 
              "", 
              Utils.getScriptBrowserSettings().isScriptOldPackageType()));
      
      fileWriter.write("import com.cavisson.rdt.*;" +
              "\n");
      fileWriter.write("import com.cavisson.util.*;" +
              "\n");
      fileWriter.write("import com.cavisson.dto.*;" +
              "\n");
      fileWriter.write("\n");
      //Writing Method file Header
      fileWriter.write(methodHeader);
      
      //Print Start Session
      fileWriter.write(ScriptCaptureGenerator.TAB_LEVEL2 + "RDTDeviceTestingDataDto dto = new RDTDeviceTestingDataDto();" + Utils.END_OF_LINE +
              ScriptCaptureGenerator.TAB_LEVEL2 + "dto.setTestingDeviceType(MOBILE);" + Utils.END_OF_LINE+
              ScriptCaptureGenerator.TAB_LEVEL2 + "//By default mode set to 5, which is clickNScript, 0 for url and 10 for native app." + Utils.END_OF_LINE+
              ScriptCaptureGenerator.TAB_LEVEL2 + "dto.setMode(5);" + Utils.END_OF_LINE+
              ScriptCaptureGenerator.TAB_LEVEL2 + "ns_start_session(dto, nsApi);" + Utils.END_OF_LINE);
      
      // Each element gets its comment lines, its code with transaction calls, then its think time;
      // the session end and return follow the last element only.
      for (int index = 0; index < eventList.size(); index++) {
        RDTAbstractElement rdtAbstractElement = eventList.get(index);
        
        //Arbitary data in Java.
        if (rdtAbstractElement.getCommentList() != null) {
          for (String str : rdtAbstractElement.getCommentList()) {
            fileWriter.write(ScriptFlowUtils.appendIndent() + str);
          }
        }
        
        // With the add-transaction setting on, every element gets its own transaction named after
        // it, and the custom timing transactions are not used.
        if(Utils.getScriptBrowserSettings().isAddTransaction()) {
          addTransactionToFlow(fileWriter, rdtAbstractElement);
        } else {
          // Starts every pending custom transaction whose start time is before this element's
          // click time; with "C" as the language the emitted calls get no pageStatus prefix.
          if (Utils.clickListVsTimeList != null) {
            fileWriter.write(addCustomStartTransactionToPages(Utils.clickListVsTimeList.get(rdtAbstractElement.getName()), "C", ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)));
          }
          fileWriter.write(ScriptFlowUtils.appendIndent() + rdtAbstractElement.toString());
          fileWriter.write("\n");
          // Ends are checked against the next element's click time, so a transaction ending before
          // the next click closes right after this element; after the last element
          // addLastTransaction is true and every transaction still open is closed.
          if (Utils.clickListVsTimeList != null) {
            if (index + 1 < eventList.size()) {
              fileWriter.write(addCustomEndTransactionToPages(Utils.clickListVsTimeList.get(eventList.get(index + 1).getName()), "C", false, ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)));
            } else if (index == eventList.size() - 1) {
              fileWriter.write(addCustomEndTransactionToPages(Utils.clickListVsTimeList.get(rdtAbstractElement.getName()), "C", true, ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent)));
            }
          }
        }
        
        // Example: elements stamped 1000 and 3500 ms give the first one a think time of 2.5
        // seconds.
        addThikTimeToPage(fileWriter, index, eventList);
        fileWriter.write("\n");
        
        if(index == eventList.size()-1) { 
          //Print End Session before end of file
          fileWriter.write(ScriptCaptureGenerator.TAB_LEVEL2 + "ns_end_session();" + "\n" +
                  ScriptCaptureGenerator.TAB_LEVEL2 + "return 0;" + "\n\n");
        }
      }
      // Ending execute function
      fileWriter.write(ScriptCaptureGenerator.TAB_LEVEL1 + "}" + "\n");
      // Ending flow class
      fileWriter.write("}" + "\n");
    } catch (Exception e) {
      // Logged only; the partly written file is still flushed and closed in the finally block.
      Utils.scriptLog.stackTraceLog(className, "generateFlowFile", "", "","Exception: ", e);
    } finally {
      if(null != fileWriter) {
        try {
          fileWriter.flush();
          fileWriter.close();
          fileWriter = null;
        } catch (IOException e) {
          Utils.scriptLog.stackTraceLog(className, "generateFlowFile", "", "", "Exception in closing stream for file ", e);
        }
      }
    }
  }
  
  /**
   * Method to add transaction to java script
   * @param fileWriter
   * @param rdtAbstractElement
   */
  private void addTransactionToFlow(FileWriter fileWriter, RDTAbstractElement rdtAbstractElement) {
    Utils.scriptLog.debugLog(className ,"addTransactionToFlow ", "", "", "Method called.");
    try {
      fileWriter.write("\n");
      // The element's code sits between start and end calls carrying its name; the end call gets
      // pageStatus as last assigned in the generated code.
      fileWriter.write(ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "pageStatus = " + "nsApi." + "ns_start_transaction(\"" + rdtAbstractElement.getName() + "\");\n");
      fileWriter.write(ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + rdtAbstractElement.toString());
      fileWriter.write("\n");
      fileWriter.write(ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "pageStatus = " + "nsApi." + "ns_end_transaction(\"" + rdtAbstractElement.getName() + "\", pageStatus);\n");
    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "addTransactionToFlow ", "", "", "Exception occurs in adding transactrion. ", e);
    }
  }
  
  /**
   * Method to add think time to page
   * @param fileWriter
   * @param index
   * @param eventList
   */
  private void addThikTimeToPage(FileWriter fileWriter, int index, List<RDTAbstractElement> eventList){
    Utils.scriptLog.debugLog(className ,"addThikTimeToPage ", "", "", "Method called.");
    try{
      double thinkTime;
      // The last element has no successor, so its think time runs up to the moment the script is
      // generated.
      if(index == eventList.size() - 1)  {
        thinkTime = (System.currentTimeMillis() - eventList.get(index).getPageTimeStamp())/1000.0;
      } else {
        thinkTime = (eventList.get(index + 1).getPageTimeStamp() - eventList.get(index).getPageTimeStamp())/1000.0;
      }

      // Keeps at most three decimals and drops trailing zeros: 3.5 becomes "3.5", 2.0 becomes "2",
      // and 1.23456 becomes "1.235", with a decimal point in any locale.
      DecimalFormat decimalFormat = new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
      fileWriter.write("\n");
      fileWriter.write(ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "pageStatus = " + "nsApi." + "ns_page_think_time(" + decimalFormat.format(thinkTime) + ");\n");
    } catch(Exception e){
      Utils.scriptLog.stackTraceLog(className, "addThikTimeToPage", "", "", "Exception occurs in adding pagethink time. ", e);
    }
  }
  
  public String addCustomStartTransactionToPages(double clickTime, String scriptLanguage, String indent) {
    Utils.scriptLog.debugLog(className ,"addCustomStartTransactionToPages ", "", "", "Method called.");
    StringBuffer sb = new StringBuffer();
    double trxStartTime;
    String trxName;
    double trxEndTime;
    // Entries are consumed from the head of the list
    while (Utils.customTrxList.size() > 0) {
      trxStartTime = Utils.customTrxList.get(0).getStartTime();
      trxName = Utils.customTrxList.get(0).getTransactionName();
      if(trxStartTime < clickTime) {
        String prefix = "";
        if (scriptLanguage.equalsIgnoreCase("java")) {
          prefix = "pageStatus = " + "nsApi.";
        }
        sb.append(indent + prefix +"ns_start_transaction(\"" + trxName + "\");\n");
        trxEndTime = Utils.customTrxList.get(0).getEndTime();
        // Moves the started transaction into the end lists, placed by its end time.
        fillDataInSortedOrder(trxEndTime, trxName, endTrxListTime, endTrxListName);
        Utils.customTrxList.remove(0);
      } else {
        break;
      }
    }
    return sb.toString();
  }

  public String addCustomEndTransactionToPages(double clickTime, String scriptLanguage, boolean addLastTransaction, String indent) {
    Utils.scriptLog.debugLog(className ,"addCustomEndTransactionToPages ", "", "", "Method called.");
    StringBuffer sb = new StringBuffer();
    double endTrxTime;
    String trxName;    
    // Always works on index 0; i is reset to 0 after a removal and set to the size to leave the
    // loop. Example: pending ends 3.0 and 9.0 with clickTime 5.0 end only the first; with
    // addLastTransaction the 9.0 one is also ended, with NS_AUTO_STATUS.
    for(int i = 0; i < endTrxListTime.size();) {
      endTrxTime = endTrxListTime.get(0);
      trxName = endTrxListName.get(0);
      if(endTrxTime < clickTime) {
        String prefix = "";
        if (scriptLanguage.equalsIgnoreCase("java")) {
          prefix = "pageStatus = " + "nsApi.";
        }
        sb.append(indent + prefix +"ns_end_transaction(\"" + trxName + "\", pageStatus);\n");
        endTrxListTime.remove(0);
        endTrxListName.remove(0);
        i = 0;
      } else if(addLastTransaction){
        String prefix = "";
        if (scriptLanguage.equalsIgnoreCase("java")) {
          prefix = "status = " + "nsApi.";
        }
        sb.append(indent + prefix +"ns_end_transaction(\"" + trxName + "\", NS_AUTO_STATUS);\n");
        endTrxListTime.remove(0);
        endTrxListName.remove(0);
        i = 0;
      } else {
        i = endTrxListTime.size();
      }
    }
    return sb.toString();
  }
  
  /**
   * Inserts before the first entry with a strictly larger end time, so equal times keep their
   * arrival order. Example: [2.0, 5.0] plus 3.0 gives [2.0, 3.0, 5.0]; plus 5.0 appends after the
   * existing 5.0.
   */
  void fillDataInSortedOrder(double endTrxTime, String trxName, ArrayList<Double> endTrxListTime, ArrayList<String> endTrxListName) {
    boolean added = false;
    for(int i = 0; i < endTrxListTime.size(); i++) {
      double existedEndTrxTime = endTrxListTime.get(i);
      if(endTrxTime < existedEndTrxTime) {
        endTrxListTime.add(i, endTrxTime);
        endTrxListName.add(i, trxName);
        added = true;
        // Setting i to the size ends the loop after the one insertion.
        i = endTrxListTime.size();
      }
    }
    if(!added) {
      endTrxListName.add(trxName);
      endTrxListTime.add(endTrxTime);
    }
  } 
}

/*
 * Writes a C script for a list of steps: script.c holds init_script, a pre_page/check_page
 * function pair per step and exit_script, and script.h defines each step name as its list
 * position. The functions chain the steps: init_script returns the first step, each check_page
 * returns the next, and the last returns -1. Text comes from the static templates by replacing
 * $...$ placeholders, and both files are written only after the whole text is built. An
 * IOException is logged; errors on close are ignored.
 */
package com.ixrorio.script.formatters.legacy;

import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.AbstractElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

public class ScriptCGenerator {
  /**
   * Generated files use CRLF line endings.
   */
  public static String END_OF_LINE = "\r\n";

  FileWriter scriptWriter;
  FileWriter headerWriter;

  public static String fileHeaderTemplate = 
    "#include <stdio.h>" + END_OF_LINE +
    "#include <stdlib.h>" + END_OF_LINE +
    "#include <string.h>" + END_OF_LINE + 
    "#include \"../../include/ns_string.h\"" + END_OF_LINE +
    "#include \"script.h\"" + END_OF_LINE ;
    
  public static String initScriptTemplate = 
    "int init_script() {" + END_OF_LINE +
    "\treturn $NEXT_PAGE$; " + END_OF_LINE +
    "}" + END_OF_LINE ;
 
  public static String endScriptTemplate = 
    "int exit_script() {" + END_OF_LINE +
    "\treturn; " + END_OF_LINE +
    "}" + END_OF_LINE ;
 
  /**
   * $PAGE_NAME$ names the functions and the transaction; $NEXT_PAGE$ is the value check_page
   * returns.
   */
  public static String methodTemplate =    
    "int pre_page_$PAGE_NAME$(void) {" + END_OF_LINE +
    "\tns_start_transaction(\"$PAGE_NAME$\");" + END_OF_LINE +
    "   return NS_USE_CONFIGURED_THINK_TIME;" + END_OF_LINE +
    "}" + END_OF_LINE + 
    "" + END_OF_LINE +
    "int check_page_$PAGE_NAME$(void) {" + END_OF_LINE +
    "    ns_end_transaction(\"$PAGE_NAME$\", NS_AUTO_STATUS);" + END_OF_LINE +
    "      return $NEXT_PAGE$;" + END_OF_LINE +
    "}" + END_OF_LINE ;
 
  /**
   * Gives each step name a number, its position in the list, which the returned step names resolve
   * to.
   */
  public static String scriptHtemplate =  
  "#define $PAGE_NAME$ $INDEX$" + END_OF_LINE ;
  
  /** class name for using in debuging */
  private String className = "ScriptCGenerator";

  public void generate(String dirName, List<AbstractElement> eventList) {
    File scriptFile = new File(dirName + File.separator + "script.c");
    File headerFile = new File(dirName + File.separator + "script.h");
    try {
      scriptWriter = new FileWriter(scriptFile);
      headerWriter = new FileWriter(headerFile);
      StringBuffer scriptBuffer = new StringBuffer();
      StringBuffer headerBuffer = new StringBuffer();

      scriptBuffer.append(fileHeaderTemplate);
      String initScript;
      String method;
      String scriptH;
      String lastStep;

      if (eventList.size() > 0) {
        // Step names go through replaceAll as the replacement string, where a '$' or '\' is read
        // as replacement syntax, so they are quoted.
        initScript = initScriptTemplate.replaceAll("\\$PAGE_NAME\\$", Matcher.quoteReplacement(eventList.get(0).getStepName()));
        
        String localInitScript = "";
        if(eventList.size() == 0){
          localInitScript = initScript.replaceAll("\\$NEXT_PAGE\\$", "-1");
        } else {
          // init_script returns the first step, defined as 0 in script.h.
          localInitScript = initScript.replaceAll("\\$NEXT_PAGE\\$", Matcher.quoteReplacement(eventList.get(0).getStepName()));
        }
        scriptBuffer.append(localInitScript);

        for (int i = 0; i < eventList.size(); ++i) {
          scriptH = scriptHtemplate.replaceAll("\\$PAGE_NAME\\$", Matcher.quoteReplacement(eventList.get(i).getStepName()));
          // The index is digits only, so it needs no quoting.
          scriptH = scriptH.replaceAll("\\$INDEX\\$", Integer.toString(i));
          headerBuffer.append(scriptH);
          method = methodTemplate.replaceAll("\\$PAGE_NAME\\$", Matcher.quoteReplacement(eventList.get(i).getStepName()));
          
          // Last page ends the script, others continue to the next page
          String localMethod = "";
          // Example: steps login and home give check_page_login returning home and check_page_home
          // returning -1.
          if(i == eventList.size() - 1){
            localMethod = method.replaceAll("\\$NEXT_PAGE\\$", "-1");
          } else {
            localMethod = method.replaceAll("\\$NEXT_PAGE\\$", Matcher.quoteReplacement(eventList.get(i + 1).getStepName()));
          }
          scriptBuffer.append(localMethod);
        }
      } else {
        // With no steps, init_script returns -1 and script.h is written empty.
        lastStep = "NOSTEP";
        initScript = initScriptTemplate.replaceAll("\\$PAGE_NAME\\$", lastStep).replaceAll("\\$NEXT_PAGE\\$", "-1");
        scriptBuffer.append(initScript);
      }
      // exit_script is appended in every case.
      scriptBuffer.append(endScriptTemplate);
      scriptWriter.write(scriptBuffer.toString());
      headerWriter.write(headerBuffer.toString());

    } catch (IOException e) {
      Utils.scriptLog.stackTraceLog(className, "generate", "", "", "Exception in creating c file ", e); 
    } finally {
      // The writers are closed independently, so a failure to close one does not skip the other.
      if(null != scriptWriter) {
        try {
          scriptWriter.close();
        } catch (IOException e) {
        }
      }
      
      if(null != headerWriter) {
        try {
          headerWriter.close();
        } catch (IOException e) {
        }
      }
    }
  }
}

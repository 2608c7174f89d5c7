/*
 * Rewrites a saved HTML page dump so its embedded references use the file names produced by
 * ScriptUtilsBean.getParsedPath, and renames resource files the same way.
 * updateUrlOfEmbeddedUrlsOfWebpageDump moves the dump to a ".orig" copy and reads that copy line
 * by line through readFileAndPersistInList. It then writes each line back under the original name
 * after changeEmbededUrlInFile rewrites href values on <link> lines and src values on every line.
 * Each value is cut out from its quotes or from the next space or ">", has &amp; decoded, and only
 * its last path segment goes through getParsedPath. The rename must come before the read, since
 * the reader opens only the ".orig" file.
 */
package com.ixrorio.chromium.util;

import com.ixrorio.browser.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.rptUtilsBean;

public class ChromeParserForMainURLDump {
	
	private String className = "ChormeParserForMainURLDump";
	
	/**
	 * Returns false only when the dump file is missing. FileNotFoundException and IOException are
	 * logged and the method still returns true.
	 */
	public boolean updateUrlOfEmbeddedUrlsOfWebpageDump(String path, String fileName) {
		Utils.scriptLog.debugLog(this.className, "updateUrlOfEmbeddedUrlsOfWebpageDump", "", "", "Method called. path = "+path+", fileName = "+fileName);
		try {
			ArrayList<String> fileContent = new ArrayList<String>();
			File mainPageFile = new File(path+File.separator+fileName);
			if(!mainPageFile.exists()) {
				Utils.scriptLog.errorLog(this.className, "updateUrlOfEmbeddedUrlsOfWebpageDump", "", "", "Main url dump file is not existing. Dump file Name = "+fileName);
				return false;
			}
			Utils.scriptLog.debugLog(this.className, "updateUrlOfEmbeddedUrlsOfWebpageDump", "", "", "Renaming file = "+path+"/"+fileName+" to orig file");
			// The original content moves to fileName.orig, which readFileAndPersistInList reads.
			// The rewritten page is then created under the old name.
			mainPageFile.renameTo(new File(path+File.separator+fileName+".orig"));
			readFileAndPersistInList(fileContent, path, fileName);
			FileOutputStream fos = new FileOutputStream(mainPageFile);
			PrintStream ps = new PrintStream(fos);
			for(String str:fileContent) {
				if(str.indexOf("<link")!=-1) {
					str = changeEmbededUrlInFile(str, "( href)|( HREF)|( Href)", "href");
				}
				// Turning every "<" into "<!--" and every ">" into "-->" comments out the base
				// tag, along with any other tag on that line, so it no longer sets the base for
				// relative references.
				if(str.indexOf("<base href=")!=-1) {
					str = str.replace("<", "<!--").replace(">", "-->");
				}
				// src is rewritten on every line whatever the tag, while href is rewritten only on
				// lines containing "<link".
				str = changeEmbededUrlInFile(str, "( src)|( SRC)|( Src)", "src");
				ps.println(str);
			}
			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {
			Utils.scriptLog.stackTraceLog(this.className, "updateUrlOfEmbeddedUrlsOfWebpageDump", "", "", "Exception-", e);
		} catch (IOException e) {
			Utils.scriptLog.stackTraceLog(this.className, "updateUrlOfEmbeddedUrlsOfWebpageDump", "", "", "Exception-", e);
		}
		return true;
	}
	
	private void readFileAndPersistInList(ArrayList<String> fileContent, String path, String fileName) {
		Utils.scriptLog.debugLog(this.className, "readFileAndPersistInList", "", "", "Method called. path = "+path+", fileName = "+fileName);
		try {
			FileInputStream fstream = new FileInputStream(path+File.separator+fileName+".orig");
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String strLine = "";
			while ((strLine = br.readLine()) != null) {
				fileContent.add(strLine);
			}
			br.close();
			fstream.close();
		} catch (FileNotFoundException e) {
			Utils.scriptLog.stackTraceLog(this.className, "readFileAndPersistInList", "", "", "File Exception in reading file", e);
		} catch (IOException e) {
			Utils.scriptLog.stackTraceLog(this.className, "readFileAndPersistInList", "", "", "IO Exception in reading file", e);
		}
	}
	
	/**
	 * Splits on the attribute name preceded by a space, in three letter cases. Each token after
	 * the first begins just after an attribute name. Tokens starting with "=" have their value
	 * rewritten, and other tokens get the lowercase name back with its leading space.
	 */
	public String changeEmbededUrlInFile(String str,String pattern, String attributeName) {
		Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "Method called. str = "+str);
		// A limit of -1 keeps trailing empty tokens, so an attribute name at the end of the line
		// is still written back. The pattern has no word boundary, so " srcset" also splits. Its
		// token starts with "set", not "=", and is restored unchanged apart from the name's case.
		String[] tokens = str.split(pattern, -1);
		String retVal = tokens[0];
		String end = "";
		String secondPart = "";
		for(int j=1 ; tokens.length>j ; j++) {
			// Example: <img src="a b.png" alt=x> splits into "<img" and ="a b.png" alt=x>. After
			// dropping "=", the value starts with a double quote, so that quote is the delimiter
			// and the closing one is found at index 8. The value is then a b.png and secondPart is
			// the closing quote plus " alt=x>". The trims drop spaces around "=", so the output
			// always reads name= with no spaces.
			if(tokens[j].trim().startsWith("=")) {
				tokens[j] = tokens[j].trim();
				Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", attributeName+" found with equals operator. str = "+tokens[j]);
				tokens[j] = tokens[j].substring(1, tokens[j].length());
				tokens[j] = tokens[j].trim();
				end = getLastCharacterInToken(end, tokens[j]);
				Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "end character for the url of embeded url = "+end);
				int ei = -1;
				if(!end.equals("")) {
					// Searching from end.length() skips the opening delimiter, both characters of
					// it in the \" case.
					ei = tokens[j].indexOf(end, end.length());
					if(ei!=-1) {
						String temp = tokens[j].substring(end.length(), ei);
						secondPart = tokens[j].substring(ei, tokens[j].length());
						tokens[j] = temp;
						Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "Second Part after "+end+" character. secondPart = "+secondPart);
					} else {
						// With no closing quote on this line the value runs to the line's end.
						tokens[j] = tokens[j].substring(end.length());
						secondPart = "";
					}
				} else {
					Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "end is empty so searching for the > for end");
					String temp = tokens[j];
					// An unquoted value ends at the first space or ">", so src=a.png> gives a.png
					// with secondPart ">".
					StringTokenizer valueTokenizer = new StringTokenizer(tokens[j], " >");
					tokens[j] = valueTokenizer.hasMoreTokens() ? valueTokenizer.nextToken() : "";
					secondPart = temp.substring(tokens[j].length(), temp.length());
					Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "Second Part after the '>' character. secondPart = "+secondPart);
				}
				Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "Tag "+attributeName+" value="+tokens[j]);
				// &amp; is decoded before the file name is reparsed.
				tokens[j] = unEsacpeHtml(tokens[j]);
				tokens[j] = replaceSpecialCharsInUrl(tokens[j]);
				// The name is written in lowercase, followed by the delimiter, the rewritten value
				// and the rest of the token as it was.
				retVal = retVal+" "+attributeName+"="+end+tokens[j]+secondPart;
				// getLastCharacterInToken returns the passed end when no quote is found. Clearing
				// it here stops one value's quote from being reused for the next unquoted value.
				end="";
			} else {
				retVal = retVal+" "+attributeName+tokens[j];
			}
		}
		Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "returning the string = "+retVal);
		return retVal;
	}

	/**
	 * A value starting with a backslash selects the two-character delimiter \" for escaped quotes.
	 * A leading " or ' selects that quote instead. Otherwise the incoming end is returned
	 * unchanged, which callers pass as empty.
	 */
	private String getLastCharacterInToken(String end, String urlOfEmbedded) {
		if(urlOfEmbedded.startsWith("\\")) {
			Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "'\\' character found in the url. url = "+urlOfEmbedded);
			end="\\\"";
		}
		if(urlOfEmbedded.startsWith("\"")) {
			end="\"";
		} else if(urlOfEmbedded.startsWith("'")) {
			end="'";
		} else {
			Utils.scriptLog.debugLog(this.className, "changeEmbededUrlInFile", "", "", "No need to found End and start characters");
		}
		return end;
	}

	/**
	 * Only the part between the last "/" before any "?" and the "?" (or the end) goes through
	 * getParsedPath, while the directory and query are kept: "img/a b.png" becomes "img/" + parsed
	 * "a_b.png".
	 */
	private String replaceSpecialCharsInUrl(String urlPath) {
		Utils.scriptLog.debugLog(this.className, "replaceSpecialCharsInUrl", "", "", "Method called. urlPath = "+urlPath);
		String separator = "/";
		// Example: in "img/a.png?x=1" the "?" is at 9 and the "/" at 3. So "img/" and "?x=1" are
		// kept, and only "a.png" is parsed.
		int index1 = urlPath.indexOf("?");
		int index2 = urlPath.length();
		if(index1!=-1) {
			index2 = index1;
		}
		String dirPartOfUrl = "";
		// Searching backward from the "?" ignores any "/" inside the query. With no "/" the index
		// is -1 and the name is taken from position 0; a "/" at position 0 alone keeps "/" as the
		// directory.
		int index = urlPath.lastIndexOf(separator, index2);
		if(index==0) {
			dirPartOfUrl = separator;
		} else if(index>0) {
			dirPartOfUrl = urlPath.substring(0,index+1);
			Utils.scriptLog.debugLog(this.className, "replaceSpecialCharsInUrl", "", "", "getting the path to the dirPartOfUrl = "+dirPartOfUrl);
		}
		String fileName = urlPath.substring(index+1, index2);
		Utils.scriptLog.debugLog(this.className, "replaceSpecialCharsInUrl", "", "", "getting the fileName = "+fileName);
		fileName = ScriptUtilsBean.getParsedPath(fileName, false);
		if(index1!=-1) {
			urlPath = dirPartOfUrl+fileName+urlPath.substring(index1);
		} else {
			urlPath = dirPartOfUrl+fileName;
		}
		Utils.scriptLog.debugLog(this.className, "replaceSpecialCharsInUrl", "", "", "urlPath after the calling replaceUrl. urlPath = "+urlPath);
		return urlPath;
	}
	
	/**
	 * Decodes only &amp;, nothing else.
	 */
	public String unEsacpeHtml(String strSrc) {
		Utils.scriptLog.debugLog(this.className, "unEsacpeHtml", "", "", "Method called. strSrc = "+strSrc);
		String[][] replace = {{"&amp;","&"}};
		for(int i=0 ; i<replace.length ; i++) {
			strSrc = rptUtilsBean.replace(strSrc, replace[i][0], replace[i][1]);
		}
		Utils.scriptLog.debugLog(this.className, "unEsacpeHtml", "", "", "returning the string strSrc = "+strSrc);
		return strSrc;
	}
	
	/**
	 * Renames each entry of the directory to getParsedPath of its name with the same false flag.
	 * That way the files match the names replaceSpecialCharsInUrl writes into the page. Rename
	 * results are only logged.
	 */
	public void updateUrlOfResourceImages(String dirWithResource) {
		File[] files = new File(dirWithResource).listFiles();
		String fileName = null;
		String fileExtn  = null;
		File tempFile = null;
		String modifiedFileName = null;
		for(int i=0 ; i<files.length ; i++) {
			tempFile = new File(dirWithResource+File.separator+files[i].getName());
			modifiedFileName = ScriptUtilsBean.getParsedPath(files[i].getName(), false);
			boolean status = tempFile.renameTo(new File(dirWithResource+File.separator+modifiedFileName));
			Utils.scriptLog.debugLog(this.className, "updateUrlOfResourceImages", "", "", "status for rename file in resource directory: "+status);
		}
	}
}

/*
 * Reads a classpath resource into a string and exposes the configured working path.
 */
package com.ixrorio.resources;

import com.ixrorio.browser.Utils;

import java.io.InputStream;

import pac1.Bean.Config;

public class ReadJsFileFromJar {

	public String getJsFileData(String fileName) {

		try (InputStream in = getClass().getResourceAsStream(fileName)) {
			StringBuilder out = new StringBuilder();
			int ch = 0;
			// Each byte becomes one char, so multi-byte UTF-8 characters come out as several
			// separate chars.
			while ((ch = in.read()) != -1) {
				
				out.append((char) ch);

			}
			return out.toString();
		} catch (Exception exe) {

			// A missing resource yields a null stream, and the read throws; the error is logged
			// here and "" is returned.
			Utils.scriptLog.stackTraceLog("ReadJsFileFromJar", "getJsFileData", "", "", "Exception: ", exe);
			return "";
		}

	}
	public String getWorkingPath(){
		return Config.getWorkPath();
	}
}

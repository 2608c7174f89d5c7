/*
 * Saves the current rendering of a JxBrowser Browser as a PNG file. The constructor fixes the file
 * name and path up front, so a caller can read getSnapShot or getImageFilePath before run, the
 * Runnable entry point, writes the image.
 */
package com.ixrorio.chromium.util;

import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.view.swing.graphics.BitmapImage;

import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

public class ChromeSnapShotUtil implements Runnable {
	
	private String imageFilePath;
	
	private String className = "ChomeSnapShotUtil";
 
	private String url;
	
	private Browser browser;
	
	private String snapShot;

	public String getImageFilePath() {
		return imageFilePath;
	}

	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}
	

	public ChromeSnapShotUtil(Browser browser, String url) {
		super();
		this.browser = browser;
		this.url = url;
		Date date = new Date();
		try {
			File snaphFolder;
			// When Utils.getNsChromeBrowser() is null, an extra "scripts" level sits between the
			// recorder folder and the script name; both forms end in dump, the flow name and
			// Snapshots.
			if(Utils.getNsChromeBrowser() == null) {
				snaphFolder = new File(Utils.getRecorderFolder()+File.separator+"scripts"+File.separator+Utils.scriptName+File.separator+"dump"+File.separator+Utils.getFlowName()+File.separator+"Snapshots");
			} else {
				snaphFolder = new File(Utils.getRecorderFolder()+File.separator+Utils.scriptName+File.separator+"dump"+File.separator+Utils.getFlowName()+File.separator+"Snapshots");
			}
			snaphFolder.mkdirs();
			long time = date.getTime();
			// The name uses the current time in milliseconds. snapShot keeps the bare name and
			// imageFilePath the absolute path; after a logged exception either may stay null.
			setSnapShot("webpage_"+time+".png");
			setImageFilePath(new File(snaphFolder+"/"+"webpage_"+time+".png").getAbsolutePath());
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(this.className,"constructor","","","Exception in getting snapshot for url = "+url, e);
		}
	}
	
	public String getSnapShot() {
		return snapShot;
	}

	public void setSnapShot(String snapShot) {
		this.snapShot = snapShot;
	}

	@Override
	public void run() {
		try {        
			int width = 1280;
			int height = 1024;
			Bitmap bitMap = browser.bitmap();
			// An empty bitmap produces no file, and exceptions while writing are only logged.
			if (bitMap.size().isEmpty()) {
				return;
			}
			ImageIO.write(BitmapImage.toToolkit(bitMap), "PNG", new File(getImageFilePath()));
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(this.className,"run","","","Exception in getting snapshot for url = "+url, e);
		}
	}
}

/*
 * Builds a JxBrowser Chromium engine and one browser from the user's script browser settings, then
 * registers the browser with its Swing view in a shared static map. The constructor picks the user
 * data directory, and getBrowserWithConfiguration turns the settings into EngineOptions, creates
 * the engine and stores it in the engine field. It then sets the proxy, the certificate and
 * permission callbacks and the per-browser options, and clears stored data. The proxy helpers
 * build Chromium proxy rule and exception strings from either the script config properties or the
 * settings object.
 */
package com.ixrorio.chromium.browser;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.ProprietaryFeature;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.UserDataDirectoryAlreadyInUseException;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.net.proxy.CustomProxyConfig;
import com.teamdev.jxbrowser.net.proxy.DirectProxyConfig;
import com.teamdev.jxbrowser.permission.PermissionType;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.io.File;
import java.nio.file.Paths;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

import pac1.Bean.Config;
import pac1.Bean.Log;

public class ChromeBrowserConfigurationSettings {

	private String className = "ChromeBrowserConfigurationSettings";
	/**
	 * Insertion-ordered map from each browser created here to its view. It is static, so every
	 * instance adds to the same map, and getBrowserMap hands out this same object.
	 */
	public static LinkedHashMap<Browser, BrowserView> browserMap = new LinkedHashMap<Browser, BrowserView>();

	public Engine getEngine() {
		return engine;
	}

	public void setEngine(Engine engine) {
		this.engine = engine;
	}

	/**
	 * Null until getBrowserWithConfiguration creates an engine; clearLocalStorage reads it, so it
	 * must be set before that call.
	 */
	private Engine engine = null;
	private String dataDirPath = "";

	/**
	 * The data directory depends on whether Utils.nsChromeBrowser exists: the per-user path is
	 * under the work path's .tmp/xpra/<userName>/browserdata, otherwise
	 * Desktop/recorder/browserdata in the user's home.
	 */
	public ChromeBrowserConfigurationSettings() {
		if (Utils.nsChromeBrowser != null) {
			 dataDirPath = Config.getWorkPath() + "/.tmp/xpra/" + NSChromeBrowser.userName + "/browserdata";
		} else {
			dataDirPath = System.getProperty("user.home")+File.separator+"Desktop"+File.separator+"recorder/browserdata";
		}
	}

	/**
	 * Returns a configured browser, or null after showing an error dialog; if the user data
	 * directory is already in use, the process exits instead.
	 */
	public Browser getBrowserWithConfiguration() {
		Browser browser = null;
		try {
			browser = null;
			Engine engine = null;
			ScriptBrowserSettings bs = Utils.getScriptBrowserSettings();

			/* If heavy weight option is selected */
			EngineOptions.Builder engineOptionsBuilder = null;
			// The heavyweight option selects hardware-accelerated rendering; otherwise the page is
			// rendered off screen.
			if (bs.getIsHeavyWeightSelected()) {
				engineOptionsBuilder = EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED);
			} else {
				engineOptionsBuilder = EngineOptions.newBuilder(RenderingMode.OFF_SCREEN);
			}

			EngineOptions engineOptions = null;
			
			// Set User data Directory
			engineOptionsBuilder.userDataDir(Paths.get(dataDirPath));
			// Disable Site Isolation
			engineOptionsBuilder.addSwitch("--disable-site-isolation-trials");
			engineOptionsBuilder.addSwitch("--disable-features=IsolateOrigins,site-per-process");
			engineOptionsBuilder.disableWebSecurity();



			engineOptionsBuilder.addSwitch("--use-fake-device-for-media-stream");

			String chromiumPath = Config.getWorkPath()+"/webapps/ixrorio/temp/JxBrowser";
      		Utils.scriptLog.debugLog(className, "getBrowserWithConfiguration", "", "", "temp chromium path = "+chromiumPath);
      		engineOptionsBuilder.chromiumDir(Paths.get(chromiumPath));

	  		engineOptionsBuilder.enableProprietaryFeature(ProprietaryFeature.AAC);
	  		engineOptionsBuilder.enableProprietaryFeature(ProprietaryFeature.H_264);

			// Set User Agent
			if (bs.getUserAgent() != null && !bs.getUserAgent().equals("")) {
				engineOptionsBuilder.userAgent(bs.getUserAgent());
			}

			// Disable Chromium's own background traffic
			engineOptionsBuilder.disableChromiumTraffic();

			// Use incognito mode when cookies, cache and local storage are all to be cleared
			if((bs.isClearCookie() && bs.isClearCache() && bs.isClearLocalStorage())) {

				engineOptionsBuilder.enableIncognito();

			}

			// This inner try handles only the data-directory-in-use case; every other failure
			// falls to the outer catch.
			try {
				engineOptions = engineOptionsBuilder.build();
				// init engine with given configurations
				engine = Engine.newInstance(engineOptions);

				// Stored before clearLocalStorage runs, because that method reads the field rather
				// than the local variable.
				this.engine = engine;

				// Any mode other than NOPROXY builds a rule string by passing it through the HTTP
				// helper, then the HTTPS helper, e.g. "http=proxyhost:8080;https=proxyhost:8443;".
				if (bs.getProxySetting() == bs.NOPROXY) {
					engine.proxy().config(DirectProxyConfig.newInstance());
				} else {
					String proxyConfiguration = "";
					String proxyServerException = "";
					proxyConfiguration = setHTTPProxyConfiguration(proxyConfiguration);
					proxyConfiguration = setHTTPSProxyConfiguration(proxyConfiguration);
					proxyServerException = setProxyServerException();
					engine.proxy().config(CustomProxyConfig.newInstance(proxyConfiguration, proxyServerException));
				}

				
				// With verification on, each certificate gets Chromium's own default verdict.
				if (bs.isVerifySSLCertificate()) {
					engine.network().set(VerifyCertificateCallback.class, params -> VerifyCertificateCallback.Response.defaultAction());
				}

				browser = engine.newBrowser();
				// Only audio and video capture requests are granted here; this callback takes no
				// action on other permission types.
				browser.engine().permissions().set(RequestPermissionCallback.class, (params, action) -> {
					PermissionType type = params.permissionType();
					
					if (type == PermissionType.AUDIO_CAPTURE || type == PermissionType.VIDEO_CAPTURE) { 
						action.grant();
					}
				});

				// Cookies and cache are cleared on the engine, then settings, local storage files
				// and the certificate-error callback are applied to the browser.
				clearCookieAndCache(engine);
				enableDisableBrowserOptions(browser);
				clearLocalStorage(browser);
				setSecurityCertificationErrors(browser);

				BrowserView view = BrowserView.newInstance(browser);
				ChromeBrowserConfigurationSettings.browserMap.put(browser, view);

			} catch(UserDataDirectoryAlreadyInUseException e) {
				Log.stackTraceLog(className, "main", "", "", "Exception occured", e);
				JOptionPane.showMessageDialog(Utils.getDialogFrame(), "Exception occcured Please try again or check logs at :" + Log.getLogFilePath()+"\nError:"+e.getClass().getName()+" "+e.getMessage(), Utils.getDialogFrame().getTitle(), JOptionPane.ERROR_MESSAGE);
				// Exiting the JVM means the following return is not reached in practice.
				System.exit(-1);
				return null;
			}
			
		} catch (Throwable t) {
			Log.errorLog(className, "getBrowserWithConfiguration", "", "", "Exception occured" + t.getMessage());
			JOptionPane.showMessageDialog(Utils.getDialogFrame(), "Unable to launch Browser", Utils.getDialogFrame().getTitle(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return browser;
	}

	/*
	 * Logs the configured User Agent when one is set.
	 */
	private void setUsetAgentInBrowserPreference() {
		ScriptBrowserSettings bs = Utils.getScriptBrowserSettings();
		if (!bs.getUserAgent().equals("") && !bs.getUserAgent().equals("NA")) {
			Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "Setting User Agent=" + bs.getUserAgent());
		}
	}

	/**
	 * In system-proxy mode the value comes from the config property and must contain a colon:
	 * "proxyhost:3128" appends "http=proxyhost:3128;", while a value without a colon returns the
	 * input unchanged. In the other mode the IP and port from the settings are appended without
	 * checks.
	 */
	private String setHTTPProxyConfiguration(String proxyConfiguration) {
		Utils.scriptLog.debugLog(className, "setHTTPProxyConfiguration", "", "", "Method called.");
		ScriptBrowserSettings bs = Utils.getScriptBrowserSettings();
		String naValue = "NA:";
		if (bs.getProxySetting() == bs.SYSTEMPROXY) {
			String propertyName = "ixrorio.script.proxyServer.http";
			String serverDetails = Utils.scriptConfig.getValue(propertyName);
			String[] tokens = serverDetails.split(":");
			if (tokens.length < 2) {
				return proxyConfiguration;
			}
			proxyConfiguration += "http=" + serverDetails + ";";
		} else {
			String[] serverDetails = {bs.getHttpServerIP(), bs.getHttpServerPort()};
			proxyConfiguration += "http=" + serverDetails[0] + ":" + serverDetails[1] + ";";
		}

		return proxyConfiguration;
	}

	/**
	 * Mirrors the HTTP helper with the https property and settings, appending an "https=" entry
	 * after whatever the string already holds.
	 */
	protected String setHTTPSProxyConfiguration(String proxyConfiguration) {

		Utils.scriptLog.debugLog(className, "setHTTPSProxyConfiguration", "", "", "Method called.");
		ScriptBrowserSettings bs = Utils.getScriptBrowserSettings();

		String naValue = "NA:";
		if (bs.getProxySetting() == bs.SYSTEMPROXY) {
			String propertyName = "ixrorio.script.proxyServer.https";
			String serverDetails = Utils.scriptConfig.getValue(propertyName);
			String[] tokens = serverDetails.split(":");
			if (tokens.length < 2) {
				return proxyConfiguration;
			}
			proxyConfiguration += "https=" + serverDetails + ";";
		} else {
			String[] serverDetails = {bs.getHttpsServerIP(), bs.getHttpsServerPort()};
			proxyConfiguration += "https=" + serverDetails[0] + ":" + serverDetails[1] + ";";
		}

		return proxyConfiguration;
	}

	/**
	 * Each option is set in both directions, so the browser matches the settings whatever its
	 * defaults. The plugin flag is inverted: isDisablePlugins true disables plugins.
	 */
	protected void enableDisableBrowserOptions(Browser browser) {
		Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "method called.");

		ScriptBrowserSettings bs = Utils.getScriptBrowserSettings();

		if (bs.isEnableJavaScript()) {

			Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "Enabling JavaScript feature.");

			browser.settings().enableJavaScript();
		} else {

			Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "Disabling JavaScript feature.");

			browser.settings().disableJavaScript();
		}

		if (bs.isImageDownload()) {

			Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "Enabling ImageDownload feature.");

			browser.settings().enableImages();
		} else {

			Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "Disabling ImageDownload feature.");

			browser.settings().disableImages();
		}

		if (bs.isDisablePlugins()) {

			Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "Disabling Plugins feature.");

			browser.settings().disablePlugins();
		} else {

			Utils.scriptLog.debugLog(className, "EnableDisableBrowserOtions", "", "", "Enabling Plugins feature.");

			browser.settings().enablePlugins();
		}
	}

	/**
	 * Both clears share one try, so an exception while deleting cookies also skips clearing the
	 * cache; failures are only logged.
	 */
	private void clearCookieAndCache(Engine engine) {
		try {
			if (Utils.getScriptBrowserSettings().isClearCookie()) engine.cookieStore().deleteAll();
			if (Utils.getScriptBrowserSettings().isClearCache()) engine.httpCache().clear();
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "clearCookieAndCache", "", "", "Cookie And Cache can not be cleared", e);
		}
	}
	private void clearLocalStorage(Browser browser) {
		Utils.scriptLog.debugLog(className, "clearLocalStorage", "", "", "Method called.");
		// The path is derived from the engine field's options, which come from dataDirPath set in
		// the constructor.
		String localStoragePath = engine.options().userDataDir().toString()+"/Default/Local Storage";
		try {
			if (Utils.getScriptBrowserSettings().isClearLocalStorage()) {
				File dir = new File(localStoragePath);
				if(dir.exists()) {
					// Recursively removes the whole folder, and only when it exists and the flag
					// is set.
					FileUtils.deleteDirectory(dir);
				}
			}
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog(className, "clearLocalStorage", "", "", "Local Storage can not be cleared", e);
		}
	}

	private void setSecurityCertificationErrors(Browser browser) {
		Utils.scriptLog.debugLog(className, "setSecurityCertificationErrors", "", "", "Method called.");
		// Registered only when HTTPS warnings are to be ignored: the callback prints the URL, the
		// error's name and number and the certificate to standard output, then allows the load.
		if (Utils.getScriptBrowserSettings().isIgnoreHTTPSWarnings())
			browser.set(CertificateErrorCallback.class, (params, tell) -> {
			System.out.println("Request URL: " + params.url() + "\n" +
			"Reason of the certificate error: " + params.error().getValueDescriptor() + "(" + params.error().getNumber() + ")" + "\n" +
			"Invalid SSL certificate.: " + params.certificate()+"\n");

			tell.allow();
		});	
	}

	/**
	 * Returns the bypass list from the config property in system-proxy mode, otherwise from the
	 * settings. The "NA" value only suppresses the debug log; it is still returned and passed on
	 * to CustomProxyConfig.
	 */
	private String setProxyServerException() {
		Utils.scriptLog.debugLog(className, "setProxyServerException", "", "", "Method called.");
		ScriptBrowserSettings bs = Utils.getScriptBrowserSettings();

		String naValue = "NA";
		String proxyServerException = naValue;
		if (bs.getProxySetting() == bs.SYSTEMPROXY) {
			String propertyName = "ixrorio.script.proxyServer.exception";
			proxyServerException = Utils.scriptConfig.getValue(propertyName);
		} else {
			proxyServerException = bs.getExceptions();
		}
		if (!proxyServerException.equals(naValue)) {
			Utils.scriptLog.debugLog(className, "setProxyServerException", "", "", "proxyServerException=" + proxyServerException);

		}
		return proxyServerException;
	}

	public static LinkedHashMap<Browser, BrowserView> getBrowserMap() {
		return ChromeBrowserConfigurationSettings.browserMap;
	}
}

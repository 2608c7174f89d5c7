/*
 * Hooks the embedded browser's network layer to rewrite outgoing request headers, copy uploaded
 * files into the script's directory, answer authentication challenges and allow every cookie read
 * and write. The constructor loads proxy credentials from the script config or browser settings,
 * and addAllSubscriptionsToEngine then registers the callbacks. Each request goes through
 * onBeforeSendHeaders, which applies the configured header rules to a copy of the request headers.
 * Rules are grouped by URL pattern, used to replace or append to matching headers, and any rule
 * whose header is still absent is added as a new header. Every header written this way is also
 * recorded in the shared Utils.rbuHeaderSet.
 */
package com.ixrorio.chromium.browser;

import com.cavisson.ixrorio.gui.java.client.common.HeaderData;
import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;
import com.ixrorio.browser.Utils;
import com.ixrorio.script.elements.IxrorioBrowser;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.File;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.MultipartFormData;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UploadData;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeSendUploadDataCallback;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;

import java.awt.GridLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.xerces.impl.xpath.regex.RegularExpression;

import pac1.Bean.ScriptUtilsBean;

public class ChromeWebClickHttpListener {

  /* This class having the following functionality
   * 1)Will create for every browser instance.
   * 2)Will store Browserinstance.
   * 3)Will Intercept the request.
   * 4)Will Read the cookies and headers that to be modified
   * */
  private static String className = "ChromeWebClickHttpListener";
  private Browser browser;
  private String proxyServerAuthenticationUser;
  private String proxyServerAuthenticationPassword;
  private ChromeMainFrame chromeMainFrame;
  /**
   * Turns a rule's URL pattern into a regex through ScriptUtilsBean.getRegexStr and tests the
   * request URL against it; both header paths use it, so a rule only affects requests whose URL
   * its pattern matches.
   */
  private BiPredicate<String, String> patternCheck = (urlPattern, url) -> {
    RegularExpression regularExpression = new RegularExpression(ScriptUtilsBean.getRegexStr(urlPattern));
    return regularExpression.matches(url);
  };

  public ChromeWebClickHttpListener(ChromeMainFrame chromeMainFrame) {
    Utils.scriptLog.debugLog(className, "", "", "", "constructor called.");
    this.chromeMainFrame = chromeMainFrame;
    this.browser = chromeMainFrame.getBrowserInstance();
    setProxyAuthenticationUserAndPasswordForHTTP();
    // The HTTPS setup runs after the HTTP setup and writes the same two fields, so HTTPS values
    // win whenever both are set; with the system proxy and no HTTPS value the HTTP ones stay.
    setProxyAuthenticationUserAndPasswordForHTTPS();
  }

  /**
   * The authentication callback is registered only when the settings report isEnableAuth as false;
   * the header, upload and cookie callbacks are registered in every case, and both cookie
   * callbacks answer "can" for every cookie.
   */
  public void addAllSubscriptionsToEngine() {
    ScriptBrowserSettings scriptBrowserSettings = Utils.getScriptBrowserSettings();
    Network network = chromeMainFrame.getEngine().network();
    Browser browser = chromeMainFrame.getBrowserInstance();
    network.set(BeforeStartTransactionCallback.class,
        this::onBeforeSendHeaders);

    network.set(BeforeSendUploadDataCallback.class,
        this::formatUploadData);
    if (!scriptBrowserSettings
        .isEnableAuth()) {
      network.set(AuthenticateCallback.class, this::onAuthRequired);
    }
    network.set(CanGetCookiesCallback.class,
        params -> CanGetCookiesCallback.Response.can());
    network.set(CanSetCookieCallback.class,
        params -> CanSetCookieCallback.Response.can());
  }

  //  to set chrome BrowserInstance.
  public void setBrowserInstance(Browser browser) {
    this.browser = browser;
  }

  // to get chrome BrowserInstance.
  public Browser getBrowserInstance() {
    return browser;
  }

  public String getProxyServerAuthenticationUser() {
    return proxyServerAuthenticationUser;
  }

  public void setProxyServerAuthenticationUser(String proxyServerAuthenticationUser) {
    this.proxyServerAuthenticationUser = proxyServerAuthenticationUser;
  }

  public String getProxyServerAuthenticationPassword() {
    return proxyServerAuthenticationPassword;
  }

  public void setProxyServerAuthenticationPassword(String proxyServerAuthenticationPassword) {
    this.proxyServerAuthenticationPassword = proxyServerAuthenticationPassword;
  }

  /**
   * Works on a copy of the request headers and returns it as an override; any exception is logged
   * and the request proceeds with its original headers. A configured User-Agent is added as an
   * extra entry, so a request that already carries one ends up with two.
   */
  public BeforeStartTransactionCallback.Response onBeforeSendHeaders
      (BeforeStartTransactionCallback.Params params) {
    try {
      ScriptBrowserSettings scriptBrowserSettings = Utils.getScriptBrowserSettings();
      List<HttpHeader> headerList = params.httpHeaders();
      ArrayList<HttpHeader> headerCopy = new ArrayList<>(headerList);
      if (scriptBrowserSettings.getModifiedHeaderMap().size() > 0) {
        modifyHeaderMap(scriptBrowserSettings.getModifiedHeaderMap(), params, headerCopy);
      }
      if (!scriptBrowserSettings.getUserAgent().equals("")) {
        headerCopy.add(HttpHeader.of("User-Agent", scriptBrowserSettings.getUserAgent()));
      }
      return BeforeStartTransactionCallback.Response.override(headerCopy);
    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "onBeforeSendHeaders", "", "", "Exception: ", e);
    }
    return BeforeStartTransactionCallback.Response.proceed();
  }

  /**
   * Flattens all rule lists and drops every rule whose key equals, ignoring case, the name of a
   * header already in headerList, including headers just rewritten by modifyHeaderMap. The
   * remaining rules whose pattern matches the URL are added as new headers. Example: rules X-A and
   * X-B, with a request carrying x-a, add only X-B.
   */
  private void addHeader(Collection<LinkedList<HeaderData>> headerDataLists,
                         BeforeStartTransactionCallback.Params params,
                         ArrayList<HttpHeader> headerList) {
    List<HeaderData> headerDataList = headerDataLists
        .stream()
        .flatMap(list -> list.stream())
        .collect(Collectors.toList());
    if (headerDataList == null) {
      return;
    }
    for (HttpHeader header : headerList) {
      ArrayList<Integer> list = new ArrayList<>();
      // collected from the end so that removing by index does not shift the remaining ones
      for (int i = headerDataList.size() - 1; i >= 0; i--) {
        if (header != null && header.name().equalsIgnoreCase(headerDataList.get(i).getHeaderKey())) {
          list.add(i);
        }
      }
      // The cast makes this call remove(int index) rather than remove(Object), which would look
      // for an Integer element and leave the rule in place.
      list.stream().forEach(i -> headerDataList.remove((int) i));
    }


    headerDataList
        .stream()
        .filter(headerData ->
            patternCheck.test(headerData.getUrlPattern(), params.urlRequest().url()))
        .map(headerData -> HttpHeader.of(headerData.getHeaderKey(), headerData.getHeaderValue()))
        .forEach(header -> {
          headerList.add(header);
          // Uses the same "\"HEADER=name:value" form as modifyHeaderMap, so both paths record
          // entries that look alike.
          updateHeaderList("\"HEADER=" + header.name() + ":" + header.value());
        });
  }

  /**
   * Groups the rules by URL pattern, then for each existing header applies every rule from a
   * matching pattern whose key equals the header name, ignoring case. REPLACE mode writes the
   * rule's key and value; any other mode appends ", value" to the original value. Because `header`
   * is read before the rules run, two append rules b and c on "Accept: a" give "a, b" and then "a,
   * c", so the last one wins.
   */
  private void modifyHeaderMap(Map headerDataMap,
                               BeforeStartTransactionCallback.Params params,
                               ArrayList<HttpHeader> headerList) {
    Map<String, LinkedList<HeaderData>> headerDataMapOfUrlPattern = new HashMap<>();
    for (Object header : headerDataMap.keySet()) {
      HeaderData hd = (HeaderData) headerDataMap.get(header);
      if (headerDataMapOfUrlPattern.get(hd.getUrlPattern()) == null) {
        LinkedList<HeaderData> newList = new LinkedList<>();
        newList.add(hd);
        headerDataMapOfUrlPattern.put(hd.getUrlPattern(), newList);
      } else {
        headerDataMapOfUrlPattern.get(hd.getUrlPattern()).add(hd);
      }
    }

    for (int i = 0; i < headerList.size(); i++) {
      // Copied into a separate local because the lambdas below can only capture effectively final
      // variables.
      int headerIndex = i;
      HttpHeader header = headerList.get(headerIndex);
      headerDataMapOfUrlPattern
          .keySet()
          .stream()
          .filter(urlPattern -> patternCheck.test(urlPattern, params.urlRequest().url()))
          .map(url -> headerDataMapOfUrlPattern.get(url))
          .forEach(headerDatas -> {
            StringBuffer headerData = new StringBuffer();

            headerDatas
                .stream()
                .filter(hd -> hd.getHeaderKey().equalsIgnoreCase(header.name()))
                .forEach(hd -> {
                  if (hd.getMode() == HeaderData.REPLACE) {
                    headerData.append("\"HEADER=" + hd.getHeaderKey() + ":" + hd.getHeaderValue() + "\n");
                    headerList.set(headerIndex, HttpHeader.of(hd.getHeaderKey(), hd.getHeaderValue()));
                    updateHeaderList("\"HEADER=" + hd.getHeaderKey() + ":" + hd.getHeaderValue());
                  } else {
                    headerList.set(headerIndex, HttpHeader.of(hd.getHeaderKey(),
                        header.value().toString() + ", " + hd.getHeaderValue()));
                    updateHeaderList("\"HEADER=" + hd.getHeaderKey() + ":"
                        + header.value().toString() + ", " + hd.getHeaderValue());
                  }
                });
          });
    }
    // Runs last so that rules already applied to existing headers are skipped and only headers the
    // request lacks get added.
    addHeader(headerDataMapOfUrlPattern.values(), params, headerList);
  }

  /**
   * Writes to the static Utils.rbuHeaderSet, so entries from every request and every listener
   * instance end up in one shared collection.
   */
  public void updateHeaderList(String header) {
    Utils.rbuHeaderSet.add(header);
  }

  /**
   * Each header map value is a String array: element 1 equal to "true" builds an override that
   * appends element 2 to the request's value, and any other value builds one that uses element 2
   * alone.
   */
  private void modifyHeaders(HttpHeader requestHeader) {
    ScriptBrowserSettings scriptBrowserSettings = Utils.getScriptBrowserSettings();
    Object[] hmKey = scriptBrowserSettings.getHeaderMap().keySet().toArray();
    String[] headerParam = new String[3];
    String headerName = "";
    for (int keyIdx = 0; keyIdx < scriptBrowserSettings.getHeaderMap().size(); keyIdx++) {
      headerName = (String) hmKey[keyIdx];
      headerParam =
          scriptBrowserSettings.getHeaderMap().get(headerName);

      try {
        if (requestHeader.name().toString().toLowerCase().equals
            (headerName.toLowerCase())) {
          if (headerParam[1].equals("true")) {
            BeforeStartTransactionCallback.Response.override(Arrays.asList(HttpHeader.of(headerName,
                requestHeader.value().toString() + ", " + headerParam[2])));
          } else {
            BeforeStartTransactionCallback.Response.override(Arrays.asList(HttpHeader.of(headerName,
                headerParam[2])));
          }
        }
      } catch (Exception ex) {
        Utils.scriptLog.stackTraceLog(className, "setRequestHeader", "", "", "Exception-", ex);
      }
    }
  }

  /**
   * Only POST, PUT and PATCH requests with a multipart body are inspected. Every file part is
   * copied into the script's directory, and the upload itself is always allowed to proceed
   * unchanged.
   */
  public BeforeSendUploadDataCallback.Response formatUploadData
      (BeforeSendUploadDataCallback.Params params) {
    try {
      if ("POST".equals(params.urlRequest().method())
          || "PUT".equals(params.urlRequest().method())
          || "PATCH".equals(params.urlRequest().method())) {
        StringBuffer encodedData = new StringBuffer();
        UploadData uploadData = params.uploadData();
        if (uploadData == null) {
          return BeforeSendUploadDataCallback.Response.proceed();
        }
        if (uploadData instanceof MultipartFormData) {
          MultipartFormData encodedFormData = (MultipartFormData) uploadData;
          List<MultipartFormData.Pair> formData = encodedFormData.data();
          formData.forEach(data -> {
            Optional<File> fileValue = data.fileValue();
            if (fileValue.isPresent()) {
              File file = fileValue.get();
              // If the path Optional is empty, get() throws. The outer catch then logs the
              // exception, and any parts after that one are not copied.
              String filePath = file.pathValue().get();
              if (null != filePath) {
                java.io.File fileSrc = new java.io.File(filePath);
                String scriptPath = Utils.getScriptNameWithPath();
                try {
                  // A failed copy is logged and the loop moves on to the next part. A file with
                  // the same name already in the script directory is overwritten.
                  FileUtils.copyFileToDirectory(fileSrc, new java.io.File(scriptPath));
                } catch (IOException e) {
                  Utils.scriptLog.stackTraceLog(className, "onBeforeSendUploadData", "", "",
                      "Exception-", e);
                }
              }
            }
          });
        }
      }
    } catch (Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "onBeforeSendUploadData", "", "",
          "Exception-", ex);
    }
    return BeforeSendUploadDataCallback.Response.proceed();
  }

  /**
   * Proxy challenges use the stored credentials; a null or "NA" user cancels the request.
   * Server challenges prompt the user instead.
   */
  public void onAuthRequired(AuthenticateCallback.Params params, AuthenticateCallback.Action action
  ) {
    try {
      if (params.isProxy()) {
        if (getProxyServerAuthenticationUser() == null
            || getProxyServerAuthenticationUser().equals("NA")) {
          action.cancel();
          return;
        }
        action.authenticate(getProxyServerAuthenticationUser(),
            getProxyServerAuthenticationPassword());
      } else {
        showPopUpForAuthentication(action);
      }
    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "onAuthRequired", "", "", "Exception: ", e);
    }
  }

  /**
   * The dialog runs later on the Swing event thread, so this method returns before the user
   * answers, and the action is completed from the dialog result. OK authenticates with the typed
   * values and also stores them as "AuthCredential=user:pass". Cancel cancels the request.
   */
  private void showPopUpForAuthentication(AuthenticateCallback.Action action) {
    SwingUtilities.invokeLater(() -> {
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(2, 2));
      JLabel userNameLabel = new JLabel("Username:");
      JLabel passwordLabel = new JLabel("Password:");
      JTextField userName = new JTextField();
      JPasswordField password = new JPasswordField();
      panel.add(userNameLabel);
      panel.add(userName);
      panel.add(passwordLabel);
      panel.add(password);
      int option = JOptionPane.showConfirmDialog(Utils.getDialogFrame(), panel,
          "Enter your password:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      if (option == JOptionPane.OK_OPTION) {
        action.authenticate(userName.getText(), new String(password.getPassword()));
        try {
          Utils.authCredential = "AuthCredential=" + userName.getText() + ":"
              + new String(password.getPassword());
          // If Utils.clicks is empty, get(0) throws and the exception is logged; authenticate has
          // already been called by then, so the login still goes ahead.
          if (Utils.clicks.get(0) instanceof IxrorioBrowser) {
            ((IxrorioBrowser) Utils.clicks.get(0))
                .setNtlmAuthCredential(Utils.authCredential);
          }
        } catch (Exception e) {
          Utils.scriptLog.stackTraceLog(className, "showPopUpForAuthentication", "", "",
              "Exception: ", e);
        }
      } else {
        action.cancel();
      }
    });
  }

  /**
   * With the system proxy and a config value other than "NA", the value is split on "/": "u/p"
   * gives user "u" and password "p". A value without "/" is the user, with an empty password.
   */
  private void setProxyAuthenticationUserAndPasswordForHTTP() {
    // Example: "u/p/q" splits into three parts, giving user "u" and password "p", and "q" is
    // ignored. Without the system proxy, or when the value is "NA", the HTTP server user name and
    // password from the browser settings are used.
    if (Utils.getScriptBrowserSettings().getProxySetting() ==
        Utils.getScriptBrowserSettings().SYSTEMPROXY
        && !Utils.scriptConfig.getValue("ixrorio.script.proxyServer.http.authentication")
        .equals("NA")) {
      String[] credentials = Utils.scriptConfig.getValue
              ("ixrorio.script.proxyServer.http.authentication")
          .split("/");
      setProxyServerAuthenticationUser(credentials[0]);
      setProxyServerAuthenticationPassword(credentials.length > 1 ? credentials[1] : "");
    } else {
      setProxyServerAuthenticationUser(Utils.getScriptBrowserSettings()
          .getHttpServerUserName());
      setProxyServerAuthenticationPassword(Utils.getScriptBrowserSettings()
          .getHttpServerPassword());
    }
  }

  /**
   * Parses the HTTPS config key the same way as the HTTP step. With the system proxy and an HTTPS
   * value of "NA", nothing is written. Without the system proxy, the settings' HTTP server
   * credentials are written again, which gives the same values the HTTP step set.
   */
  private void setProxyAuthenticationUserAndPasswordForHTTPS() {
    if (Utils.getScriptBrowserSettings().getProxySetting() ==
        Utils.getScriptBrowserSettings().SYSTEMPROXY
        && !Utils.scriptConfig.getValue("ixrorio.script.proxyServer.https.authentication")
        .equals("NA")) {
      String[] credentials = Utils.scriptConfig.getValue
              ("ixrorio.script.proxyServer.https.authentication")
          .split("/");
      setProxyServerAuthenticationUser(credentials[0]);
      setProxyServerAuthenticationPassword(credentials.length > 1 ? credentials[1] : "");
    } else if (Utils.getScriptBrowserSettings().getProxySetting() !=
        Utils.getScriptBrowserSettings().SYSTEMPROXY) {
      setProxyServerAuthenticationUser(Utils.getScriptBrowserSettings()
          .getHttpServerUserName());
      setProxyServerAuthenticationPassword(Utils.getScriptBrowserSettings()
          .getHttpServerPassword());
    }
  }
}

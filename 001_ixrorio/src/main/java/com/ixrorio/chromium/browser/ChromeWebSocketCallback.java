/*
 * Receives WebSocket events from page JavaScript through @JsAccessible methods and records each
 * one as a tracker entry made by Utils.createUrlTrackerForWebSocket. onOpen takes a new id from
 * the shared counter Utils.webSocketPageId and maps the socket URL to it in
 * Utils.webSocketUrlIdMap. The send, message and close handlers look that id up by URL, so a
 * socket's open event has to be seen before its others. When two sockets share a URL, the later
 * open replaces the mapping and later events get its id.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.URLTracker;
import com.ixrorio.browser.UrlTrackerConstants;
import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsArrayBuffer;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class ChromeWebSocketCallback {

  private final String className = "ChromeWebSocketCallback";
  /**
   * Read only by onClose, and only when the event has an empty reason; a code missing from this
   * table gets "STATUS CODE NOT PRESENT".
   */
  private final Map<Integer, String> closeReasonByCode = new HashMap<Integer, String>() {
    {
      put(1000, "NORMAL CLOSURE");
      put(1001, "GOING AWAY");
      put(1002, "PROTOCOL ERROR");
      put(1003, "UNACCEPTABLE DATA TYPE");
      put(1004, "RESERVED");
      put(1006, "CLOSED ABNORMALLY");
      put(1007, "DATA NOT CONSISTENT WITH THE TYPE OF MESSAGE");
      put(1008, "VIOLATES THE POLICY");
      put(1009, "MESSAGE TOO BIG TO PROCESS");
      put(1010, "SERVER NOT NEGOTIATE ONE OR MORE EXTENSION");
      put(1011, "ENCOUNTERED AN UNEXPECTED CONDITION");
      put(1015, "FAILED TO PERFORM A TLS HANDSHAKE");
    }
  };


  @JsAccessible
  public void onOpen(JsObject event) {
    try {
      // The URL is read from the socket object held in the event's target property.
      String url = ((JsObject) event.property("target").get()).property("url").get().toString();
      URLTracker urlTracker = Utils.createUrlTrackerForWebSocket();
      // When no tracker is returned, neither the counter nor the URL map changes.
      if (urlTracker != null) {
        urlTracker.setUrl(url);
        urlTracker.setWebsocketApiType(UrlTrackerConstants.onOpenType);
        urlTracker.setWebSocketTimeStamp(System.currentTimeMillis());
        // Incremented before use, so ids come out in increasing order across all sockets of the
        // session.
        Utils.webSocketPageId++;
        urlTracker.setWebSocketId(Utils.webSocketPageId);
        Utils.webSocketUrlIdMap.put(url, Utils.webSocketPageId);
      }
    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "onOpen", "", "", "Exception = ", e);
    }
  }

  /**
   * Here the event argument is the socket itself, so its url property is read directly.
   * ArrayBuffer and Byte[] payloads are stored as binary (type 1), String and Double as text (type
   * 0). Any other payload type is recorded with no message data.
   */
  @JsAccessible
  public void onSend(JsObject event, Object data) {
    try {
      String url = event.property("url").get().toString();
      URLTracker urlTracker = Utils.createUrlTrackerForWebSocket();
      urlTracker.setWebsocketApiType(UrlTrackerConstants.onSendType);
      urlTracker.setWebSocketTimeStamp(System.currentTimeMillis());
      urlTracker.setUrl(url);
      urlTracker.setWebSocketId(Utils.webSocketUrlIdMap.get(url));
      if (data instanceof JsArrayBuffer) {
        JsArrayBuffer buffer = (JsArrayBuffer) data;
        urlTracker.setMsgDataType(1);
        setBinaryDataInTracker(urlTracker, buffer.bytes());
      } else if (data instanceof String) {
        urlTracker.setMsgDataType(0);
        urlTracker.setWebSocketMsgData(data.toString().getBytes());

      } else if (data instanceof Byte[]) {
        // Unboxes the Byte[] element by element into a primitive array so it can share the binary
        // path with ArrayBuffer data.
        byte[] bytes = new byte[((Byte[]) data).length];
        for (int i = 0; i < bytes.length; i++)
          bytes[i] = ((Byte[]) data)[i];
        urlTracker.setMsgDataType(1);
        setBinaryDataInTracker(urlTracker, bytes);
      } else if (data instanceof Double) {
        urlTracker.setMsgDataType(0);
        urlTracker.setWebSocketMsgData(Double.toString((Double) data).getBytes());
      }

    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "onSend", "", "", "Exception = ", e);
    }

  }

  /**
   * Payloads no larger than the body limit are stored as lowercase hex text, two characters per
   * byte, so {0x0A, 0xFF} becomes "0aff". Larger payloads are stored as raw bytes.
   */
  private void setBinaryDataInTracker(URLTracker urlTracker, byte[] bytes) {
    if (isLargeData(bytes.length)) {
      urlTracker.setWebSocketMsgData(bytes);
    } else {
      Utils.scriptLog.debugLog(className, "setBinaryDataInTracker", "", "",
          "set data for send websocket (HEX)");
      urlTracker.setWebSocketMsgData(Hex.encodeHexString(bytes).getBytes());
    }
    Utils.scriptLog.debugLog(className, "setBinaryDataInTracker", "", "",
        "set data for send websocket : " + urlTracker.getWebSocketMsgData());
  }

  /**
   * The socket URL comes from the event's currentTarget; without that property the entry keeps its
   * type and timestamp but gets no URL or id.
   */
  @JsAccessible
  public void onMessage(JsObject event, Object data) {

    try {
      URLTracker urlTracker = Utils.createUrlTrackerForWebSocket();
      urlTracker.setWebsocketApiType(UrlTrackerConstants.onReceiveType);
      urlTracker.setWebSocketTimeStamp(System.currentTimeMillis());
      String errMsg = "";
      JsObject currentTarget = null;
      if (event.hasProperty("currentTarget")) {
        currentTarget = (JsObject) event.property("currentTarget").get();
      }
      if (currentTarget != null) {
        String url = currentTarget.property("url").get().toString();
        urlTracker.setWebSocketId(Utils.webSocketUrlIdMap.get(url));
        urlTracker.setUrl(url);
      }
    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "OnMessage", "", "", "Exception = ", e);
    }
  }

  @JsAccessible
  public void onClose(JsObject event) {
    try {
      URLTracker urlTracker = Utils.createUrlTrackerForWebSocket();
      urlTracker.setWebsocketApiType(UrlTrackerConstants.onCloseType);
      urlTracker.setWebSocketTimeStamp(System.currentTimeMillis());
      String errMsg = "";
      JsObject currentTarget = null;
      if (event.hasProperty("currentTarget")) {
        currentTarget = (JsObject) event.property("currentTarget").get();
      }
      if (currentTarget != null) {
        String url = currentTarget.property("url").get().toString();

        urlTracker.setWebSocketId(Utils.webSocketUrlIdMap.get(url));
        urlTracker.setUrl(url);
      }
      // Stays 1000 when the code is missing or cannot be parsed. It is parsed as a double because
      // JavaScript numbers may arrive as text such as "1006.0", which becomes 1006.
      int code = 1000;
      try {
        code = (int) Double.parseDouble(event.property("code").get().toString());
      } catch (Exception e) {
        Utils.scriptLog.stackTraceLog(className, "onClose", "", "", "Exception = ", e);
      }
      urlTracker.setWebSocketCloseCode(code);
      String reason = event.property("reason").get().toString();
      // Example: code 1006 with an empty reason is recorded as "CLOSED ABNORMALLY".
      if (reason == null || reason.equals("")) {
        reason = closeReasonByCode.getOrDefault(code, "STATUS CODE NOT PRESENT");
      }
      urlTracker.setWebSocketCloseReason(reason);

    } catch (Exception e) {
      Utils.scriptLog.stackTraceLog(className, "onClose", "", "", "Exception === ", e);
    }
  }

  /**
   * Error events are only written to the debug log; no tracker entry is created for them.
   */
  @JsAccessible
  public void onError(JsObject event) {
    try {
      Utils.scriptLog.debugLog(className, "onError", "", "", "Error event = " + event.toString());
    } catch (Exception ex) {
      Utils.scriptLog.stackTraceLog(className, "onError", "", "", "Exception = ", ex);
    }
  }

  /**
   * The comparison is strict, so a payload exactly at the limit does not count as large and is
   * hex-encoded.
   */
  private boolean isLargeData(int bodyLength) {
    Utils.scriptLog.debugLog(className, "isLargeData", "", "",
        "Max body config in recorder : " + Utils.getBodyInCavinclude() + "and " +
            "given body size is : " + bodyLength);
    return bodyLength > Utils.getBodyInCavinclude();
  }


}

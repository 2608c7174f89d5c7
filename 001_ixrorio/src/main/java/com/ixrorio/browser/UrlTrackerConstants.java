/*
 * Numbers the WebSocket API event types open, send, receive, connect, close.
 */
package com.ixrorio.browser;

public interface UrlTrackerConstants
{
    int onOpenType = 0;
    int onSendType = 1;
    int onReceiveType = 2;
    int onConnectType = 3;
    int onCloseType = 4;
}

/*
 * Abstracts a web socket client that connects with a timeout, sends text and disconnects. Its
 * events arrive through the callback set with setCallback.
 */
package com.pridalio.android.gamebase.base.job;

/**
 * A web socket connection that reports its events to a {@link Callback}.
 */
public interface WebSocket {
    String getUrl();

    String getName();

    void setCallback(Callback callback);

    void send(String text);

    void disconnect();

    boolean isConnected();

    void connect(String url, long connectTimeout);

    /**
     * Each callback method receives the socket itself, so one callback instance can serve several
     * sockets.
     */
    interface Callback {
        void onOpen(WebSocket socket);

        /**
         * code and reason are the close status and text of the web socket close handshake.
         */
        void onClosed(WebSocket socket, int code, String reason);

        void onFailure(WebSocket socket, Exception e);

        void onMessage(WebSocket socket, String text);
    }
}

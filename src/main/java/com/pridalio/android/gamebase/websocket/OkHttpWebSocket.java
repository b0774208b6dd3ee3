package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.job.WebSocket.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Okhttp3 library를 활용하여 WebSocket 처리를 구현한 class.
 */
class OkHttpWebSocket implements com.pridalio.android.gamebase.base.job.WebSocket {

    /**
     * Set through setCallback(); every listener event is dropped while this is null.
     */
    private Callback callback;

    private String url;
    private volatile boolean connected;

    /**
     * OkHttp treats 0 as no timeout, so an idle open socket is never timed out on read or write.
     */
    private long readTimeout = 0;
    private long writeTimeout = 0;

    private WebSocket socket;

    @Override
    public String getName() {
        return "OkHttpWebSocket";
    }

    @Override
    public String getUrl() {
        // The url of the most recent connect() call; null before the first one.
        return url;
    }

    @Override
    public void connect(final String url, final long connectTimeout) {
        Logger.d("OkHttpWebSocket", "connect()");

        this.url = url;

        OkHttpClient client = new OkHttpClient.Builder().
                connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).
                readTimeout(readTimeout, TimeUnit.MILLISECONDS).
                writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).
                build();
        Request request = new Request.Builder().url(url).build();
        SocketListener listener = new SocketListener();
        // Cleared before the connect starts, so a fast onOpen is not overwritten.
        connected = false;
        // The connect is asynchronous: the result arrives later through SocketListener.onOpen or
        // onFailure.
        socket = client.newWebSocket(request, listener);

        // Shutting down the dispatcher's executor stops it taking new calls, while the already
        // enqueued connect still runs, letting the threads exit afterwards.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void send(String text) {
        Logger.d("OkHttpWebSocket", "send()");
        // Sends the text as a WebSocket message; connect() must have run first, since socket is
        // null until then.
        socket.send(text);
    }

    @Override
    public void disconnect() {
        Logger.d("OkHttpWebSocket", "disconnect()");

        if (socket != null) {
            try {
                // 1000 is the normal-closure code; any exception from close is ignored, so disconnect()
                // never throws.
                socket.close(1000, "Goodbye!");
            } catch (Exception e) {
                // Do nothing!
            }
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.d("OkHttpWebSocket", "onOpen(): " + webSocket);
            connected = true;

            if (callback != null) {
                callback.onOpen(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Do nothing!
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d("OkHttpWebSocket", "onMessage()");
            if (callback != null) {
                callback.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosing");
            // Replies to the server's close so that onClosed follows.
            disconnect();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Logger.d("OkHttpWebSocket", "onClosed()");
            connected = false;

            // A close is reported through onClosed, carrying the close code and reason.
            if (callback != null) {
                callback.onClosed(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.d("OkHttpWebSocket", "onFailure(" + t.getMessage() + "), response: " + response);
            t.printStackTrace();
            connected = false;

            if (callback != null) {
                // A Throwable that is not an Exception is wrapped, keeping only its message.
                Exception exception = t instanceof Exception ? (Exception)t : new Exception(t.getMessage());
                callback.onFailure(OkHttpWebSocket.this, exception);
            }
        }
    }
}

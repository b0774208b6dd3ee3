package com.pridalio.android.gamebase.base.web;

import android.os.Parcel;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.url.UrlParser;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Protocols by scheme and host. An empty host takes every URL of its scheme that has no protocol
 * for its own host. In a parcel each protocol travels as its class name and is made again with
 * its no-arg constructor.
 */
public class WebProtocolHandler implements WebProtocols {
    private final Map<String, WebProtocol> protocols = new LinkedHashMap<>();

    public WebProtocolHandler() {
    }

    private static String key(String scheme, String host) {
        return (scheme + "://" + (host == null ? "" : host)).toLowerCase(Locale.ROOT);
    }

    public void setProtocol(String scheme, String host, WebProtocol protocol) {
        // A second protocol for the same key, case aside, replaces the first.
        protocols.put(key(scheme, host), protocol);
    }

    @Override
    public boolean process(WebProtocol.Host host, WebView view, String url) {
        UrlParser parser = new UrlParser(url);
        // A URL in which the parser finds no scheme is left to the page.
        if (parser.getScheme() == null) {
            return false;
        }

        WebProtocol protocol = protocols.get(key(parser.getScheme(), parser.getHost()));
        if (protocol == null) {
            protocol = protocols.get(key(parser.getScheme(), ""));
        }

        if (protocol == null) {
            return false;
        }

        Logger.d("WebProtocolHandler", "process : " + url);
        return protocol.process(host, view, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(protocols.size());
        for (Map.Entry<String, WebProtocol> entry : protocols.entrySet()) {
            dest.writeString(entry.getKey());
            // Only the class name is written, so any state a protocol instance holds, and any
            // constructor arguments, do not survive the parcel.
            dest.writeString(entry.getValue().getClass().getName());
        }
    }

    public static final Creator<WebProtocolHandler> CREATOR = new Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel source) {
            WebProtocolHandler handler = new WebProtocolHandler();
            int size = source.readInt();
            for (int i = 0; i < size; i++) {
                String key = source.readString();
                String className = source.readString();
                try {
                    // A class that fails to load, or to construct without arguments, is skipped
                    // with a warning, so the rebuilt handler can hold fewer protocols.
                    handler.protocols.put(key, (WebProtocol) Class.forName(className).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    Logger.w("WebProtocolHandler", "Can not make protocol " + className + " : " + e.getMessage());
                }
            }
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };
}

/*
 * Snapshot of one server push, built through Builder. The four identifiers are fixed when the
 * builder is made, while the flags, payload and convId can be set in any order. build copies them
 * into final fields. The constructor turns the payload into JSON text for data and picks out its
 * popup entry.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.Map;

/**
 * A push from the server. type is its name; data is its payload as JSON text; popupMap is the
 * payload's "popup" object, if any.
 */
public class ServerPushData {
    public final String type;
    public final String data;
    public final Map<String, Object> popupMap;
    public final String seq;
    public final String eventName;
    public final String event;
    public final boolean broadcast;
    public final boolean lastMessage;
    public final boolean consumed;
    public final boolean firstMessage;
    public final String convId;

    @SuppressWarnings("unchecked")
    private ServerPushData(Builder builder) {
        type = builder.name;
        // data is computed once from the payload's state at build time; later changes to that map
        // do not change it.
        data = JsonUtil.toJSONString(builder.payload);
        Object popup = builder.payload == null ? null : builder.payload.get("popup");
        // popupMap is set only when the payload holds a Map under "popup"; a null payload, no such
        // key, or any other type gives null. The cast is unchecked, so the key and value types are
        // not verified.
        popupMap = popup instanceof Map ? (Map<String, Object>) popup : null;
        seq = builder.seq;
        eventName = builder.eventName;
        event = builder.event;
        broadcast = builder.broadcast;
        lastMessage = builder.lastMessage;
        consumed = builder.consumed;
        firstMessage = builder.firstMessage;
        convId = builder.convId;
    }

    public static class Builder {
        private final String name;
        private final String seq;
        private final String eventName;
        private final String event;
        private boolean broadcast;
        private boolean lastMessage;
        private boolean consumed;
        private boolean firstMessage;
        private Map<String, Object> payload;
        private String convId;

        public Builder(String name, String seq, String eventName, String event) {
            this.name = name;
            this.seq = seq;
            this.eventName = eventName;
            this.event = event;
        }

        /**
         * A copy of the builder under another name.
         */
        public static Builder from(Builder builder, String name) {
            // The payload map is passed by reference, so the copy and the original share it.
            return new Builder(name, builder.seq, builder.eventName, builder.event)
                    .setBroadcast(builder.broadcast)
                    .setLastMessage(builder.lastMessage)
                    .setConsumed(builder.consumed)
                    .setFirstMessage(builder.firstMessage)
                    .setPayload(builder.payload)
                    .setConvId(builder.convId);
        }

        public Builder setBroadcast(boolean broadcast) {
            this.broadcast = broadcast;
            return this;
        }

        public Builder setLastMessage(boolean lastMessage) {
            this.lastMessage = lastMessage;
            return this;
        }

        public Builder setConsumed(boolean consumed) {
            this.consumed = consumed;
            return this;
        }

        public Builder setFirstMessage(boolean firstMessage) {
            this.firstMessage = firstMessage;
            return this;
        }

        public Builder setPayload(Map<String, Object> payload) {
            // The map is stored as given, not copied.
            this.payload = payload;
            return this;
        }

        public Builder setConvId(String convId) {
            this.convId = convId;
            return this;
        }

        /**
         * Each call builds a new object from the builder's current state, so one builder can build
         * several.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}

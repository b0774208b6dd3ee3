/*
 * Converts in both directions. wrap walks maps, collections and ValueObjects down into JSONObject
 * and JSONArray trees for toJSONObject and toJSONString. unwrap walks parsed JSON back up into
 * HashMaps and ArrayLists for toMap. fromJson hands typed parsing to one shared Gson instance.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between org.json values, Java maps and JSON text.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * @return the map as a JSONObject, or null for a null map
     */
    public static JSONObject toJSONObject(Map<?, ?> map) {
        // The cast holds because a Map always takes wrap's first branch.
        return map == null ? null : (JSONObject) wrap(map);
    }

    /**
     * @return the value as JSON text, or null for null
     */
    public static String toJSONString(Object value) {
        // A plain string or number comes back as its own text, so "abc" gives abc without quotes,
        // while maps and lists give JSON text.
        return value == null ? null : wrap(value).toString();
    }

    /**
     * @return the object's members with nested objects and arrays as maps and lists
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(jsonObject.get(key)));
        }
        return map;
    }

    /**
     * @return the JSON text's members as a map; empty for null or empty text
     */
    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        if (jsonString == null || jsonString.isEmpty()) {
            return new HashMap<>();
        }
        // Text that is not a JSON object, such as an array, makes the JSONObject constructor throw
        // JSONException.
        return toMap(new JSONObject(jsonString));
    }

    private static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so the key stays in the map with a null value.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object wrap(Object value) {
        if (value instanceof Map) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // A null key becomes the key "null", because the name goes through
                    // String.valueOf.
                    jsonObject.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (JSONException ignored) {
                    // only a non-finite number is refused; it is left out
                }
            }
            return jsonObject;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        if (value instanceof ValueObject) {
            try {
                return new JSONObject(((ValueObject) value).toJsonString());
            } catch (JSONException e) {
                // A ValueObject whose text does not parse as a JSON object is written as JSON
                // null.
                return JSONObject.NULL;
            }
        }
        // Null becomes JSONObject.NULL so that a null map value is kept as a JSON null; org.json's
        // put drops the key when given plain null.
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }
}

package app.files;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed named values (text, numbers, flags, bytes and arrays of maps) that can be written to
 * bytes and read back with their types, or sent as form parameters.
 */
public class PropertyMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public PropertyMap() {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    protected void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putBytes(String key, byte[] value) {
        values.put(key, value);
    }

    public void putArray(String key, PropertyMap[] value) {
        values.put(key, value);
    }

    /** The value under key, or def when there is none. */
    public Object get(String key, Object def) {
        Object v = values.get(key);
        return v == null ? def : v;
    }

    public Object get(String key, boolean def) {
        return get(key, (Object) Boolean.valueOf(def));
    }

    public Object get(String key, int def) {
        return get(key, (Object) Integer.valueOf(def));
    }

    /** Form encoding: "k1=v1&k2=v2", values in UTF-8, bytes in Base64. */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object v = e.getValue();
                String text;
                if (v instanceof byte[]) {
                    text = Base64.encodeToString((byte[]) v, Base64.NO_WRAP);
                } else if (v instanceof PropertyMap[]) {
                    text = toJsonArray((PropertyMap[]) v).toString();
                } else {
                    text = String.valueOf(v);
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The typed JSON text that parse reads back. */
    public String serialize() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toBytes() {
        return serialize().getBytes(StandardCharsets.UTF_8);
    }

    public static PropertyMap parse(byte[] data) {
        try {
            return fromJson(new JSONObject(new String(data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a property map", e);
        }
    }

    // each value is written as [type, value]: s text, i int, l long, b boolean, y bytes, a array
    private JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            JSONArray pair = new JSONArray();
            if (v instanceof Integer) {
                pair.put("i").put(v);
            } else if (v instanceof Long) {
                pair.put("l").put(v);
            } else if (v instanceof Boolean) {
                pair.put("b").put(v);
            } else if (v instanceof byte[]) {
                pair.put("y").put(Base64.encodeToString((byte[]) v, Base64.NO_WRAP));
            } else if (v instanceof PropertyMap[]) {
                pair.put("a").put(toJsonArray((PropertyMap[]) v));
            } else if (v == null) {
                continue;
            } else {
                pair.put("s").put(v.toString());
            }
            o.put(e.getKey(), pair);
        }
        return o;
    }

    private static JSONArray toJsonArray(PropertyMap[] maps) throws JSONException {
        JSONArray a = new JSONArray();
        for (PropertyMap m : maps) {
            a.put(m.toJson());
        }
        return a;
    }

    private static PropertyMap fromJson(JSONObject o) throws JSONException {
        PropertyMap map = new PropertyMap();
        JSONArray names = o.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.getString(i);
            JSONArray pair = o.getJSONArray(key);
            String t = pair.getString(0);
            switch (t) {
                case "i":
                    map.values.put(key, pair.getInt(1));
                    break;
                case "l":
                    map.values.put(key, pair.getLong(1));
                    break;
                case "b":
                    map.values.put(key, pair.getBoolean(1));
                    break;
                case "y":
                    map.values.put(key, Base64.decode(pair.getString(1), Base64.NO_WRAP));
                    break;
                case "a": {
                    JSONArray a = pair.getJSONArray(1);
                    PropertyMap[] arr = new PropertyMap[a.length()];
                    for (int j = 0; j < arr.length; j++) {
                        arr[j] = fromJson(a.getJSONObject(j));
                    }
                    map.values.put(key, arr);
                    break;
                }
                default:
                    map.values.put(key, pair.getString(1));
            }
        }
        return map;
    }
}

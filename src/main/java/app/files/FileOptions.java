package app.files;

import java.util.HashMap;

/**
 * Named options passed along with a file, a task or a page: keys to values of any type.
 */
public class FileOptions extends HashMap<String, Object> {

    public FileOptions() {
    }

    public Object get(String key) {
        return super.get(key);
    }

    public boolean containsKey(String key) {
        return super.containsKey(key);
    }

    public Object putValue(String key, Object value) {
        return super.put(key, value);
    }

    public void set(String key, Object value) {
        super.put(key, value);
    }

    public void putLong(String key, long value) {
        super.put(key, value);
    }

    public void putString(String key, String value) {
        super.put(key, value);
    }

    public void remove(String key) {
        super.remove(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object v = super.get(key);
        return v == null ? def : v.toString();
    }

    public String getOption(String key, String def) {
        return getString(key, def);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = super.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            return Boolean.parseBoolean((String) v);
        }
        return def;
    }

    public boolean isTrue(String key) {
        return getBoolean(key, false);
    }

    public int getInt(String key, int def) {
        Object v = super.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public long getLong(String key) {
        Object v = super.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}

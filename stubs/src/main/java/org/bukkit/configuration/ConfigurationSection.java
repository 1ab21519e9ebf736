// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.configuration;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Values under dotted paths ("Message files.default"); a map value becomes a nested section. A
 * value missing here is read from the root's defaults, when it has any.
 */
public class ConfigurationSection {

    private final ConfigurationSection root;
    private final String path;
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    /**
     * Bukkit's ConfigurationSection is an interface whose values MemorySection keeps; this stub
     * keeps them in this one class.
     */
    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The configuration that gives missing values; none unless a file configuration sets it. */
    protected ConfigurationSection defaults() {
        return null;
    }

    /** Whether the defaults' keys count as this configuration's own. */
    protected boolean copiesDefaults() {
        return false;
    }

    private ConfigurationSection defaultSection() {
        ConfigurationSection defaults = root.defaults();
        if (defaults == null || this == root) {
            return defaults;
        }
        return defaults.getConfigurationSection(path);
    }

    private String childPath(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection
                ? ((ConfigurationSection) child).getOwn(path.substring(dot + 1)) : null;
    }

    public Object get(String path) {
        Object value = getOwn(path);
        ConfigurationSection defaults = root.defaults();
        if (value == null && defaults != null) {
            value = defaults.get(childPath(path));
        }
        return value;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = new ConfigurationSection(root, childPath(key));
                map.put(key, child);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
            return;
        }
        if (value instanceof ConfigurationSection) {
            value = ((ConfigurationSection) value).toMap(false);
        }
        if (value instanceof Map) {
            ConfigurationSection section = new ConfigurationSection(root, childPath(path));
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                section.set(String.valueOf(entry.getKey()), entry.getValue());
            }
            value = section;
        }
        map.put(path, value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    /** Each key with its value; deep adds the keys inside sections as dotted paths. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (Map.Entry<String, Object> inner : ((ConfigurationSection) entry.getValue()).getValues(true).entrySet()) {
                    values.put(entry.getKey() + "." + inner.getKey(), inner.getValue());
                }
            }
        }
        ConfigurationSection defaults = defaultSection();
        if (root.copiesDefaults() && defaults != null) {
            for (Map.Entry<String, Object> entry : defaults.getValues(deep).entrySet()) {
                if (!values.containsKey(entry.getKey())) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return values;
    }

    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<String>(getValues(deep).keySet());
    }

    /** The values as nested maps, with the defaults' missing ones when asked. */
    protected Map<String, Object> toMap(boolean withDefaults) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            values.put(entry.getKey(), value instanceof ConfigurationSection
                    ? ((ConfigurationSection) value).toMap(withDefaults) : value);
        }
        ConfigurationSection defaults = defaultSection();
        if (withDefaults && defaults != null) {
            for (Map.Entry<String, Object> entry : defaults.toMap(false).entrySet()) {
                if (!values.containsKey(entry.getKey())) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return values;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /**
     * A value that is not a Boolean gives false here even when the defaults hold true, while
     * Bukkit's MemorySection returns the default's Boolean.
     */
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        return number(path).intValue();
    }

    public long getLong(String path) {
        return number(path).longValue();
    }

    public double getDouble(String path) {
        return number(path).doubleValue();
    }

    /**
     * A text value is parsed as a number here, so "5" gives 5 from getInt, getLong or getDouble;
     * Bukkit's MemorySection gives the default's number, or 0, for any value that is not a Number.
     */
    private Number number(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

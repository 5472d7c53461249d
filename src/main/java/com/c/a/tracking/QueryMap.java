package com.c.a.tracking;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Limited HashMap implementation that is specifically suited to working with query parameters.
 *
 * <ul>
 * <li>methods are case-insensitive (for parameter names)
 * <li>values are always Strings
 * </ul>
 */
class QueryMap extends HashMap {
    /**
     * Lookups lowercase the key, so "WT.ets" and "wt.ets" find the same entry.
     */
    @Override
    public Object get(Object key) {
        return getValue(key);
    }

    @Override
    public Object put(Object key, Object value) {
        // Keys and values must be Strings; anything else throws ClassCastException here.
        return storeValue((String) key, (String) value);
    }

    @Override
    public Object remove(Object key) {
        // A null key throws NullPointerException, unlike get and containsKey.
        return removeValue(key);
    }

    /**
     * Stores the provided name/value pair in the Map, unless the name is already present.
     *
     * @param name  the parameter name
     * @param value the parameter value
     * @return the existing value if the name was already present; otherwise the previous mapping
     */
    public String storeValue(final String name, final String value) {
        if (name == null) {
            return null;
        }

        // First write wins: a name already present, in any case, keeps its old value and the new
        // one is dropped.
        if (this.containsKey(name)) {
            return this.getValue(name);
        } else {
            // Keys are stored lowercased so every lookup path can lowercase and match.
            return (String) super.put(name.toLowerCase(), value);
        }
    }

    /**
     * Indicates whether the Map contains an entry with the provided key. Keys are not case-sensitive.
     *
     * @param key the key to look up
     * @return {@code true} if the key exists; otherwise {@code false}
     */
    @Override
    public boolean containsKey(final Object key) {
        return key != null && super.containsKey(key.toString().toLowerCase());
    }

    /**
     * Retrieves the value from the Map that corresponds with the provided key. Keys are not case-sensitive.
     *
     * @param key the key to look up
     * @return the value if found; otherwise {@code null}
     */
    public String getValue(final Object key) {
        return key == null ? null : (String) super.get(key.toString().toLowerCase());
    }

    /**
     * Adds all elements from the provided Map to this one.
     *
     * @param m the map of elements
     */
    @Override
    public void putAll(@SuppressWarnings("rawtypes") final Map m) {
        if (m != null) {
            for (@SuppressWarnings("rawtypes")
            Map.Entry pair : (Set<Map.Entry>) m.entrySet()) {
                // Goes through storeValue, so entries already present are never overwritten by the
                // incoming map.
                storeValue((String) pair.getKey(), (String) pair.getValue());
            }
        }
    }

    /**
     * Parses a query string into values which are added to this Map.
     *
     * <p>The string must consist of name/value pairs delimited by '&' and separated by '='.
     * Anything up to and including a '?' is ignored.
     *
     * @param query the query string
     */
    protected void parseQuery(final String query) {
        try {
            // The whole string is decoded before splitting, so an encoded '&' or '=' inside a
            // value becomes a delimiter.
            String q = URLDecoder.decode(query == null ? "" : query, "UTF-8");
            String params = q.indexOf("?") >= 0 ? q.substring(q.indexOf("?") + 1) : q;
            String[] nvps = params.split("&");

            for (final String nvp : nvps) {
                // This compares references, not contents; split never yields null, and empty
                // strings are caught by the length checks below.
                if (nvp != null && nvp != "") {
                    String[] parts = nvp.split("=");
                    // Pairs with no '=', an empty side, or more than one '=' (e.g. "a=b=c" gives
                    // three parts) are dropped.
                    if (parts.length == 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                        storeValue(parts[0], parts[1]);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException("Unable to parse query string: " + query, e);
        }
    }

    /**
     * Removes the value that corresponds with the provided key.
     *
     * @param key the key to remove
     * @return the value that has been removed
     */
    public String removeValue(final Object key) {
        // A null key throws NullPointerException.
        return (String) super.remove(key.toString().toLowerCase());
    }

    /**
     * Creates a query string representing the entire contents of this Map.
     *
     * @return the query string
     */
    protected String toQueryString() {
        final StringBuilder s = new StringBuilder();

        for (final Map.Entry<String, String> pair : (Set<Map.Entry<String, String>>) this.entrySet()) {
            if (!StringUtils.isNullOrEmpty(pair.getKey()) && !StringUtils.isNullOrEmpty(pair.getValue())) {
                try {
                    // Every pair gets a leading '&'; the first one is removed at the end.
                    s.append("&");
                    s.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                    s.append("=");
                    s.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                } catch (final Exception ignore) {
                }
            }
        }

        // "&a=1&b=2" becomes "a=1&b=2"; an empty map yields "".
        return s.length() > 0 ? s.deleteCharAt(0).toString() : "";
    }
}

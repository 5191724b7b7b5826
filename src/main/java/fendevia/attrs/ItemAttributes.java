/*
 * Holds a name plus three string maps (params, headers, extras) that are created on first use,
 * along with count and flags integers that are filled in through add and set calls.
 */
package fendevia.attrs;

import android.support.v4.util.ArrayMap;

public class ItemAttributes {

    private String name;
    /**
     * Stays null until the first addParam call, so getParams returns null for an item with no
     * parameters; the other two maps behave the same way.
     */
    private ArrayMap<String, String> params;
    private ArrayMap<String, String> headers;
    private ArrayMap<String, String> extras;
    private int count;
    private int flags;

    public ItemAttributes(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addParam(String key, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        // Adding a key that is already present replaces its earlier value.
        params.put(key, value);
    }

    public void addExtra(String key, String value) {
        if (extras == null) {
            extras = new ArrayMap<>();
        }
        extras.put(key, value);
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        headers.put(key, value);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers show up here.
     */
    public ArrayMap<String, String> getParams() {
        return params;
    }

    public ArrayMap<String, String> getExtras() {
        return extras;
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public int getCount() {
        return count;
    }

    public int getFlags() {
        return flags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}

/*
 * Reads a value from nested maps and lists by a dot-separated key path, where a segment may carry
 * an index such as "items[2]" or "items[-1]". The fields hold the walk state for one getMapValue
 * call. After an indexed list element is chosen, the rest of the path is resolved by a fresh
 * getter on that element.
 */
package com.talroria.idas.alice.eface.engine;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MapGetter {

    /**
     * The index may be negative, meaning a count from the end of the list.
     */
    private static Pattern patGetKey = Pattern.compile("(.+)\\[(-?\\d+)\\]");

    private Object obj = null;
    private int pos = -1;
    private boolean matched = false;
    private String keys;
    private Map currentMap;

    MapGetter(Map map, String keys) {
        this.keys = keys;
        this.currentMap = map;
    }

    Object getMapValue() {
        String[] keysArray = keys.split("\\.");
        int i = 0;
        while (i < keysArray.length) {
            String key = keysArray[i];
            pos = -1;
            matched = false;
            matchGetKeys(key);
            if (obj instanceof Map) {
                currentMap = (Map) obj;
                // An index on a map value is accepted only as 0, treating the map as a one-element
                // list; "a[1]" on a map gives null.
                if (matched && pos != 0 && pos != -1) {
                    return null;
                }
            } else if (obj instanceof List) {
                List list = (List) obj;
                if (matched) {
                    // Only an indexed segment descends into a list; an unindexed list at the last
                    // segment is returned whole.
                    return getListValue(keysArray, i, list);
                }
                break;
            } else {
                break;
            }
            i++;
        }
        // A walk stopped before the last segment gives null; "a.b.c" where a holds a plain string
        // stops at the first segment.
        if (i < keysArray.length - 1) {
            return null;
        }
        return obj;
    }

    private Object getListValue(String[] keysArray, int i, List list) {
        // For a list of size 3, indexes -3 to 2 are valid, and -1 becomes 2.
        if (pos >= list.size() || pos < -list.size()) {
            return null;
        }
        if (pos < 0) {
            pos = list.size() + pos;
        }

        obj = list.get(pos);
        if (i == keysArray.length - 1) {
            return obj;
        }

        if (obj instanceof Map) {
            return getRestMap(keysArray, obj, i);
        }
        return null;
    }

    /**
     * Strips the bracket from the key before the lookup, so "items[2]" looks up "items".
     */
    private void matchGetKeys(String key) {
        Matcher matcher = patGetKey.matcher(key);
        if (matcher.matches()) {
            pos = Integer.parseInt(matcher.group(2));
            key = matcher.group(1);
            matched = true;
        }
        obj = currentMap.get(key);
    }

    /**
     * Rebuilds the path from the segment after i; in "a.b[0].c.d" with i at b it gives "c.d".
     */
    private static Object getRestMap(String[] keysArray, Object obj, int i) {
        StringBuilder sb = new StringBuilder();
        for (int m = i + 1; m < keysArray.length - 1; m++) {
            sb.append(keysArray[m]).append('.');
        }
        sb.append(keysArray[keysArray.length - 1]);
        MapGetter getter = new MapGetter((Map) obj, sb.toString());
        return getter.getMapValue();
    }

}

/*
 * Writes a value into nested maps by a dot-separated key path, creating maps as needed and growing
 * lists when a key already holds something. A segment may carry "[n]", "[-n]" or an empty "[]" to
 * pick or append a list element. A write where a value already exists does not overwrite it; old
 * and new values end up together in a list. When the walk enters a list element or splits a map,
 * the remaining path goes to a new putter on the chosen map, and field i marks where that
 * remainder begins.
 */
package com.talroria.idas.alice.eface.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MapPutter {

    /**
     * Unlike the getter's pattern the digits are optional, so "a[]" matches with a null position.
     */
    private static Pattern patPutKey = Pattern.compile("(.+)\\[(-?\\d+)?\\]");
    private String[] keysArray;
    private Map lastMap;
    private String lastKey;
    private Object value;
    private boolean matched = false;
    private String pos = null;
    private int i;

    MapPutter(Map map, String keys, Object value) {
        this.value = value;
        this.keysArray = keys.split("\\.");
        this.lastMap = map;
        // Any bracket on the last segment is stripped in putLastKey and its index is ignored.
        this.lastKey = keysArray[keysArray.length - 1];
    }

    void putMap() {
        while (i < keysArray.length - 1) {
            matched = false;
            pos = null;
            String key = keysArray[i];
            key = matchPutKey(key);
            Object current = lastMap.get(key);
            // A missing segment gets an empty map, so writing "a.b.c" into an empty map builds
            // {a={b={c=v}}}.
            if (current == null) {
                Map child = new HashMap();
                lastMap.put(key, child);
                lastMap = child;
            } else if (current instanceof Map) {
                // An indexed key on a map turns the map into the first element of a new list and
                // writes the remainder into a second new map: "a[1].b" with a={x=1} gives
                // a=[{x=1}, {b=v}].
                if (matched) {
                    putMatchedMap(key, current);
                    return;
                } else {
                    lastMap = (Map) current;
                }
            } else if (current instanceof List) {
                List list = (List) current;
                // An in-range index descends into that element; otherwise a new map is appended
                // and the walk continues in it.
                int index = computePos(list);
                if (index < 0 || index >= list.size()) {
                    addMap2List(current, list, index);
                } else {
                    putListValue(list, index);
                    return;
                }
            } else {
                // A plain value becomes a list [value, newMap], and the walk goes on in the new map.
                Map child = new HashMap();
                lastMap.put(key, new ArrayList<Object>(Arrays.asList(current, child)));
                lastMap = child;
            }
            i++;
        }
        putLastKey();
    }

    /**
     * A new map is appended when there is no index, for "[]", or when the index equals the list
     * size.
     */
    private void addMap2List(Object current, List list, int index) {
        Map last = findLastMap(current);
        if (last == null || pos == null || index >= list.size()) {
            last = new HashMap();
            list.add(last);
        }
        lastMap = last;
    }

    /**
     * A chosen map receives the remainder directly, a chosen inner list gets a new filled map
     * appended, and a plain element is replaced by [element, newMap].
     */
    private void putListValue(List list, int index) {
        Object selected = list.get(index);
        StringBuilder sb = computeNextNestedkeys();

        if (selected instanceof Map) {
            MapPutter putter = new MapPutter((Map) selected, sb.toString(), value);
            putter.putMap();
            return;
        }
        Map hMap = new HashMap();
        if (selected instanceof List) {
            new MapPutter(hMap, sb.toString(), value).putMap();
            ((List) selected).add(hMap);
        } else {
            List<Object> temp = new ArrayList<>();
            temp.add(selected);
            temp.add(hMap);
            list.set(index, temp);
            new MapPutter(hMap, sb.toString(), value).putMap();
        }
    }

    private StringBuilder computeNextNestedkeys() {
        StringBuilder sb = new StringBuilder();
        // Advances the field i past all remaining segments, which is why callers return right
        // after using it; "a[0].b.c" at i 0 gives "b.c".
        for (i = i + 1; i < keysArray.length - 1; i++) {
            sb.append(keysArray[i]).append('.');
        }
        sb.append(keysArray[keysArray.length - 1]);
        return sb;
    }

    /**
     * For a list of size 3: no index gives 3 (append), "-1" gives 2, "-5" gives 0, "3" gives 3,
     * and "7" is clamped to 2.
     */
    private int computePos(List list) {
        int index = list.size();
        if (pos != null) {
            index = Integer.parseInt(pos);
            if (index < -list.size()) {
                index = 0;
            } else if (index < 0) {
                index += list.size();
            } else if (index > list.size()) {
                index = list.size() - 1;
            }
        }
        return index;
    }

    private Map findLastMap(Object current) {
        Map last = null;
        if (matched) {
            for (Object o : (List) current) {
                if (o instanceof Map) {
                    last = (Map) o;
                }
            }
        }
        return last;
    }

    private String matchPutKey(String key) {
        Matcher matcher = patPutKey.matcher(key);
        if (matcher.matches()) {
            key = matcher.group(1);
            pos = matcher.group(2);
            matched = true;
        }
        return key;
    }

    /**
     * An absent key stores the value, a list gets it appended, and any other existing value, maps
     * included, becomes [old, value].
     */
    private void putLastKey() {
        Matcher matcher = patPutKey.matcher(lastKey);
        if (matcher.matches()) {
            lastKey = matcher.group(1);
        }
        Object obj = lastMap.get(lastKey);
        if (obj == null) {
            lastMap.put(lastKey, value);
        } else if (obj instanceof List) {
            ((List) obj).add(value);
        } else {
            List<Object> list = new ArrayList<>();
            list.add(obj);
            list.add(value);
            lastMap.put(lastKey, list);
        }
    }

    private void putMatchedMap(String key, Object current) {
        Map hMap = new HashMap();
        List<Object> temp = new ArrayList<>();
        temp.add(current);
        temp.add(hMap);
        lastMap.put(key, temp);
        StringBuilder sb = computeNextNestedkeys();
        new MapPutter(hMap, sb.toString(), value).putMap();
    }

}

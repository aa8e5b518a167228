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
     * Unlike the getter pattern, the index is optional here, so "items[]" means append.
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
        this.lastKey = keysArray[keysArray.length - 1];
    }

    void putMap() {
        // Walks every segment except the last, creating missing maps along the way. The last
        // segment is stored by putLastKey.
        while (i < keysArray.length - 1) {
            matched = false;
            pos = null;
            String key = keysArray[i];
            key = matchPutKey(key);
            Object obj2 = lastMap.get(key);
            if (obj2 == null) {
                Map map1 = new HashMap();
                lastMap.put(key, map1);
                lastMap = map1;
            } else if (obj2 instanceof Map) {
                if (matched) {
                    putMatchedMap(key, obj2);
                    return;
                } else {
                    lastMap = (Map) obj2;
                }
            } else if (obj2 instanceof List) {
                List list = (List) obj2;
                int tmp = computePos(list);
                // An index outside the list, or an append with "[]", reuses the last map in the
                // list when one was indexed, and otherwise adds a new map to the list.
                if (tmp < 0 || tmp >= list.size()) {
                    addMap2List(obj2, list, tmp);
                } else {
                    putListValue(list, tmp);
                    return;
                }
            } else {
                // A plain value becomes a list [value, newMap], and the walk goes on in the new map.
                Map map1 = new HashMap();
                lastMap.put(key, new ArrayList<Object>(Arrays.asList(obj2, map1)));
                lastMap = map1;
            }
            i++;
        }
        putLastKey();
    }

    private void addMap2List(Object obj2, List list, int tmp) {
        Map temp = computeTemp(obj2);
        if (temp == null || pos == null || tmp >= list.size()) {
            temp = new HashMap();
            list.add(temp);
        }
        lastMap = temp;
    }

    private void putListValue(List list, int tmp) {
        Object selected = list.get(tmp);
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
            list.set(tmp, temp);
            new MapPutter(hMap, sb.toString(), value).putMap();
        }
    }

    /**
     * Advances the shared cursor i past the consumed segments while building the remaining path.
     */
    private StringBuilder computeNextNestedkeys() {
        StringBuilder sb = new StringBuilder();
        for (i = i + 1; i < keysArray.length - 1; i++) {
            sb.append(keysArray[i]).append('.');
        }
        sb.append(keysArray[keysArray.length - 1]);
        return sb;
    }

    private int computePos(List list2) {
        // With no index the result is the list size, which means append.
        int tmp = list2.size();
        if (pos != null) {
            tmp = Integer.parseInt(pos);
            // Out-of-range indexes are clamped. Below -size becomes 0, above size becomes size-1,
            // and exactly size stays size, which means append. For size 3, -1 becomes 2.
            if (tmp < -list2.size()) {
                tmp = 0;
            } else if (tmp < 0) {
                tmp += list2.size();
            } else if (tmp > list2.size()) {
                tmp = list2.size() - 1;
            }
        }
        return tmp;
    }

    private Map computeTemp(Object obj2) {
        Map temp = null;
        if (matched) {
            for (Object o : (List) obj2) {
                if (o instanceof Map) {
                    temp = (Map) o;
                }
            }
        }
        return temp;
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
     * Writing to an existing key never overwrites it. A second value turns the entry into a list,
     * and later values are appended to that list.
     */
    private void putLastKey() {
        Matcher matcher2 = patPutKey.matcher(lastKey);
        if (matcher2.matches()) {
            lastKey = matcher2.group(1);
        }
        Object obj = lastMap.get(lastKey);
        if (obj == null) {
            lastMap.put(lastKey, value);
        } else if (obj instanceof List) {
            ((List) obj).add(value);
        } else {
            List<Object> list1 = new ArrayList<>();
            list1.add(obj);
            list1.add(value);
            lastMap.put(lastKey, list1);
        }
    }

    /**
     * Indexing a key that holds a single map turns the entry into a list [oldMap, newMap], and the
     * rest of the path is written into the new map.
     */
    private void putMatchedMap(String key, Object obj2) {
        Map hMap = new HashMap();
        List<Object> temp = new ArrayList<>();
        temp.add(obj2);
        temp.add(hMap);
        lastMap.put(key, temp);
        StringBuilder sb = computeNextNestedkeys();
        new MapPutter(hMap, sb.toString(), value).putMap();
    }

}

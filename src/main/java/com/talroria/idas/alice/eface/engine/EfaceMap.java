/*
 * Wraps a raw Map and reads or writes it through dotted key paths such as "a.b[1].c", handing the
 * path walk to MapPutter and MapGetter. The typed getters fetch a value by path and convert it,
 * returning null for a missing entry and, where the conversion is a type check, for a value of the
 * wrong kind. The wrapped map is stored by reference, so changes made through this object and
 * through getMap() are seen by both.
 */
package com.talroria.idas.alice.eface.engine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EfaceMap {

    private Map map = null;

    public EfaceMap() {
        map = new HashMap();
    }

    public EfaceMap(Map map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public void setMap(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }


    /**
     * Never overwrites: put("a", 1) followed by put("a", 2) leaves a holding the list [1, 2].
     */
    public void put(String key, Object value) {
        putMap(map, key, value);
    }

    public Object get(String key) {
        return getMap(map, key);
    }

    /**
     * Null both when the path is absent and when its value is not a Map.
     */
    public Map getMap(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof Map) {
            return (Map) obj;
        }
        return null;
    }

    /**
     * Any non-null value is turned into text by string concatenation, so Integer 5 gives "5".
     */
    public String getStr(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        return "" + obj;
    }

    public Date getDate(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof Date) {
            return (Date) obj;
        }
        if (obj instanceof String) {
            // String dates are parsed with the pattern stored under key + "_datefmt". A value that
            // does not fit the pattern, or no stored pattern, gives null.
            String fmt = getStr(key + "_datefmt");
            if (fmt == null) {
                return null;
            }
            try {
                return new SimpleDateFormat(fmt).parse((String) obj);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Null both when the path is absent and when its value is not a List.
     */
    public List getList(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof List) {
            return (List) obj;
        }
        return null;
    }

    /**
     * A Number is narrowed by intValue, so 3.9 gives 3 and a large Long wraps around; text that is
     * not an integer throws NumberFormatException.
     */
    public Integer getInt(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        if (obj instanceof String) {
            return Integer.valueOf((String) obj);
        }
        return Integer.valueOf("" + obj);
    }

    /**
     * Same steps as getInt with longValue and Long parsing.
     */
    public Long getLong(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof String) {
            return Long.valueOf((String) obj);
        }
        return Long.valueOf("" + obj);
    }

    /**
     * Any non-Double is parsed from its text form, so Integer 5 gives 5.0 and non-numeric text
     * throws NumberFormatException.
     */
    public Double getDouble(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof Double) {
            return (Double) obj;
        }
        return Double.parseDouble("" + obj);
    }

    /**
     * Writes a fresh empty map at the path and wraps that new map; since puts append, an existing
     * value there becomes the list [old, newMap].
     */
    public EfaceMap newMap(String key) {
        return new EfaceMap(newMap(getMap(), key));
    }

    public static Map newMap(Map map, String key) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        putMap(map, key, hashMap);
        return hashMap;
    }


    public static void putMap(Map map, String keys, Object value) {
        new MapPutter(map, keys, value).putMap();
    }

    public static Object getMap(Map map, String keys) {
        return new MapGetter(map, keys).getMapValue();
    }

}

/*
 * Base class for configuration sources that keep their entries in a Properties object filled by a
 * subclass's loadConfigImpl. loadConfig must run before any lookup, because every getter reads the
 * properties it stores. getString is the single lookup path: a key missing here is retried under a
 * parent category named in the properties. The typed getters parse its result and treat an empty
 * value as not found. The getObject methods build beans either from a class name plus prefixed
 * properties or by letting a BeanAppliable read its own settings through the config manager and
 * this object.
 */
package com.talroria.idas.alice.config.base;

import com.talroria.idas.alice.config.exception.ConfigConvertException;
import com.talroria.idas.alice.config.exception.ConfigIOException;
import com.talroria.idas.alice.config.exception.ConfigNotFoundException;
import com.talroria.idas.alice.config.util.ConfigUtils;
import com.talroria.idas.alice.core.lang.Arrs;
import com.talroria.idas.alice.core.lang.Beans;
import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * 抽象的配置管理类。
 * 不同的配置文件格式需要具体实现loadConfigImpl方法，扩展不同的配置文件格式。
 */
public abstract class Config implements Configurable {
    /**
     * Shared suffix for the not-found messages of getLong, getFloat, getDouble and getBoolean;
     * getInt builds its own message.
     */
    private static final String EMPTY_WARN = "'s value is empty";
    /**
     * 配置文件路径
     */
    private String resourceUrl =null;

    /**
     * 当前配置文件的管理类
     */
    private ConfigMgr uamConfigMgr =null;
    /**
     * 配置文件属性
     */
    private Properties properties = null;

    @Override
    public void setResourceUrl(String resourceUrl){
        this.resourceUrl = resourceUrl;
    }

    @Override
    public String getResourceUrl(){
        return resourceUrl;
    }

    @Override
    public ConfigMgr getConfigManager() {
        return uamConfigMgr;
    }

    @Override
    public void setConfigManager(ConfigMgr uamConfigMgr) {
        this.uamConfigMgr = uamConfigMgr;
    }

    @Override
    public Properties getConfigProperties() {
        return properties;
    }

    /**
     * Replaces the whole property set. The stream is closed whether loading succeeds or fails, and
     * an IOException is wrapped in ConfigIOException.
     */
    @Override
    public void loadConfig(InputStream inputStream) throws ConfigIOException {
        try {
            properties = loadConfigImpl(inputStream);
        } catch (IOException e) {
            throw new ConfigIOException(e);
        } finally {
            Ios.closeQuietly(inputStream);
        }
    }

    /**
     * 具体的配置文件加载实现方式，不同格式的配置文件需要实现本方法进行加载
     * @param inputStream 配置文件输入流
     * @return 获得配置文件的属性对象
     */
    protected abstract Properties loadConfigImpl(InputStream inputStream) throws IOException;

    /**
     * propertyNames also lists keys from any default Properties chained behind the loaded one.
     */
    @Override
    public Collection<String> getConfigKeys() {
        Collection<String> allKeys = new ArrayList<>();
        Properties properties = getConfigProperties();
        Enumeration enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()){
            String key = (String)enumeration.nextElement();
            allKeys.add(key);
        }
        return allKeys;
    }

    /**
     * Uses the same parent fallback as getString. The category and data key are split out, and the
     * property named by ConfigUtils.parentCategory(category) gives a new category, empty if
     * absent. The rebuilt key is then checked again, and the recursion ends when getCategory
     * returns empty.
     */
    @Override
    public boolean existsConfig(String configKey) {
        Properties properties = getConfigProperties();
        if (properties.containsKey(configKey)){
            return true;
        }else {
            String category = ConfigUtils.getCategory(configKey);
            String dataKey = ConfigUtils.getDataKey(configKey);
            if (Strings.isEmpty(category)){
                return false;
            }
            return existsConfig(ConfigUtils.getConfigKey(properties.getProperty(ConfigUtils.parentCategory(category),""), dataKey));
        }
    }

    /**
     * A key absent from the properties is looked up again with its category swapped for the one
     * stored under parentCategory(category). This repeats until a value is found or the key has no
     * category. A value stored as an empty string is returned as it is, not replaced by a parent's
     * value.
     */
    @Override
    public String getString(String configKey) {
        Properties properties = getConfigProperties();
        String v = properties.getProperty(configKey);
        if (v != null){
            return v;
        }
        //无法在的配置文件中找到指定的数据，尝试去父配置中读
        String category = ConfigUtils.getCategory(configKey);
        String dataKey = ConfigUtils.getDataKey(configKey);
        if (Strings.isEmpty(category)){
            return null;
        }
        return getString(ConfigUtils.getConfigKey(properties.getProperty(ConfigUtils.parentCategory(category),""), dataKey));
    }

    @Override
    public String getString(String configKey, String defaultValue) {
        return Strings.sNull(getString(configKey), defaultValue);
    }

    /**
     * A missing or an empty value throws ConfigNotFoundException. Integer.valueOf rejects
     * surrounding spaces, so "12 " ends as ConfigConvertException.
     */
    @Override
    public int getInt(String configKey) throws ConfigNotFoundException,ConfigConvertException {
        String v = getString(configKey);
        if (Strings.isEmpty(v)){
            throw new ConfigNotFoundException("configKey:"+configKey+"'s value is not found.");
        }
        try {
            return Integer.valueOf(v);
        }catch (NumberFormatException ex){
            throw new ConfigConvertException(configKey+"="+v+" is not a int value", ex);
        }
    }

    /**
     * Either failure yields the default, so a malformed value cannot be told apart from an absent
     * one.
     */
    @Override
    public int getInt(String configKey, int defaultValue) {
        try {
            return getInt(configKey);
        }catch (ConfigNotFoundException ne){
            return defaultValue;
        }catch (ConfigConvertException ne){
            return defaultValue;
        }
    }

    /**
     * Follows the same rules as getInt, using Long.valueOf; the float and double getters below
     * repeat the pattern.
     */
    @Override
    public long getLong(String configKey) throws ConfigNotFoundException, ConfigConvertException {
        String v = getString(configKey);
        if (Strings.isEmpty(v)){
            throw new ConfigNotFoundException(configKey+EMPTY_WARN);
        }
        try {
            return Long.valueOf(v);
        }catch (NumberFormatException ex){
            throw new ConfigConvertException(configKey+"="+v+" is not a int long", ex);
        }
    }

    @Override
    public long getLong(String configKey, long defaultValue) {
        try {
            return getLong(configKey);
        } catch (ConfigNotFoundException ex) {
            return defaultValue;
        } catch (ConfigConvertException cx) {
            return defaultValue;
        }
    }

    @Override
    public float getFloat(String configKey) throws ConfigNotFoundException, ConfigConvertException {
        String v = getString(configKey);
        if (Strings.isEmpty(v)){
            throw new ConfigNotFoundException(configKey+EMPTY_WARN);
        }
        try {
            return Float.valueOf(v);
        }catch (NumberFormatException ex){
            throw new ConfigConvertException(configKey+"="+v+" is not a int float", ex);
        }
    }

    @Override
    public float getFloat(String configKey, float defaultValue) {
        try{
            return getFloat(configKey);
        }catch (ConfigNotFoundException ex){
            return defaultValue;
        }catch (ConfigConvertException cx){
            return defaultValue;
        }
    }

    @Override
    public double getDouble(String configKey) throws ConfigNotFoundException, ConfigConvertException {
        String v = getString(configKey);
        if (Strings.isEmpty(v)){
            throw new ConfigNotFoundException(configKey+EMPTY_WARN);
        }
        try {
            return Double.valueOf(v);
        }catch (NumberFormatException ex){
            throw new ConfigConvertException(configKey+"="+v+" is not a int double", ex);
        }
    }

    @Override
    public double getDouble(String configKey, double defaultValue) {
        try {
            return getDouble(configKey);
        }catch (ConfigNotFoundException ex){
            return defaultValue;
        }catch (ConfigConvertException cx){
            return defaultValue;
        }
    }

    /**
     * Any non-empty value other than "true" in any letter case gives false rather than an error,
     * since Boolean.valueOf never fails.
     */
    @Override
    public boolean getBoolean(String configKey) throws ConfigNotFoundException {
        String v = getString(configKey);
        if (Strings.isEmpty(v)){
            throw new ConfigNotFoundException(configKey+EMPTY_WARN);
        }
        return Boolean.valueOf(v);
    }

    @Override
    public boolean getBoolean(String configKey, boolean defaultValue) {
        try {
            return getBoolean(configKey);
        }catch (ConfigNotFoundException ne){
            return defaultValue;
        }
    }

    /**
     * Example: for typeKey "db" the class name comes from "db.class", where the parent fallback
     * applies. Each of this file's own properties beginning with "db." then sets the bean property
     * named by the rest of its key.
     */
    @Override
    public <T> T getObject(String typeKey) {
        String className = getString(typeKey+".class");
        if (Strings.isEmpty(className)){
            return null;
        }
        String typeKeyPre = typeKey+".";
        int pos=typeKeyPre.length();
        Object obj = Clazz.newInstance(className);
        Properties properties = getConfigProperties();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String objKey = (String)entry.getKey();
            // The trailing dot keeps keys like "dbx.url" from matching "db". Keys reached only
            // through the parent fallback are not scanned here.
            if (objKey.indexOf(typeKeyPre) != 0){
                continue;
            }
            String objPropName = objKey.substring(pos);
            if (!Strings.isEmpty(objPropName)){
                Beans.setProperty(obj, objPropName, (String)entry.getValue());
            }
        }
        return (T)obj;
    }

    /**
     * Type keys without a ".class" entry give null and are left out, so the result may be shorter
     * than typeKeys.
     */
    @Override
    public <T> Collection<T> getObjects(String... typeKeys) {
        Collection<T> objects = new ArrayList<T>();
        for (String typeKey : typeKeys){
            T obj = getObject(typeKey);
            if (obj != null){
                objects.add(obj);
            }
        }
        return objects;
    }

    /**
     * The instance is created only when the key exists, directly or through a parent category, and
     * it then fills itself through apply.
     */
    @Override
    public <T extends BeanAppliable> T getObject(String configKey, Class<T> clazz) {
        if (!existsConfig(configKey)){
            return null;
        }
        T obj = Clazz.newInstance(clazz);
        obj.apply(getConfigManager(), this, configKey);
        return obj;
    }

    /**
     * Walks the loaded keys, so a requested key that exists only through the parent fallback is
     * never visited. With no configKeys every key is tried, in the Properties iteration order.
     */
    @Override
    public <T extends BeanAppliable> Collection<T> getObjects(Class<T> clazz, String ... configKeys) {
        Collection<T> objects = new ArrayList<T>();
        Properties properties = getConfigProperties();
        boolean filter = !Arrs.isEmpty(configKeys);
        for (Object key : properties.keySet()){
            String keyName = (String)key;
            if (!filter || Arrs.contains(keyName, configKeys)){
                T t = getObject(keyName, clazz);
                if (t != null){
                    objects.add(t);
                }
            }
        }
        return objects;
    }
}

/*
 * Finds configuration resources on the classpath, loads each into a Configurable and answers
 * lookups across them. loadConfigImpl reads envspace.props, sets the resource directory, provider
 * classes and value filters, then for each provider scans for matching files and caches one
 * ConfigBean per resource URL. Lookups search only the beans a thread picked with useResource or
 * useResources when that selection is non-empty, otherwise all cached beans. With autoUpdate on,
 * every call that reads the whole cache first reloads, rereading only files whose lastModified
 * changed.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.BeanAppliable;
import com.talroria.idas.alice.config.base.Config;
import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.base.ConfigValueFilter;
import com.talroria.idas.alice.config.base.Configurable;
import com.talroria.idas.alice.config.base.LinkConfigResources;
import com.talroria.idas.alice.config.bean.ConfigBean;
import com.talroria.idas.alice.config.exception.ConfigIOException;
import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class DefaultConfigMgr extends Config implements ConfigMgr{
	private static final Logger logger = 
			LoggerFactory.getLogger(DefaultConfigMgr.class);
	
	/**
	 * 配置资源
	 */
	private Map<String,ConfigBean> configResources;
	/**
	 * 线程资源池
	 */
	private final ThreadLocal<Collection<ConfigBean>> threadLocal = 
			new ThreadLocal<Collection<ConfigBean>>();
	private PropsConfig envConfig;
	private String envspacedir;
	private boolean autoUpdate;
	/**
	 * When true, the provider list ignores envspace.props and uses the built-in list.
	 */
	private boolean simple = false;
	
	private String configformatproviders;
	private String configvaluefilters;
	/**
	 * Applied in order by filterValue; rebuilt only when the configured filter class list changes.
	 */
	private List<ConfigValueFilter> valueFilters;
	
	public DefaultConfigMgr(){
	}
	
	public DefaultConfigMgr(boolean simple){
		this.simple = simple;
	}

	/**
	 * Builds a standalone Configurable from the stream without adding it to the cache; returns
	 * null if loading fails, so only a loaded instance gets this manager attached.
	 */
	@Override
	public <T extends Configurable> Configurable loadConfig(InputStream inStream, Class<T> clazz) {
		Configurable configurable = Clazz.newInstance(clazz);
		try {
			configurable.loadConfig(inStream);
		} catch (ConfigIOException e) {
			logger.warn("Configurable加载资源流失败!",e);
			return null;
		}
		configurable.setConfigManager(this);
		return configurable;
	}

	@Override
	public Collection<ConfigBean> getResources(String... resourceNames) {
		return getResourcesImpl(resourceNames);
	}
	
	/**
	 * Each name is matched as a substring of cached resource URLs, so db matches both .../db.ini
	 * and .../mydb.props; a bean matching several names is added once. Order follows HashMap
	 * iteration, and with autoUpdate the cache reloads once per name.
	 */
	private ArrayList<ConfigBean> getResourcesImpl(String... resourceNames) {
		ArrayList<ConfigBean> configBeans = new ArrayList<>();
		for(String resourceName : resourceNames){
			Map<String,ConfigBean> resources = getConfigResources();
			for(Map.Entry<String,ConfigBean> entry:resources.entrySet()){
				if(entry.getKey().contains(resourceName) &&
						!configBeans.contains(entry.getValue())){
					configBeans.add(entry.getValue());
				}
			}
		}
		return configBeans;
	}

	@Override
	public ConfigBean getResource(String resourceName) {
		ArrayList<ConfigBean> configBeans = getResourcesImpl(resourceName);
		// With several matches the returned bean depends on map iteration order, not on how
		// closely the name matches.
		return configBeans == null || configBeans.size() == 0 ? null:configBeans.get(0);
	}

	@Override
	public Collection<ConfigBean> useResources(String... resourceNames) {
		return useResources(getResourcesImpl(resourceNames));
	}

	/**
	 * Stores the list as this thread's selection; an empty list makes later lookups fall back to
	 * every cached bean.
	 */
	private ArrayList<ConfigBean> useResources(ArrayList<ConfigBean> configBeans) {
		threadLocal.set(configBeans);
		return configBeans;
	}

	@Override
	public ConfigBean useResource(String resourceName) {
		ArrayList<ConfigBean> configBeans = getResourcesImpl(resourceName);
		useResources(configBeans);
		return configBeans == null || configBeans.size() == 0 ? null:configBeans.get(0);
	}

	@Override
	public void clearResources() {
		// An empty name array yields an empty list, which clears the selection.
		useResources();
	}
	
	/**
	 * With autoUpdate, reloads before returning, so each call rescans the classpath; a failed
	 * reload is logged and the current cache is returned.
	 */
	private Map<String,ConfigBean> getConfigResources(){
		if(autoUpdate){
			try {
				loadConfigImpl(null);
			} catch (IOException e) {
				logger.warn("加载配置文件envspace.props失败!",e);
			}
		}
		return configResources;
	}

	@Override
	protected synchronized Properties loadConfigImpl(InputStream inputStream) throws IOException {
		// The inputStream argument is ignored; settings always come from envspace.props on the
		// classpath, or from defaults when that file is absent.
		setConfigManager(this);
		Resource resource = new ClassPathResource("envspace.props");
		this.loadMgrConfigs(resource.exists()? resource.getInputStream():null);
		// An envspacedir beginning with file: returns here without any scan, leaving the cache as
		// it was.
		if(Strings.indexOf(envspacedir, "file:")== 0){
			return envConfig.getConfigProperties();
		}
		this.extractEnvSpaceDir();
		String[] configFormatProviders = Strings.splitIgnoreBlank(configformatproviders);
		// A provider class that cannot be loaded, does not implement Configurable or lacks
		// @LinkConfigResources yields null resources and is skipped.
		for(String configFormatProviderName : configFormatProviders){
			Class<? extends Configurable> clazz = this.getPrivider(configFormatProviderName);
			Resource[] resources = this.getResources(clazz);
			if(resources != null){
				for(Resource subResource : resources){
					this.createConfigResource(clazz, subResource);
				}
			}
		}
		return envConfig.getConfigProperties();
	}
	
	private void extractEnvSpaceDir(){
			envspacedir = Strings.indexOf(envspacedir, "classpath:")== 0? 
					envspacedir.substring(11):envspacedir;
	}
	
	private void loadMgrConfigs(InputStream inputStream){
		// A fresh PropsConfig on every load; a failed read is logged and the defaults below apply.
		envConfig = new PropsConfig();
		try {
			envConfig.loadConfig(inputStream);
		} catch (ConfigIOException e) {
			logger.warn("使用PropsConfig读取envspace.props文件失败!",e);
		}
		// Resolved values are written back into the env properties so getEnvConfig shows the
		// settings in effect.
		envspacedir = envConfig.getString("envspacedir", "uamconfig");
		Properties props = envConfig.getConfigProperties();
		props.setProperty("envspacedir", envspacedir);
		
		// 简化模式下配置格式提供者固定为内置实现
		if(!simple){
			configformatproviders = envConfig.getString(
					"configformatproviders", 
					"com.talroria.idas.alice.config.impl.IniConfig,"
							+ "com.talroria.idas.alice.config.impl.PropsConfig," 
							+ "com.talroria.idas.alice.config.impl.XmlConfig," 
							+ "com.talroria.idas.alice.config.impl.CsvConfig,"
							+ "com.talroria.idas.alice.config.impl.PropertiesConfig,");
		} else {
			configformatproviders = "com.talroria.idas.alice.config.impl.IniConfig," 
					+ "com.talroria.idas.alice.config.impl.PropsConfig,"
					+ "com.talroria.idas.alice.config.impl.XmlConfig,"
					+ "com.talroria.idas.alice.config.impl.CsvConfig," 
					+ "com.talroria.idas.alice.config.impl.PropertiesConfig,";
		}
		
		props.setProperty("configformatproviders", configformatproviders);
		autoUpdate = envConfig.getBoolean("autoUpdate",false);
		props.setProperty("autoUpdate", String.valueOf(autoUpdate));
		// Created once and kept across reloads, so createConfigResource can skip files that have
		// not changed.
		if(configResources == null){
			configResources = new HashMap<String, ConfigBean>();
		}
		String filterClassNames = envConfig.getString("configvaluefilters",
				"com.talroria.idas.alice.config.impl.ConfigValueAESDecoder,"
						+ "com.talroria.idas.alice.config.impl.ConfigSubstituter");
		// Filters are rebuilt only when the class list text changes; the first load always builds
		// them because configvaluefilters starts null. The default order runs AES decoding before
		// substitution, so decrypted text is then substituted.
		if(!Strings.equals(filterClassNames, configvaluefilters)){
			configvaluefilters = filterClassNames;
			props.setProperty("configvaluefilters", configvaluefilters);
			valueFilters = new ArrayList<>();
			String[] valueFilterNames = Strings.splitIgnoreBlank(configvaluefilters);
			for(String valueFilterName : valueFilterNames){
				// A class that cannot be instantiated or is not a ConfigValueFilter is left out;
				// the rest keep their listed order.
				try {
					Object filter = Clazz.newInstance(valueFilterName);
					if(filter instanceof ConfigValueFilter){
						valueFilters.add((ConfigValueFilter)filter);
					}
				} catch (Exception e) {
					logger.warn("生成ConfigFilter实例失败!",e);
				}
			
			}
		}
	}
	
	private void createConfigResource(Class<? extends Configurable> configClass,
			Resource resource) throws IOException{
		// Keyed by full URL; a cached entry with the same lastModified is kept without rereading.
		// A resource that fails to load is logged, and any bean cached earlier for it stays in
		// place.
		String resourceUrl = resource.getURL().toString();
		ConfigBean config = configResources.get(resourceUrl);
		if(config != null && config.getLastModified() == resource.lastModified()){
			return;
		}
		Configurable newConfig = Clazz.newInstance(configClass);
		try {
			newConfig.loadConfig(resource.getInputStream());
		} catch (ConfigIOException e) {
			logger.warn("Configurable加载资源流失败!",e);
			return ;
		}
		newConfig.setConfigManager(this);
		newConfig.setResourceUrl(resourceUrl);
		ConfigBean configBean = new ConfigBean();
		configBean.setConfig(newConfig);
		configBean.setConfigResource(resource);
		configBean.setLastModified(resource.lastModified());
		configResources.put(resourceUrl, configBean);
	}
	@SuppressWarnings("unchecked")
	private Class<? extends Configurable> getPrivider(String configPrividerName){
		Class<? extends Configurable> configClazz;
		try {
			configClazz = (Class<? extends Configurable>)Class.forName(configPrividerName);
		} catch (ClassNotFoundException e) {
			logger.warn("没有找到对应Class!",e);
			return null;
		}
		// Returns null for classes that do not implement Configurable; getResources treats null as
		// having no resources.
		if(Clazz.classImplements(configClazz, Configurable.class)){
			return configClazz;
		}else{
			return null;
		}
	}
	
	private Resource[] getResources(Class<? extends Configurable> configClazz){
		if(configClazz == null){
			return null;
		}
		LinkConfigResources linkConfig = configClazz.getAnnotation(LinkConfigResources.class);
		if(linkConfig == null){
			return null;
		}
		String matches = Strings.trim(linkConfig.matches());
		PathMatchingResourcePatternResolver resourcePatternResolver =
                new PathMatchingResourcePatternResolver();
		matches = Strings.isEmpty(matches) ?(envspacedir + "/**/*." + linkConfig.extension()):matches;
		try {
			return resourcePatternResolver.getResources("classpath*:" + matches);
		} catch (IOException e) {
			logger.warn("PathMatchingResourcePatternResolver类从classpath加载资源文件失败!",e);
		}
		return null;
	}
	
	/**
	 * Each filter receives the previous filter's output, in configured order.
	 */
	private String filterValue(Configurable configurable,String value){
		for(ConfigValueFilter filter : valueFilters){
			value = filter.filter(configurable, value);
		}
		return value;
	}
	@Override
	public Collection<String> getConfigKeys() {
		ArrayList<String> configKeys = new ArrayList<>();
		// Keys from every bean are appended without removing duplicates, so a key defined in two
		// resources appears twice.
		Collection<ConfigBean> configBeans = threadLocal.get();
		if(configBeans != null && configBeans.size() > 0){
			for(ConfigBean config : configBeans){
				Enumeration<?> keys = config.getConfig().getConfigProperties().propertyNames();
				while(keys.hasMoreElements()){
					configKeys.add((String)keys.nextElement());
				}
			}
		}else{
			for(Map.Entry<String, ConfigBean> entry:getConfigResources().entrySet()){
				Enumeration<?> keys = entry.getValue().getConfig().getConfigProperties().propertyNames();
				while(keys.hasMoreElements()){
					configKeys.add((String)keys.nextElement());
				}
			}
		}
		return configKeys;
	}

	@Override
	public Properties getConfigProperties() {
		Collection<ConfigBean> configBeans = threadLocal.get();
		Properties properties = new Properties();
		// putAll lets later beans overwrite earlier ones for the same key, and these values are
		// not passed through the value filters.
		if(configBeans != null && configBeans.size() > 0){
			for(ConfigBean config : configBeans){
				properties.putAll(config.getConfig().getConfigProperties());
			}
		}else{
			for(Map.Entry<String, ConfigBean> entry:getConfigResources().entrySet()){
				properties.putAll(entry.getValue().getConfig().getConfigProperties());
			}
		}
		return properties;
	}

	@Override
	public boolean existsConfig(String configKey) {
		Collection<ConfigBean> configBeans = threadLocal.get();
		if(configBeans != null && configBeans.size() > 0){
			for(ConfigBean config : configBeans){
				if(config.getConfig().existsConfig(configKey)){
					return true;
				}
			}
		}else{
			for(Map.Entry<String, ConfigBean> entry:getConfigResources().entrySet()){
				if(entry.getValue().getConfig().existsConfig(configKey)){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getString(String configKey) {
		Collection<ConfigBean> configBeans = threadLocal.get();
		// The first bean holding the key wins and only its value is filtered; null when no bean
		// has the key.
		if(configBeans != null && configBeans.size() > 0){
			for(ConfigBean config : configBeans){
				Configurable conf = config.getConfig();
				if(conf.existsConfig(configKey)){
					return filterValue(conf,conf.getString(configKey));
				}
			}
		}else{
			for(Map.Entry<String, ConfigBean> entry:getConfigResources().entrySet()){
				Configurable conf = entry.getValue().getConfig();
				if(conf.existsConfig(configKey)){
					return filterValue(conf,conf.getString(configKey));
				}
			}
		}
		return null;
	}

	@Override
	public <T extends BeanAppliable> T getObject(String configKey,
			Class<T> clazz) {
		Collection<ConfigBean> configBeans = threadLocal.get();
		if(configBeans != null && configBeans.size() > 0){
			for(ConfigBean config : configBeans){
				Configurable conf = config.getConfig();
				// Unlike getString, the object is built without the value filters.
				if(conf.existsConfig(configKey)){
					return conf.getObject(configKey, clazz);
				}
			}
		}else{
			for(Map.Entry<String, ConfigBean> entry:getConfigResources().entrySet()){
				Configurable conf = entry.getValue().getConfig();
				if(conf.existsConfig(configKey)){
					return conf.getObject(configKey, clazz);
				}
			}
		}
		return null;
	}

	@Override
	public <T extends BeanAppliable> Collection<T> getObjects(Class<T> clazz,
			String... configKeys) {
		ArrayList<T> list = new ArrayList<>();
		Collection<ConfigBean> configBeans = threadLocal.get();
		// Concatenates results from every bean; nothing is deduplicated.
		if(configBeans != null && configBeans.size() > 0){
			for(ConfigBean config : configBeans){
				list.addAll(config.getConfig().getObjects(clazz, configKeys));
			}
		}else{
			for(Map.Entry<String, ConfigBean> entry:getConfigResources().entrySet()){
				list.addAll(entry.getValue().getConfig().getObjects(clazz, configKeys));
			}
		}
		return list;
	}

	public String getEnvspacedir() {
		return envspacedir;
	}

	public String getConfigformatproviders() {
		return configformatproviders;
	}

	public List<ConfigValueFilter> getValueFilters() {
		return valueFilters;
	}

	public String getConfigvaluefilters() {
		return configvaluefilters;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	@Override
	public Configurable getEnvConfig() {
		return this.envConfig;
	}
	
}

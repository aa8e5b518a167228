/*
 * Turns cache configuration strings into numbers and pushes configured parameters into cache
 * objects. parseNotifiedUpdateTime reads a timestamp string into epoch milliseconds, and
 * parseFrequency reads a "number plus unit" period into milliseconds. setObjectParams hands a
 * CacheConfigBean's static parameters and the caller's dynamic key names to whichever setter
 * interfaces the cache object implements. All methods are static and share only the logger.
 */
package com.talroria.idas.alice.cache.util;

import com.talroria.idas.alice.cache.base.CacheUpdatable;
import com.talroria.idas.alice.cache.base.DynamicParamsSetter;
import com.talroria.idas.alice.cache.base.StaticComplexParamSetter;
import com.talroria.idas.alice.cache.base.StaticSimpleParamsSetter;
import com.talroria.idas.alice.cache.bean.CacheConfigBean;
import com.talroria.idas.alice.core.lang.Dates;
import com.talroria.idas.alice.core.lang.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存公共方法
 */
public abstract class CacheUtils {
    /**
     * Used with matches(), so the whole string must be one number followed by one unit letter;
     * "1h30m", "30 m" or "5M" do not match.
     */
    public static final Pattern NUM_UNIT_PATTERN = Pattern.compile("(\\d+)([dDhHmsS])"); //d,天;h.小时;m,分钟;s,秒

    private static Logger logger = LoggerFactory.getLogger(CacheUtils.class);

    /**
     * 从参数中取出最后一次通知缓存更新的时间
     *
     * @param notifiedUpdateTime 上次更改时间
     */
    public static long parseNotifiedUpdateTime(String notifiedUpdateTime) {
        long ret = 0L;
        // Empty input yields 0. Only a NumberFormatException from Dates.parse is caught and
        // logged, which also leaves 0; any other exception it throws reaches the caller.
        if (!Strings.isEmpty(notifiedUpdateTime)) {
            try {
                ret = Dates.parse(notifiedUpdateTime).getTime();
            } catch (NumberFormatException e) {
                logger.warn("NotifiedUpdateTime:" + notifiedUpdateTime, e);
            }
        }
        return ret;
    }

    /**
     * 缓存更新频度从配置中读取，参数值格式为"数字+单位"，单位为d(天),h小时;m,分钟;s,秒
     *
     * @param value 数字+单位
     */
    public static long parseFrequency(String value) {
        long ret = 0L;
        Matcher m = NUM_UNIT_PATTERN.matcher(value);
        // A value that does not match the pattern returns 0 rather than failing.
        if (m.matches()) {
            // A digit string too large for a long throws NumberFormatException out of this method.
            long num = Long.parseLong(m.group(1));
            long mul;
            switch (m.group(2).charAt(0)) {
                case 'd':
                case 'D':
                    // A day is 86,400,000 ms, which still fits in an int before the value is
                    // widened to long.
                    mul = 24 * 60 * 60 * 1000;
                    break;
                case 'h':
                case 'H':
                    mul = 60 * 60 * 1000;
                    break;
                case 's':
                case 'S':
                    mul = 1000;
                    break;
                case 'm':
                    mul = 60 * 1000;
                    break;
                default:
                    mul = 0;
                    break;
            }
            // For example "30m" gives 30 * 60,000 = 1,800,000 and "2d" gives 2 * 86,400,000 =
            // 172,800,000.
            ret = num * mul;
        }
        return ret;
    }

    /**
     * 根据该cacheBean中参数注入静态参数以及动态参数
     *
     * @param cacheBean  CacheBean对象,不能为null
     * @param cacheObj   CacheUpdatable对象，不能为null
     * @param keyNameVar 动态参数名
     * @return 返回注入参数值后的CacheUpdatable对象
     */
    public static CacheUpdatable setObjectParams(CacheConfigBean cacheBean, CacheUpdatable cacheObj, String... keyNameVar) {
        // The three checks are independent, so an object implementing several setter interfaces
        // receives each kind of parameter in this order; the same instance is returned.
        if (cacheObj instanceof StaticSimpleParamsSetter) {
            StaticSimpleParamsSetter staticSimpleParamsSetter = (StaticSimpleParamsSetter) cacheObj;
            staticSimpleParamsSetter.setStaticSimpleParams(cacheBean.getSimpleStaticParams());
        }
        if (cacheObj instanceof StaticComplexParamSetter) {
            StaticComplexParamSetter staticComplexParamSetter = (StaticComplexParamSetter) cacheObj;
            staticComplexParamSetter.setStaticComplexParams(cacheBean.getVar());
        }
        if (cacheObj instanceof DynamicParamsSetter) {
            DynamicParamsSetter dynamicParamsSetter = (DynamicParamsSetter) cacheObj;
            dynamicParamsSetter.setDynamicParams(keyNameVar);
        }
        return cacheObj;
    }

}

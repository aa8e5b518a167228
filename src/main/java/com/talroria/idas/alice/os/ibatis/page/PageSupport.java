package com.talroria.idas.alice.os.ibatis.page;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName: PageSupport <br/> Description: 分页支持类
 */
public final class PageSupport implements Serializable {

    private static final long serialVersionUID = 801167407616202879L;

    private WebPager webPager;

    public PageSupport() {
        this.webPager = new WebPager();
    }

    /**
     * 将分页信息放入查询条件.
     * @param condition the condition
     * @return the map
     */
    public Map assembleInMap(Map condition) {
        // Mutates and returns the caller's map when one is given; a new map is created only for
        // null.
        Map map = condition;

        if (map == null)
            map = new HashMap();
        map.put("PAGERKEY", getPager());
        return map;
    }

    /**
     * 分页结果集. 从数据库查询结果中获取总记录条数 重新设置WebPager , 并返回结果集.
     * @param selectResult the select result
     * @param defaultResult the default result
     * @return the list
     */
    public List analyzResult(Map<String, Object> selectResult, List defaultResult) {
        List result = defaultResult;
        if (selectResult != null) {
            // A non-numeric TOTALSIZE becomes 0. PageDao omits TOTALSIZE when the pager already
            // has a total, which is then kept.
            if (selectResult.containsKey("TOTALSIZE"))
                getWebPager().getPageInfo().setTotalSize(
                        convertToInt(selectResult.get("TOTALSIZE")));
            result = (List) selectResult.get("PAGERVALUE");
        }
        return result;
    }

    private int convertToInt(Object intObj) {
        if (intObj == null)
            return 0;
        int result = 0;
        try {
            result = Integer.parseInt(intObj.toString());
        } catch (NumberFormatException e) {
            return result;
        }
        return result;
    }

    /**
     * Gets the pager.
     * @return the pager
     */
    private Pager getPager() {
        // The pager's page position is recomputed before the pager is handed to the query.
        getWebPager().gotoPage();
        return getWebPager().getPageInfo();
    }

    /**
     * Gets the web pager.
     * @return the web pager
     */
    public WebPager getWebPager() {
        return this.webPager;
    }

    /**
     * Sets the web pager.
     * @param webPager the new web pager
     */
    public void setWebPager(WebPager webPager) {
        this.webPager = webPager;
    }

    public void setPageSize(int pageSize) {
        getWebPager().getPageInfo().setPageSize(pageSize);
    }

    public int getTotalSize() {
        return getWebPager().getPageInfo().getTotalSize();
    }
}

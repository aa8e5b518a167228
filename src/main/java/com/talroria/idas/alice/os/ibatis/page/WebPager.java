/*
 * Owns one Pager. Setting currentPage or pageSize does not move its start row until gotoPage runs.
 */
package com.talroria.idas.alice.os.ibatis.page;

import java.io.Serializable;

/**
 * 页面分页器：持有当前页号(从1开始，由页面提交)，跳页时重算Pager的起始行。
 */
public class WebPager implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Pager pageInfo = new Pager();
    private int currentPage = 1;

    public void gotoPage() {
        // Page 3 with a page size of 10 gives a start of 20. Page numbers of 0 or below are
        // treated as page 1, which gives a start of 0.
        pageInfo.setStartIndex((Math.max(currentPage, 1) - 1) * pageInfo.getPageSize());
    }

    public Pager getPageInfo() {
        return pageInfo;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}

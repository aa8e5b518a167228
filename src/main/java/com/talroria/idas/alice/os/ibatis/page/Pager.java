/*
 * Plain serializable paging state whose startIndex WebPager derives. pageSize starts at 10, and
 * the setters store any value as given, including zero or negative numbers.
 */
package com.talroria.idas.alice.os.ibatis.page;

import java.io.Serializable;

/**
 * 分页信息：起始行(从0开始)、每页条数、总条数(0表示未知)。
 */
public class Pager implements Serializable {

    private static final long serialVersionUID = 1L;

    private int startIndex;
    private int pageSize = 10;
    private int totalSize;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}

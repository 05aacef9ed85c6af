/*
 * Generic holder for one page of results with its paging totals. total, pageSize and totalPage are
 * stored as set and never derived from each other.
 */
package com.dianping.horai.base.model;

import java.util.ArrayList;
import java.util.List;

public class PageInfo<T> {
    private long total;
    private int pageNum;
    private int totalPage;
    private int pageSize;
    /**
     * Starts as an empty list, so a page built without setList returns an empty list rather than
     * null.
     */
    private List<T> list = new ArrayList<>();

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}

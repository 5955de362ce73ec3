package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

/**
 * One page of a paged list: the items, the total item count and the number of pages.
 */
public class BaseList<T> extends BaseDoc {
    /**
     * Defaults to null, not an empty list, so callers check before iterating.
     */
    private ArrayList<T> list;
    private int total;
    private int totalPages;

    public ArrayList<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPages() {
        return totalPages;
    }
}

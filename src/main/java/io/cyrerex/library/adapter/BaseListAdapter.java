/*
 * Keeps the rows in an ArrayList and calls notifyDataSetChanged after every mutator, so an
 * attached list view redraws; subclasses write only getView.
 */
package io.cyrerex.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import io.cyrerex.library.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over an in-memory list; subclasses only build the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> list = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1, as
        // ArrayList.get does.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted, removed or sorted.
        return position;
    }

    public List<T> getDatas() {
        // Returns the live list, not a copy: edits made through it reach the adapter, but no
        // notify is sent.
        return list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        // Valid positions run from 0 to getCount(); passing getCount() appends.
        list.add(position, item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
        notifyDataSetChanged();
    }

    public int getPx(int dp) {
        return DeviceUtils.getPx(context, dp);
    }
}

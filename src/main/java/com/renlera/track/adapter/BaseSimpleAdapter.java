/*
 * Base list adapter over a List of T: it supplies count, item and id, and leaves row building to
 * setViewData. The Context and inflater come either from the constructor or, lazily, from the
 * parent view the first time getView runs.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T; subclasses build each row in setViewData.
 */
public abstract class BaseSimpleAdapter<T> extends BaseAdapter {

    /**
     * May be null; the count is then 0, so the list asks for no rows.
     */
    private List<T> mData;
    protected Context mContext;
    protected LayoutInflater mInflater;

    public BaseSimpleAdapter(List<T> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Without a Context; mContext and mInflater come from the list view at the first getView.
     */
    public BaseSimpleAdapter(List<T> mData) {
        this.mData = mData;
    }

    public List<T> getDatas() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        // The position must be in range, because the list is read without a check.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the Context-less constructor leaves the inflater null; it is filled once here and
        // reused for later rows.
        if (mInflater == null) {
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
        }
        return setViewData(position, convertView, parent);
    }

    protected abstract View setViewData(int position, View convertView, ViewGroup parent);
}

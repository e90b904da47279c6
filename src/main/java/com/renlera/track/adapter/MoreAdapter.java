/*
 * Fills the full control menu grid from a list of CommonModel, drawing each cell with
 * ControlAdapter's shared cell binder.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renlera.track.model.CommonModel;

import java.util.List;

/**
 * Full control menu grid ("更多操作"), in the cell of ControlAdapter.
 */
public class MoreAdapter extends BaseSimpleAdapter<CommonModel> {

    public MoreAdapter(Context mContext, List<CommonModel> mData) {
        super(mData, mContext);
    }

    @Override
    protected View setViewData(int position, View convertView, ViewGroup parent) {
        // Uses the Context given to the constructor; getItem returns the whole model, which
        // bindControl needs for the name and icon.
        return ControlAdapter.bindControl(mContext, convertView, parent, getItem(position));
    }
}

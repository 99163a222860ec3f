/*
 * Stand-in for the recycler adapter library that the app was written against (it is not served by
 * any registry here). Written from the app's own calls, under the library's names for them:
 * a RecyclerView adapter over one item layout, filled by onUpdate for each item.
 */
package com.classic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {
    /** The context the adapter was made with. */
    protected Context mContext;
    private final int layoutResId;
    private final List<T> data;

    public CommonRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract void onUpdate(BaseAdapterHelper holder, T item, int position);

    /** Replaces the items and redraws; the list may be the adapter's own. */
    public void replaceAll(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseAdapterHelper(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper holder, int position) {
        onUpdate(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

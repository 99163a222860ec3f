/*
 * Stand-in for the recycler adapter library that the app was written against (it is not served by
 * any registry here). Written from the app's own calls, under the names that its callers use:
 * a RecyclerView adapter over one item layout, filled by onUpdate for each item.
 */
package com.classic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2<T> extends RecyclerView.Adapter<a_2> {
    /** The context the adapter was made with. */
    protected Context c_4;
    private final int layoutResId;
    private final List<T> data;

    public b_2(Context context, int layoutResId, List<T> data) {
        this.c_4 = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract void onUpdate(a_2 holder, T item, int position);

    /** Replaces the items and redraws; the list may be the adapter's own. */
    public void w(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public a_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new a_2(LayoutInflater.from(c_4).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(a_2 holder, int position) {
        onUpdate(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

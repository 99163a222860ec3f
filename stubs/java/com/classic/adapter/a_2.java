/*
 * Stand-in for the recycler adapter library's view holder (the library is not served here).
 * Written from the app's own calls, under the names that its callers use.
 */
package com.classic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class a_2 extends RecyclerView.ViewHolder {

    public a_2(View itemView) {
        super(itemView);
    }

    /** The view with this id in the item. */
    public View c(int viewId) {
        return itemView.findViewById(viewId);
    }

    public a_2 f(int viewId, View.OnClickListener listener) {
        c(viewId).setOnClickListener(listener);
        return this;
    }

    public a_2 g(int viewId, Object tag) {
        c(viewId).setTag(tag);
        return this;
    }

    public a_2 h(int viewId, String text) {
        ((TextView) c(viewId)).setText(text);
        return this;
    }
}

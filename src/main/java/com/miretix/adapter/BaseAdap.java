/*
 * Adapter base in which subclasses supply the count, holder creation and binding. getView recycles
 * rows through the view tag and makes the adapter the item click listener of its AdapterView.
 */
package com.miretix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * ListView/GridView adapter that recycles its holders and is its own item click listener: it
 * registers itself on the AdapterView it serves, so subclasses only implement onItemClick.
 */
public abstract class BaseAdap<H extends BaseAdap.Holder> extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract void bindHolder(H holder, int position);

    public abstract int getAdapCount();

    public abstract H onCreateHolder();

    @Override
    public int getCount() {
        return getAdapCount();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed, so subclasses keep their own data; the position doubles as the
        // item id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Registered lazily when the first row is built, replacing any other listener set on the
        // view; the identity check avoids setting it again for every row.
        if (parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemClickListener() != this) {
            ((AdapterView<?>) parent).setOnItemClickListener(this);
        }
        H holder;
        if (convertView == null) {
            holder = onCreateHolder();
            convertView = holder.itemView;
            // The holder is stored on its view so that a recycled row gets it back; a reused
            // convertView must carry an H in its tag, or the cast fails.
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        // Runs for every shown row, new or recycled, so bindHolder must set every view it touches.
        bindHolder(holder, position);
        return convertView;
    }

    public static class Holder {
        public final View itemView;

        public Holder(View itemView) {
            this.itemView = itemView;
        }
    }
}

package com.tordavo.todayfocus.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.List;

/**
 * Base of the list adapters: an ArrayAdapter whose subclasses inflate their own rows in getView,
 * plus the ViewHolder lookup helper.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    public MyArrayAdapter(Context context) {
        // Resource id 0 goes to the superclass because getView inflates its own row layout.
        super(context, 0);
    }

    /**
     * A List goes through addAll(List), the same list object, so that a subclass overloading
     * addAll(List) (TwoColumnNewsAdapter pads it in place) is reached also through a reference
     * typed ArrayAdapter.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addAll(Collection<? extends T> collection) {
        if (collection instanceof List) {
            addAll((List<T>) collection);
        } else {
            super.addAll(collection);
        }
    }

    public void addAll(List<T> list) {
        super.addAll(list);
    }

    /**
     * ViewHolder快速访问View的工具类
     */
    public static class ViewHolder {
        /**
         * Caches child views in a SparseArray stored as the view's tag, so that tag must not be
         * used for anything else.
         */
        @SuppressWarnings("unchecked")
        public static <V extends View> V get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (V) childView;
        }
    }
}

/*
 * Wraps ArrayAdapter for a list of strings. It turns row taps into AdapterView item clicks and
 * keeps a de-duplicated collection, newest last, that addAll copies into the adapter. destroy
 * clears everything and drops the collection, after which addAll does nothing.
 */
package com.renlenex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private LinkedList<String> mCollection = new LinkedList<String>();

    public SearchAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        v.setOnClickListener(this);
        // onClick reads this position tag to know which row was tapped.
        v.setTag(Integer.valueOf(position));
        return v;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag();
        if (mOnItemClickListener != null) {
            // The parent argument is null and the id passed is the view's own id.
            mOnItemClickListener.onItemClick(null, v, position, v.getId());
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void addAll(LinkedList<String> items) {
        if (mCollection != null) {
            // Each item is moved to the end, and any earlier copy is removed: [a, b] plus [a, c]
            // becomes [b, a, c].
            Iterator<String> itr = items.iterator();
            while (itr.hasNext()) {
                String item = itr.next();
                mCollection.remove(item);
                mCollection.add(item);
            }
            // The adapter is refilled from the collection alone, so the items given to the
            // constructor disappear on the first call.
            super.clear();
            super.addAll(mCollection);
        }
    }

    @Override
    public void clear() {
        if (mCollection != null) {
            mCollection.clear();
        }
        super.clear();
    }

    public void destroy() {
        clear();
        mOnItemClickListener = null;
        mCollection = null;
    }
}

/*
 * Lists WorkSiteDetail entries, each row being a WorkSiteItemKidView built with the activity and
 * callback interface given to the constructor. Entries accumulate through appendList and are
 * dropped by clear. getView reuses a recycled row by casting it back and binding the new entry.
 */
package com.solsarel.aj.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsarel.aj.activity.WorkSiteListActivity;
import com.solsarel.aj.model.WorkSiteDetail;
import com.solsarel.aj.view.WorkSiteItemKidView;

import java.util.ArrayList;
import java.util.List;

public class WorkSitItemAdapter extends BaseAdapter {

    /**
     * Public and mutable; code that changes it directly must call notifyDataSetChanged itself.
     */
    public List<WorkSiteDetail> lists = new ArrayList<WorkSiteDetail>();

    protected WorkSiteItemKidView.WorkSiteInterface workSiteInterface;
    protected WorkSiteListActivity context;

    public WorkSitItemAdapter(WorkSiteListActivity context , WorkSiteItemKidView.WorkSiteInterface workSiteInterface) {
        this.context = context;
        this.workSiteInterface = workSiteInterface;
    }

    public void appendList(List<WorkSiteDetail> setLists) {
        // Adds nothing when all incoming items are already present; with partial overlap all are
        // added, so duplicates can appear.
        if ((setLists != null) && (setLists.size() > 0) && !lists.containsAll(setLists)) {
            lists.addAll(setLists);
        }
        // Refreshes even when the incoming list was null, empty or already contained.
        notifyDataSetChanged();
    }

    public void clear() {
        // Refreshes only when the list held items.
        if ((lists != null) && (lists.size() > 0)) {
            lists.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WorkSiteDetail workSiteDetail = null;
        WorkSiteItemKidView workSiteItemKidView = null;
        // getCount is 0 when the list is empty, so the list view normally asks for no rows; the
        // fallback binds a blank detail if it does.
        if (lists.size() > 0) {
            workSiteDetail = (WorkSiteDetail) this.lists.get(position);
        } else {
            workSiteDetail = new WorkSiteDetail();
        }
        if (convertView == null) {
            workSiteItemKidView = WorkSiteItemKidView.build(context, workSiteInterface);
            workSiteItemKidView.setItemView(workSiteDetail);
        } else {
            // The cast assumes every recycled view was built by this adapter.
            workSiteItemKidView = (WorkSiteItemKidView) convertView;
            workSiteItemKidView.setItemView(workSiteDetail);
        }
        return workSiteItemKidView;
    }

}

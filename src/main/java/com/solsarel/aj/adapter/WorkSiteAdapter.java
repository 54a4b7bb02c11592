/*
 * Lists work-progress entries as WorkSiteItemView rows, binding each WorkSiteDetail together with
 * a MainActivity and a WorkSiteFragment. Those two references are supplied through appendList, not
 * the constructor, so until appendList runs, rows are bound with null for both. Entries accumulate
 * across appendList calls and are dropped by clear; getView reuses recycled rows by casting and
 * rebinding them.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.fragment.WorkSiteFragment;
import com.solsarel.aj.model.WorkSiteDetail;
import com.solsarel.aj.view.WorkSiteItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：工作进度
 */
public class WorkSiteAdapter extends BaseAdapter {

    /**
     * Public and mutable; direct changes need a manual notifyDataSetChanged.
     */
    public List<WorkSiteDetail> lists = new ArrayList<WorkSiteDetail>();

    Context context;
    protected HGridPicAdapter hGridPicAdapter;
    protected MainActivity mainActivity;
    protected WorkSiteItemView.WorkSiteInterface workSiteInterface;
    protected WorkSiteFragment workSiteFragment;

    public WorkSiteAdapter(Context context, WorkSiteItemView.WorkSiteInterface workSiteInterface) {
        super();
        this.context = context;
        this.workSiteInterface = workSiteInterface;
    }

    /**
     * Adds entries only when at least one is new by equals; partial overlap appends every incoming
     * item, including repeats.
     */
    public void appendList(List<WorkSiteDetail> setLists, MainActivity mainActivity, WorkSiteFragment workSiteFragment) {
        if ((setLists != null) && (setLists.size() > 0) && !lists.containsAll(setLists)) {
            lists.addAll(setLists);
        }

        // Overwritten on every call, even when setLists is null or nothing is added, and stored
        // before the refresh so redrawn rows get the new references.
        this.mainActivity = mainActivity;
        this.workSiteFragment = workSiteFragment;

        notifyDataSetChanged();
    }

    public void clear() {
        // Refreshes only when something was removed.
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

    /**
     * 工作进度的显示视图，列表为空时使用空的 WorkSiteDetail
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WorkSiteDetail workSiteDetail = null;
        WorkSiteItemView workSiteItemView = null;
        // With an empty list getCount is 0, so this fallback to a blank detail only matters if a
        // row is requested anyway.
        if (lists.size() > 0) {
            workSiteDetail = (WorkSiteDetail) this.lists.get(position);

        } else {
            workSiteDetail = new WorkSiteDetail();
        }
        if (convertView == null) {
            // Built with the constructor's context, while the activity and fragment passed to
            // setItemView come from the last appendList.
            workSiteItemView = WorkSiteItemView.build(this.context, workSiteInterface);
            workSiteItemView.setItemView(workSiteDetail, mainActivity, workSiteFragment);
        } else {
            // Assumes every recycled view is a WorkSiteItemView made by this adapter.
            workSiteItemView = (WorkSiteItemView) convertView;
            workSiteItemView.setItemView(workSiteDetail, mainActivity, workSiteFragment);
        }
        return workSiteItemView;
    }

}

package com.solsarel.aj.ext.wheel.view.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮子显示器adapter接口。
 * 这个接口被用来设置一个adapter wheel视图使用
 */
public interface WheelViewAdapter {
    /**
     * 获取wheel view item的数量
     *
     * @return 项目数量
     */
    int getItemsCount();

    /**
     * 获取指定索引的项目。
     *
     * @param index        索引项目
     * @param convertView  可回收的项目视图
     * @param parent       父组
     * @return 相应的index项目视图
     */
    View getItem(int index, View convertView, android.view.ViewGroup parent);

    /**
     * 如果数据列表为空将显示的视图，通常我们填空字符串
     *
     * @param convertView  可回收的项目视图
     * @param parent       父组
     * @return 空项目视图
     */
    View getEmptyItem(View convertView, android.view.ViewGroup parent);

    /**
     * 注册一个观察者
     *
     * @param observer  注册数据观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册的观察者
     *
     * @param observer 取消注册观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}

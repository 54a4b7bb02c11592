package com.solsarel.ext.wheel.view.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelViewAdapter is a more advanced interface from WheelAdapter interface.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file.
     * 
     * @param index the item index
     * @param contentView the view from previous call
     * @param parent the parent view that this view will eventually be attached to
     * @return the wheel item view
     */
    public View getItem(int index, View contentView, ViewGroup parent);
    
    /**
     * Get a View that displays an empty wheel item placed before the first or after
     * the last wheel item.
     * @param contentView the previous view from previous call
     * @param parent the parent view that this view will eventually be attached to
     * @return the empty item view
     */
    public View getEmptyItem(View contentView, ViewGroup parent);
    

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the observer to be unregistered.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}

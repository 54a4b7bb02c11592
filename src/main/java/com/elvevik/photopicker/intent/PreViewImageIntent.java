/*
 * Builds an explicit intent for PreViewImageActivity carrying the photo paths, the starting
 * position and a delete-menu flag as extras, each setter overwriting any earlier value under its
 * key.
 */
package com.elvevik.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.elvevik.photopicker.activity.PreViewImageActivity;

import java.util.ArrayList;

/**
 * 图片预览跳转
 */
public class PreViewImageIntent extends Intent {

    public PreViewImageIntent(Context context) {
        super(context, PreViewImageActivity.class);
    }

    /**
     * 设置图片路径
     */
    public void setPhotoPaths(ArrayList<String> paths) {
        this.putStringArrayListExtra("extra_photos", paths);
    }

    public void setCurrentItem(int currentItem) {
        this.putExtra("extra_current_item", currentItem);
    }

    public void setIsShowDeleteMenu(boolean isShow){
        this.putExtra("extra_is_show_delete",isShow);
    }
}

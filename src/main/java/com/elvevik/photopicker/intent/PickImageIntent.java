/*
 * Builds an explicit intent that opens PickerImageActivity, with each setter storing one option as
 * an extra under a fixed string key; call the setters before starting the activity, and the
 * receiver must read the same keys.
 */
package com.elvevik.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.elvevik.photopicker.activity.PickerImageActivity;
import com.elvevik.photopicker.config.ImageConfig;
import com.elvevik.photopicker.config.SelectMode;

import java.util.ArrayList;

/**
 * 选择图片跳转
 */
public class PickImageIntent extends Intent {

    public PickImageIntent(Context context) {
        super(context, PickerImageActivity.class);
    }

    public void setIsShowCamera(boolean isShow) {
        this.putExtra("show_camera", isShow);
    }

    public void setSelectedCount(int count) {
        this.putExtra("max_select_count", count);
    }

    public void setSelectModel(SelectMode mode) {
        // Stores the value returned by the mode rather than the mode itself, so a null mode throws
        // here.
        this.putExtra("select_count_mode", mode.getSelectMode());
    }

    /**
     * 设置已选择的图片结果
     */
    @Deprecated
    public void setSelectedPaths(ArrayList<String> paths) {
        this.putStringArrayListExtra("default_result", paths);
    }

    public void setImageConfig(ImageConfig config) {
        this.putExtra("image_filter_configuration", config);
    }

}

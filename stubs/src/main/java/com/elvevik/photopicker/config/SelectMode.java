// Missing class of the project's own photo picker module, written from its callers: how many
// pictures may be picked. PickImageIntent stores getSelectMode() as the "select_count_mode" extra.
package com.elvevik.photopicker.config;

public enum SelectMode {
    /** several pictures, up to the "max_select_count" extra */
    MULTI(1);

    private final int selectMode;

    SelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public int getSelectMode() {
        return selectMode;
    }
}

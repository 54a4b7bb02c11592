// Stand-in for material-dialogs' DialogAction: the button a MaterialDialog callback reports.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE
}

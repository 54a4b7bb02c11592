// Stand-in for material-dialogs' MaterialDialog: the Builder calls the app makes (a list of
// items with a callback, one positive button), shown as an android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

/**
 * In material-dialogs, MaterialDialog is itself a Dialog with its own Material layout; this stub
 * only wraps an AlertDialog and offers just dismiss().
 */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private final AlertDialog dialog;

    private MaterialDialog(final Builder builder) {
        AlertDialog.Builder b = new AlertDialog.Builder(builder.context);
        b.setCancelable(builder.cancelable);
        if (builder.items != null) {
            b.setItems(builder.items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (builder.listCallback != null) {
                        ListView list = dialog.getListView();
                        View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
                        builder.listCallback.onSelection(MaterialDialog.this, itemView, which, builder.items[which]);
                    }
                }
            });
        }
        if (builder.positiveText != null) {
            b.setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (builder.onPositive != null) {
                        builder.onPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                }
            });
        }
        dialog = b.create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence[] items;
        private CharSequence positiveText;
        private SingleButtonCallback onPositive;
        private ListCallback listCallback;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder items(int arrayRes) {
            items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            canceledOnTouchOutside = canceled;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog d = new MaterialDialog(this);
            d.dialog.show();
            return d;
        }
    }
}

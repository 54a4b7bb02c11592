/*
 * Shows a confirmation dialog built from the dialog_alert layout, with a message, OK and Cancel
 * buttons and a check box. The layout is inflated in the constructor, so setContent and
 * setCancelButtonVisibility work before show. onCreate attaches the layout and wires both buttons
 * to onClick, which dismisses the dialog and then calls the registered OnItemClickListener.
 */
package com.solsarel.aj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.util.TextSizeUtil;

public class AlertDialog extends Dialog implements android.view.View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Root of the inflated dialog_alert layout, created once per dialog and used by onCreate and
     * by the setters for view lookups.
     */
    private View v;

    private RelativeLayout dialog_layout;
    private LinearLayout content_layout;
    private LinearLayout button_layout;
    private Button ok_button;
    private Button cancel_button;
    private TextView content_text;
    private CheckBox check;

    private OnItemClickListener mOnItemClickListener;
    private View line;

    public AlertDialog(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the view is attached only later, by setContentView
        // in onCreate.
        v = inflater.inflate(R.layout.dialog_alert, null);
    }


    public AlertDialog(Context context, int theme) {
        super(context, theme);
        inflater = LayoutInflater.from(context);
        v = inflater.inflate(R.layout.dialog_alert, null);
    }


    /**
     * Runs on first show; until then the view fields the setters do not fill stay null, so
     * getCheck returns null before the dialog has been shown.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(v);
        dialog_layout = (RelativeLayout) TextSizeUtil.findLayoutViewById(R.id.dialog_layout, v);
        content_layout = (LinearLayout) TextSizeUtil.findLayoutViewById(R.id.content_layout, v);
        button_layout = (LinearLayout) TextSizeUtil.findLayoutViewById(R.id.button_layout, v);
        ok_button = (Button) TextSizeUtil.findLayoutViewById(R.id.ok_button, v);
        cancel_button = (Button) TextSizeUtil.findLayoutViewById(R.id.cancel_button, v);
        content_text = (TextView) TextSizeUtil.findLayoutViewById(R.id.content_text, v);
        check = (CheckBox) TextSizeUtil.findLayoutViewById(R.id.alert_check, v);
        ok_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    public void setCancelButtonVisibility(int visibility) {
        // Before onCreate the field is still null, so the button is looked up directly in the
        // inflated view; this lets callers hide Cancel before calling show.
        if (cancel_button == null)
            cancel_button = (Button) v.findViewById(R.id.cancel_button);
        cancel_button.setVisibility(visibility);
    }

    /**
     * Sets the message text (the parameter is named title); the int overload below takes a string
     * resource id instead.
     */
    public void setContent(CharSequence title) {
        if (content_text == null)
            content_text = (TextView) v.findViewById(R.id.content_text);
        content_text.setText(title);
    }

    public void setContent(int title) {
        if (content_text == null)
            content_text = (TextView) v.findViewById(R.id.content_text);
        content_text.setText(title);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    public void dismiss() {
        super.dismiss();
    }

    public CheckBox getCheck() {
        return check;
    }

    public void show() {
        super.show();
    }

    /**
     * Callback for the two buttons; each method is called after the dialog has already been
     * dismissed.
     */
    public interface OnItemClickListener {
        public void onCancelClickListener();

        public void onOkClickListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // Dismisses before notifying, so the listener runs with the dialog already closed;
                // without a listener a click only closes the dialog.
                this.dismiss();
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onCancelClickListener();
                break;
            case R.id.ok_button:
                this.dismiss();
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onOkClickListener();
                break;
        }
    }

}

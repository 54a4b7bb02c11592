// Stand-in for the ABase framework (com.ccw.abase): T, toasts.
package com.ccw.abase.kit.common;

import android.widget.Toast;

import com.ccw.abase.core.Abase;

public class T {

    public static void ShortToast(String text) {
        Toast.makeText(Abase.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}

// Stand-in for the ABase framework (com.ccw.abase): ResKit, resource ids looked up by name.
package com.ccw.abase.kit;

import android.content.Context;

import com.ccw.abase.core.Abase;

public class ResKit {

    /** The id of resource name of type type (e.g. "drawable") in the app, or 0. */
    public int getResId(String name, String type) {
        Context context = Abase.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

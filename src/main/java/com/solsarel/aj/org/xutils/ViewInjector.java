/*
 * Contract for injecting views into an Activity, a View, or a handler object with a given view.
 * The fragment form takes an inflater and container and returns a View.
 */
package com.solsarel.aj.org.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ViewInjector {

    void inject(Activity activity);

    void inject(View view);

    void inject(Object handler, View view);

    View inject(Object fragment, LayoutInflater inflater, ViewGroup container);
}

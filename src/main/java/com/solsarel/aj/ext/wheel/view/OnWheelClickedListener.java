/*
 * Callback for a tap on a wheel item, receiving the wheel and tapped index.
 */
package com.solsarel.aj.ext.wheel.view;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}

/*
 * Callbacks a row holder implements when it is selected or cleared.
 */
package com.valletra.xcel;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onTemClear();
}

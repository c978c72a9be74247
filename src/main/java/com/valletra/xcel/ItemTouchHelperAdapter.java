/*
 * Callbacks an adapter implements to move an item or dismiss one.
 */
package com.valletra.xcel;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition,int toPosition);

    void onItemDismiss(int position);
}

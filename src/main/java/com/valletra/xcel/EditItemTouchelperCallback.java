/*
 * Links ItemTouchHelper gestures to a PlayingQueueAdapter. A long-press drag up or down reports
 * each step's source and target positions to onItemMove. A swipe passes the row's position to
 * onItemDismiss. START and END swipe flags are declared, but because isItemViewSwipeEnabled
 * returns false, the helper does not begin swipes on its own.
 */
package com.valletra.xcel;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class EditItemTouchelperCallback extends  ItemTouchHelper.Callback{
    private final PlayingQueueAdapter mdapter;

    public  EditItemTouchelperCallback(PlayingQueueAdapter adapter) {
        this.mdapter = adapter;
         }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        // Only vertical dragging is allowed, which fits a single-column list.
        final int dragFlag = ItemTouchHelper.UP|ItemTouchHelper.DOWN;
        final int swipeflags = ItemTouchHelper.START|ItemTouchHelper.END;
        return makeMovementFlags(dragFlag,swipeflags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

        // Called once per slot the dragged row crosses; returning true tells the helper that the
        // move was applied.
        mdapter.onItemMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                mdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}

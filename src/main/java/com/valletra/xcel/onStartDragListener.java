package com.valletra.xcel;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list ask its owner to begin dragging a row.
 */
public interface onStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

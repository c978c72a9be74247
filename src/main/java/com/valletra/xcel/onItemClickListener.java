/*
 * Click callback for a list row, giving the view and its position.
 */
package com.valletra.xcel;

import android.view.View;

public interface onItemClickListener {
    public void onClick(View v, int position);
}

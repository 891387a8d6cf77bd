/*
 * Reports a click on a whole list item, with its position.
 */
package com.galnodor.ota_demo.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

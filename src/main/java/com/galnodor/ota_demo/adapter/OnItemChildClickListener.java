/*
 * Reports a click on a view inside a list item, with the item's position.
 */
package com.galnodor.ota_demo.adapter;

import android.view.View;

public interface OnItemChildClickListener {
    void onItemChildClick(View view, int position);
}

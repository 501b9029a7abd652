/*
 * Single-method hook that OnRcvScrollListener calls when its list's last item is visible.
 */
package com.gl.ui.recycleview;

public interface OnBottomListener
{
    void onBottom();
}

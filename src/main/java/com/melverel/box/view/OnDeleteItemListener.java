package com.melverel.box.view;

/**
 * Told which row the user chose to delete.
 */
public interface OnDeleteItemListener {
    void onDeleteItem(int position);
}

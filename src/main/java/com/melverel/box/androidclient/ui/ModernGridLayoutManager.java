/*
 * A single-span GridLayoutManager built with a null context; its protected constructor limits
 * creation to this package and subclasses.
 */
package com.melverel.box.androidclient.ui;

import androidx.recyclerview.widget.GridLayoutManager;

public class ModernGridLayoutManager extends GridLayoutManager {

    protected ModernGridLayoutManager() {
        super(null, 1);
    }
}

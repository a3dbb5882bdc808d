package com.taldavik.shoplibs;

import android.view.View;
import android.widget.BaseAdapter;

/** An adapter of one of the shop's screens, styled like it. */
public abstract class BaseAdapterShop extends BaseAdapter {
    protected BaseActivity act;

    public void setStyleButton(View view) {
        act.setStyleButton(view);
    }
}

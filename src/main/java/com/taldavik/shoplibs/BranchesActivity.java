/*
 * Lays out list_screen, titles it and hands the list view to AdapterBranches, both as the
 * adapter's argument and as the view it is set on.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.widget.ListView;

/** The shop's active branches. */
public class BranchesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        setTitleBar(getString(R.string.branches));
        ListView list = findViewById(R.id.listView);
        list.setAdapter(new AdapterBranches(this, list));
    }
}

/*
 * Shows the subgroups of the static Parent, which must be set before the screen starts. The
 * adapter's pictures are released in onDestroy.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.widget.ListView;

/** The subgroups of Parent. */
public class GroupsActivity extends BaseActivity {
    public static AppClass.TGroupRow Parent;
    private AdapterGroups adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        setTitleBar(Parent.getName());
        adapter = new AdapterGroups(this, Parent.GUID);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        adapter.destroy();
        super.onDestroy();
    }
}

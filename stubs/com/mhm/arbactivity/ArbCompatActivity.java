// Stand-in for the arbactivity library (not served by any registry): the activity that the app's
// screens extend.
package com.mhm.arbactivity;

import android.app.Activity;
import android.content.pm.PackageManager;

public class ArbCompatActivity extends Activity {
    /** Asks for the permission when it is not granted yet. */
    public void checkPermission(String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{permission}, 1);
    }
}

/*
 * Collects the register form and the last known GPS position when the button is pressed. It sends
 * them, with this device's id and the chosen mode, to the server through Sync.network.
 */
package com.taldavik.shoplibs;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/** Registers a new customer, updates my data or registers this device by phone. */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        setTitleBar(getString(R.string.register));
        // Location permission is asked for up front; without it send still works but sends no
        // position.
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        View butSend = findViewById(R.id.butSend);
        setStyleButton(butSend);
        butSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void send() {
        String latitude = "", longitude = "";
        try {
            // Only the last known GPS fix is used; with no fix or no permission, both coordinates
            // stay "".
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = Double.toString(location.getLatitude());
                longitude = Double.toString(location.getLongitude());
            }
        } catch (SecurityException e) {
            Global.addError("Error112", e);
        }
        // The mode is 0 for a new customer, 1 to update data and 2 to register this device; when
        // neither radio is checked, it stays 0.
        int indexUpdate = 0;
        if (((RadioButton) findViewById(R.id.radioUpdate)).isChecked())
            indexUpdate = 1;
        else if (((RadioButton) findViewById(R.id.radioDevice)).isChecked())
            indexUpdate = 2;
        // The device id goes with every mode, not only mode 2.
        Sync.network.sendRegister(this, text(R.id.editFirstName), text(R.id.editLastName), text(R.id.editPassword),
                text(R.id.editEmail), text(R.id.editPhone), text(R.id.editMobile), text(R.id.editAddress),
                text(R.id.editAddress2), latitude, longitude, AppLogin.getFingerprint(this), indexUpdate);
    }
}

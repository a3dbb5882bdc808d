// Stand-in for the arbbarcode library's camera scanner (a device, not rebuilt here): a person types
// the code and it is handed back as the extra "barcode".
package com.mhm.arbbarcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ArbBarcodeActivity extends Activity {
    public EditText editBarcode;
    public Button butOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        editBarcode = new EditText(this);
        editBarcode.setHint("Barcode");
        butOK = new Button(this);
        butOK.setText("OK");
        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("barcode", editBarcode.getText().toString()));
                finish();
            }
        });
        layout.addView(editBarcode);
        layout.addView(butOK);
        setContentView(layout);
    }
}

/*
 * Gives every shop screen a shared button style and title bar. setTitleBar fills the title and
 * wires the menu, search, barcode and cart controls. It then recolours the bar, and a subclass may
 * replace a listener afterwards.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mhm.arbactivity.ArbCompatActivity;

/** A screen of the shop with its title bar: menu, title, search, barcode and cart. */
public class BaseActivity extends ArbCompatActivity {

    /**
     * The background applies to any view, but the white text is set only on views that are
     * TextViews.
     */
    public void setStyleButton(View view) {
        view.setBackgroundResource(R.drawable.button);
        if (view instanceof TextView)
            ((TextView) view).setTextColor(Color.WHITE);
    }

    public void reloadStyleTitle() {
        findViewById(R.id.linearTitle).setBackgroundResource(R.color.bord_button);
    }

    /** Shows the title; the menu goes back, the search, barcode and cart open their screens. */
    public void setTitleBar(String title) {
        ((TextView) findViewById(R.id.textTitle)).setText(title);
        // By default the menu closes the screen; MainApp replaces this listener after calling
        // setTitleBar.
        findViewById(R.id.linearMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText editSearch = findViewById(R.id.editSearch);
        // A non-empty search opens MatsActivity with the text as both title and search filter. An
        // empty search does nothing, and returning true consumes the editor action either way.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = editSearch.getText().toString().trim();
                if (!text.equals(""))
                    Global.showMatsActivity(BaseActivity.this, text, "", text, "", "");
                return true;
            }
        });
        findViewById(R.id.linearBarcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListsActivity.showBarcode();
            }
        });
        // The cart is made visible here and opens ListsActivity with isLastBill false.
        findViewById(R.id.linearCart).setVisibility(View.VISIBLE);
        findViewById(R.id.linearCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, ListsActivity.class);
                intent.putExtra("isLastBill", false);
                startActivity(intent);
            }
        });
        // The title bar is recoloured last, after every control is wired.
        reloadStyleTitle();
    }
}

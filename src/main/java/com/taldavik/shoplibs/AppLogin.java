/*
 * Builds the login dialog and shows it in the constructor, so creating the object is enough to
 * open it. Each button runs login on a worker thread. The server's answer is handled back on the
 * UI thread, where it saves the customer or shows a message.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/** The login dialog: by login and password, or by this device; it also opens the register screen. */
public class AppLogin {
    private final Activity act;
    private final Dialog dialog;

    public AppLogin(Activity act_) {
        act = act_;
        dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login);
        Global.reloadStyleTitle(dialog);
        final EditText editLogin = dialog.findViewById(R.id.editLogin);
        final EditText editPassword = dialog.findViewById(R.id.editPassword);
        dialog.findViewById(R.id.butLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login name is trimmed, but the password is passed exactly as typed.
                login(editLogin.getText().toString().trim(), editPassword.getText().toString(), false);
            }
        });
        dialog.findViewById(R.id.butFingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device path sends no credentials; getFingerprint supplies the device's
                // ANDROID_ID instead.
                login("", "", true);
            }
        });
        dialog.findViewById(R.id.butRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the register screen opens, so it does not stay
                // behind that screen.
                dialog.dismiss();
                act.startActivity(new Intent(act, RegisterActivity.class));
            }
        });
        dialog.show();
    }

    /** This device's id, "" where there is none. */
    public static String getFingerprint(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private void login(final String login, final String password, final boolean isFingerprint) {
        new Thread() {
            public void run() {
                // The network call runs off the UI thread; only the handling of its result is
                // posted back with runOnUiThread.
                final String result = isFingerprint ? Sync.network.loginFingerprint(getFingerprint(act))
                        : Sync.network.loginLive(login, password);
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        // An answer longer than one character is taken as the customer GUID: it is
                        // saved, checkLogin runs and the dialog closes. "1" means the account
                        // awaits approval, and any other answer, such as "" or "0", means failure.
                        if (result.length() > 1) {
                            Setting.setCustomerGUID(result);
                            Sync.network.checkLogin(Global.act, false);
                            dialog.dismiss();
                        } else if (result.equals("1"))
                            Global.showMes(R.string.please_wait_for_management_approval);
                        else
                            Global.showMes(R.string.login_failed);
                    }
                });
            }
        }.start();
    }
}

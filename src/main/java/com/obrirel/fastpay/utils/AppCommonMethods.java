package com.obrirel.fastpay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

/**
 * Small checks shared by the screens: network state, mobile and email fields, and a snackbar.
 */
public class AppCommonMethods {
    private final Context context;

    public AppCommonMethods(Context context) {
        this.context = context;
    }

    /** True when the active network is connected. */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** True when the field holds exactly ten digits. */
    public static boolean checkForMobile(EditText editText) {
        return editText.getText().toString().matches("[0-9]{10}");
    }

    public static boolean checkForEmail(EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches();
    }

    public static void onSNACK(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}

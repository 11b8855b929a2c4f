/* The payment's progress dialog (one at a time) and its result dialog, which closes itself after COUNTDOWN_MS. */
package com.velvonex.sdk.ui.dialog.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvonex.googleiap.R;

public class DialogHelper {

    private static final long COUNTDOWN_MS = 3000;

    private static AlertDialog progressDialog;

    public interface CountdownListener {
        void onFinished();
    }

    public static void showProgressDialog(Context context, int msgResId) {
        hideProgressDialog();
        progressDialog = new AlertDialog.Builder(context)
                .setMessage(msgResId)
                .setCancelable(false)
                .show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Code 200 comes with no message, so its dialog says the payment succeeded. */
    public static void showPayResultDialog(Context context, int code, String msg, CountdownListener listener) {
        hideProgressDialog();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(code == 200 ? context.getString(R.string.jh_pay_success) : msg)
                .setCancelable(false)
                .show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dialog.dismiss();
            listener.onFinished();
        }, COUNTDOWN_MS);
    }
}

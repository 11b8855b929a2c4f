/*
 * The login screen: one guest-login button, by the device's ANDROID_ID. Success sends the user to
 * "token_login_callback" and closes the screen; failure shows the reason and the screen stays.
 */
package com.velvonex.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.velvonex.mvvm.bus.Messenger;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.http.AccountHttpData;
import com.velvonex.sdk.iapi.callback.UserEntityResult;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_activity_login);
        findViewById(R.id.jh_guest_login).setOnClickListener(v -> guestLogin());
    }

    private void guestLogin() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AccountHttpData.getInstance().guestLogin(deviceId, (code, result) -> {
            if (code == 0) {
                Messenger.getDefault().send(new UserEntityResult(0, result.getUserEntity()), "token_login_callback");
                finish();
            } else {
                Toast.makeText(this, getString(R.string.jh_login_fail_reason, result.getMsg()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Hosts one android.app.Fragment in a plain FrameLayout: the class named by the "fragment" extra,
 * with the "bundle" extra as its arguments.
 */
package com.velvonex.mvvm.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.velvonex.sdk.utils.Log;

public class ContainerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The container's id is generated anew, so a saved fragment state could not find it.
        super.onCreate(null);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        try {
            Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment")).getDeclaredConstructor().newInstance();
            fragment.setArguments(getIntent().getBundleExtra("bundle"));
            getFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        } catch (Exception e) {
            Log.e("ContainerActivity fragment error:" + e);
            finish();
        }
    }
}

/*
 * The user center: after a login (EventMessage code 5) a float ball on the current activity; a tap
 * opens its menu, a dialog asking to log out, whose confirm logs out and tells the game through the
 * facade's IAccountActionCallback.
 */
package com.velvonex.sdk.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.VelvoNexSDK;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.ui.dialog.NormalTipDialog;
import com.velvonex.sdk.utils.Log;

/**
 * Registers itself as an observer in its private constructor, so get() must have been called
 * before the login message for the ball to appear.
 */
public class UserCenterManager implements ObserverManager.Observer {

    private static UserCenterManager instance;

    private ImageView floatBall;

    private NormalTipDialog menu;

    private UserCenterManager() {
        ObserverManager.getInstance().addObserver(this);
    }

    public static UserCenterManager get() {
        if (instance == null) instance = new UserCenterManager();
        return instance;
    }

    @Override
    public void update(EventMessage msg) {
        // Needs both code 5 and SdkInfo's float-view switch; any other message is ignored.
        if (msg.getCode() == 5 && SdkInfo.get().isShowFloatView()) showFloatWindow();
    }

    private void showFloatWindow() {
        // Removes any earlier ball first, so repeated logins leave only one.
        hideFloatWindow();
        // The ball goes on whichever activity is current when the message arrives, and the code
        // assumes that activity's content view is a FrameLayout.
        Activity activity = AppManager.getIns().getCurrActivity();
        floatBall = new ImageView(activity);
        floatBall.setImageResource(R.drawable.jh_float_ball);
        // The listener captures that activity, so the menu opens on the activity the ball lives on
        // even after the current one changes.
        floatBall.setOnClickListener(v -> showMenu(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(floatBall,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Log.d("float ball shown");
    }

    private void showMenu(Activity activity) {
        menu = new NormalTipDialog.Builder(activity)
                .contentResId(R.string.jh_logout_tip)
                .apiCallBack((code, msg) -> {
                    // Only code 344 logs out; any other answer from the dialog does nothing here.
                    if (code == 344) {
                        // The logout result is ignored, and the game is told of the logout through
                        // the facade's account callback.
                        LoginUiManager.get().logout((logoutCode, result) ->
                                VelvoNexSDK.newInstance().getAccountActionCallback().onAccountLogout());
                    }
                })
                .build();
        menu.show();
    }

    public void hideFloatWindow() {
        if (floatBall != null) {
            ((ViewGroup) floatBall.getParent()).removeView(floatBall);
            floatBall = null;
        }
    }

    public void hideMenu() {
        if (menu != null) {
            // Dismisses and forgets the menu, so a later call does nothing until showMenu builds a
            // new one.
            menu.dismiss();
            menu = null;
        }
    }
}

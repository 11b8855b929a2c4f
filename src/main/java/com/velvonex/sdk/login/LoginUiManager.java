/*
 * Drives the SDK's login UI and routes its results. invokeLoginUI stores the caller's callback and
 * opens the login screen. A Messenger subscription, registered in the constructor, maps each
 * token-login result onto that callback. onLoginRsp completes a successful login by fetching VIP
 * info and then updating user state, tips and pending payments. The class also handles logout, the
 * exit confirmation dialog, and opening the user agreement or privacy policy in a web view. A
 * single lazily created instance holds the callback, so invokeLoginUI must run before a result
 * arrives; otherwise the user is asked to restart.
 */
package com.velvonex.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.mvvm.base.ContainerActivity;
import com.velvonex.mvvm.bus.Messenger;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.LoginRuleManager;
import com.velvonex.sdk.base.MessageTipsManager;
import com.velvonex.sdk.base.UserCenterManager;
import com.velvonex.sdk.base.UserManager;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.UserEntity;
import com.velvonex.sdk.entity.PolicyEntity;
import com.velvonex.sdk.http.AccountHttpData;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.UserEntityResult;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.PayManager;
import com.velvonex.sdk.ui.activity.LoginActivity;
import com.velvonex.sdk.ui.dialog.NormalTipDialog;
import com.velvonex.sdk.ui.fragment.WebViewFragment;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.notchlib.utils.ScreenUtil;

import java.util.List;

public class LoginUiManager {

    private static LoginUiManager ins;

    /**
     * Time of the last accepted invokeLoginUI click, used by setLoginStatus for its one-second
     * debounce.
     */
    private long clickLockTime;

    /**
     * Replaced on every invokeLoginUI, so only the most recent caller receives login results.
     */
    private ApiCallBack<UserEntityResult> mLoginCallBack;

    /**
     * The subscription is registered here, once, because the instance is created only once; the
     * third-party login manager is created before it and the user center after it.
     */
    private LoginUiManager() {
        Log.d("LoginUiManager init");
        ThirdLoginManager.get();
        registerLoginCallback();
        UserCenterManager.get();
    }

    public static LoginUiManager get() {
        if (ins == null) ins = new LoginUiManager();
        return ins;
    }

    /**
     * 弹出登录框（界面）
     */
    public void invokeLoginUI(ApiCallBack<UserEntityResult> loginCallBack) {
        // The debounce only skips hiding the float window; the rest of this method still runs on a
        // quick double click.
        setLoginStatus();
        mLoginCallBack = loginCallBack;

        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().invokeLoginUI());

        LoginRuleManager.getInstance().judgeWhichAtyGoTo(new LoginRuleManager.JudgeCallback() {

            @Override
            public void goToLogin() {
                // 打开JH登录界面
                Activity activity = AppManager.getIns().getCurrActivity();
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
                // Passing 0 for both animations opens the login screen with no transition.
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    private void registerLoginCallback() {
        // The listener is tied to this instance and the "token_login_callback" key; every
        // delivered result is routed by its status code.
        Messenger.getDefault().register(this, "token_login_callback", UserEntityResult.class, userEntityResult -> {
            try {
                // With no stored callback the result cannot be delivered, so a one-button dialog
                // is shown and any button press kills the process.
                if (mLoginCallBack == null) {
                    // 没有登录回调时提示登录失败，确认后结束进程
                    NormalTipDialog dialog = new NormalTipDialog.Builder(AppManager.getIns().getCurrActivity())
                            .contentResId(R.string.jh_login_fail_restart_game)
                            .showOneBtn()
                            .apiCallBack((code, msg) -> android.os.Process.killProcess(android.os.Process.myPid()))
                            .build();
                    dialog.show();
                } else {
                    int statusCode = userEntityResult.getStatusCode();
                    Log.d("registerLoginCallback:" + userEntityResult.toString());

                    // Status 0 notifies observers and reports 0; status 15 reports 15 and then
                    // shows message list 1; any other status clears the stored user and reports 1.
                    // For example, status 3 leads to clearUser and then onFinished(1, result).
                    if (statusCode == 0) {
                        ObserverManager.getInstance().
                                notifyObservers(AfActionUtils.getInstance().onLoginCallback());
                        mLoginCallBack.onFinished(0, userEntityResult);
                    } else if (statusCode == 15) {
                        mLoginCallBack.onFinished(15, userEntityResult);
                        MessageTipsManager.getInstance().showMessageList(1);
                    } else {
                        UserManager.newInstance().clearUser();
                        mLoginCallBack.onFinished(1, userEntityResult);
                    }
                }
            } catch (Exception e) {
                // Catches any failure so it does not propagate out of the Messenger listener.
                e.printStackTrace();
                Log.e("registerLoginCallback error:" + e.getMessage());
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout(ApiCallBack<UserEntityResult> logoutCallBack) {
        // callBack 为空直接抛异常
        if (logoutCallBack == null) {
            // The check runs before any teardown, so nothing has been hidden or cleared when this
            // throws.
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        Log.d("logout");

        // Teardown order: hide the menu and float window, sign out of third-party logins, clear
        // the user and the Facebook token, then report code 20.
        UserCenterManager.get().hideMenu();

        UserCenterManager.get().hideFloatWindow();

        // 退出第三方登录
        ThirdLoginManager.get().allSignOut();

        // 清空user
        UserManager.newInstance().clearUser();

        // 清空fb账号
        ThirdLoginManager.get().clearFbToken();
        logoutCallBack.onFinished(20, new UserEntityResult("success"));
    }

    /**
     * 登录成功处理方法
     *
     * @param user 用户实体类，包含了本次登录用户的信息
     */
    public void onLoginRsp(UserEntity user) {
        if (user != null) {
            Log.d("onLoginRsp:" + user.toString());
            // Everything below runs only when getUserVipInfo invokes this callback, and it ignores
            // both the status code and vipEntity.
            AccountHttpData.getInstance().getUserVipInfo(user, (userVipInfoStatusCode, vipEntity) -> {
                SPUtil.putBoolean("protocol_confirm", true);
                UserManager.newInstance().onLoginRsp(user);
                // Clearing the drag-hide flag lets the float ball show again after login.
                SdkInfo.get().setDragHideBall(false);

                // 显示登录成功弹窗
                MessageTipsManager.getInstance().showLoginSuccessTipsDialog();

                AccountHttpData.getInstance().maliciousRefund();
                UserManager.newInstance().sendUserToHttp();

                ObserverManager.getInstance().notifyObservers(new EventMessage(5));
                // Payment pre-registration and pending payment retries run last, after user data
                // has been stored and sent and observers have been notified.
                PayManager.getInstance().preRegister();
                PayManager.getInstance().rePays();
            });
        } else {
            Log.e("user or loginUiModule can not be null.");
            // A null user ends the whole process instead of returning.
            System.exit(0);
        }
    }

    //用户协议
    public void useProtocol() {
        // getTermAgreementConfig never returns null, so only the list needs checking; the first
        // entry whose name matches exactly is opened, and if none matches nothing opens.
        List<PolicyEntity> policyEntityList = SdkInfo.get().getTermAgreementConfig().getPolicyEntityList();
        if (policyEntityList != null && policyEntityList.size() > 0) {
            for (PolicyEntity policyEntity : policyEntityList) {
                if (policyEntity.getName().equals("用户协议")) {
                    openWebViewFragment(policyEntity.getDisplayName(), policyEntity.getUrl());
                    break;
                }
            }
        }
    }

    public void privacyPolicy() {
        List<PolicyEntity> policyEntityList = SdkInfo.get().getTermAgreementConfig().getPolicyEntityList();
        if (policyEntityList != null && policyEntityList.size() > 0) {
            for (PolicyEntity policyEntity : policyEntityList) {
                // Same lookup as useProtocol, matching the privacy policy name instead.
                if (policyEntity.getName().equals("隐私政策")) {
                    openWebViewFragment(policyEntity.getDisplayName(), policyEntity.getUrl());
                    break;
                }
            }
        }
    }

    public void exit(ApiCallBack<String> apiCallBack) {
        NormalTipDialog dialog = new NormalTipDialog.Builder(AppManager.getIns().getCurrActivity())
                .contentResId(R.string.jh_exit_title_text)
                .apiCallBack((code, msg) -> {
                    // Dialog code 344 sends the logout event to observers and reports 14 to the
                    // caller; any other code reports 15 with nothing else sent.
                    if (code == 344) {
                        ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onLogoutCallback(1));
                        apiCallBack.onFinished(14, "");
                    } else {
                        apiCallBack.onFinished(15, "");
                    }
                })
                .build();
        dialog.show();
    }

    private void setLoginStatus() {
        long time = System.currentTimeMillis();
        // A call within 1000 ms of the last accepted one returns without updating clickLockTime;
        // for example, with the last accepted click at 4500 and now at 5000 the difference is 500,
        // so the call is skipped and the window is still measured from 4500.
        if (time - clickLockTime < 1000) {
            Log.d("twice click last than 1 second");
            return;
        }
        clickLockTime = time;
        UserCenterManager.get().hideFloatWindow();
    }

    public void openWebViewFragment(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        Intent intent = new Intent(AppManager.getIns().getCurrActivity(), ContainerActivity.class);
        intent.putExtra("fragment", WebViewFragment.class.getCanonicalName());
        intent.putExtra("bundle", bundle);
        // FLAG_ACTIVITY_NEW_TASK is added even though the intent starts from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppManager.getIns().getCurrActivity().startActivity(intent);
        // The transition follows orientation: a slide from the bottom in portrait, a slide from
        // the left in landscape.
        if (ScreenUtil.isPortrait()) {
            AppManager.getIns().getCurrActivity().overridePendingTransition(R.anim.jh_bottom_in, R.anim.jh_bottom_out);
        } else {
            AppManager.getIns().getCurrActivity().overridePendingTransition(R.anim.jh_left_in, R.anim.jh_left_out);
        }

    }


}

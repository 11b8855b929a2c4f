/*
 * The SDK's account calls to the backend: init configuration, guest and token login, VIP info,
 * refund check, user and role posts, pre-registration reward. Answers arrive on the main thread.
 */
package com.velvonex.sdk.http;

import com.google.gson.JsonObject;
import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.base.UserManager;
import com.velvonex.sdk.database.entity.UserEntity;
import com.velvonex.sdk.entity.GoogleRewardBean;
import com.velvonex.sdk.entity.InitEntity;
import com.velvonex.sdk.entity.RoleEntity;
import com.velvonex.sdk.entity.VipEntity;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.UserEntityResult;
import com.velvonex.sdk.ui.dialog.NormalTipDialog;
import com.velvonex.sdk.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AccountHttpData {

    private static AccountHttpData instance;

    /**
     * Created on first call; the class holds no fields, so any instance behaves the same.
     */
    public static AccountHttpData getInstance() {
        if (instance == null) instance = new AccountHttpData();
        return instance;
    }

    // Answers code 0 with the response's data as the given type, or the failure code with null.
    static <T> void post(String path, Object body, Class<T> type, ApiCallBack<T> callBack) {
        // json.get("data") is read only on code 0, and Gson answers null when data is missing.
        HttpHelper.post(path, body, (code, json) ->
                callBack.onFinished(code, code == 0 ? HttpHelper.GSON.fromJson(json.get("data"), type) : null));
    }

    /**
     * Unlike post, success and failure go to separate callbacks. The failure callback gets the
     * backend's msg, or the exception text HttpHelper puts there under code -1 when the backend
     * can't be reached.
     */
    public void getInitConfig(ApiCallBack<InitEntity> onSuccess, ApiCallBack<String> onFailure) {
        HttpHelper.post("init", new HashMap<>(), (code, json) -> {
            if (code == 0) onSuccess.onFinished(0, HttpHelper.GSON.fromJson(json.get("data"), InitEntity.class));
            else onFailure.onFinished(code, json.get("msg").getAsString());
        });
    }

    public void guestLogin(String deviceId, ApiCallBack<UserEntityResult> callBack) {
        // Logs in by device id alone, sent as {"deviceId": ...}.
        login("guestLogin", Collections.singletonMap("deviceId", deviceId), callBack);
    }

    public void tokenLogin(UserEntity user, ApiCallBack<UserEntityResult> callBack) {
        // The whole UserEntity is the body, so its Gson fields are exactly what the backend
        // receives.
        login("tokenLogin", user, callBack);
    }

    /**
     * Shared by both logins. Success wraps the user with status 0. Failure wraps only the message,
     * which also leaves status 0 and the user null, so callers must go by the callback's code
     * rather than getStatusCode().
     */
    private void login(String path, Object body, ApiCallBack<UserEntityResult> callBack) {
        HttpHelper.post(path, body, (code, json) -> callBack.onFinished(code, code == 0
                ? new UserEntityResult(0, HttpHelper.GSON.fromJson(json.get("data"), UserEntity.class))
                : new UserEntityResult(json.get("msg").getAsString())));
    }

    public void getUserVipInfo(UserEntity user, ApiCallBack<VipEntity> callBack) {
        post("vipInfo", user, VipEntity.class, callBack);
    }

    // 恶意退款检查: the backend's text in a one-button dialog when the user has refunded orders.
    public void maliciousRefund() {
        // Map.of rejects a null value, so this throws before posting when the current user has no
        // id.
        HttpHelper.post("refundCheck", Map.of("userId", UserManager.newInstance().getUser().getUserId()), (code, json) -> {
            Log.d("maliciousRefund:" + json);
            // Failures, including -1 when the backend is unreachable, are only logged.
            if (code != 0) return;
            JsonObject data = json.getAsJsonObject("data");
            // data must carry a boolean refund, and also a text when refund is true.
            if (data.get("refund").getAsBoolean()) {
                // The dialog attaches to whatever activity is current when the answer arrives, not
                // when the check started.
                new NormalTipDialog.Builder(AppManager.getIns().getCurrActivity())
                        .content(data.get("text").getAsString())
                        .showOneBtn()
                        .build()
                        .show();
            }
        });
    }

    public void sendUser(UserEntity user) {
        // The result code is only logged; nothing reaches the caller.
        HttpHelper.post("user", user, (code, json) -> Log.d("sendUser:" + code));
    }

    public void uploadRole(int type, RoleEntity role) {
        // The body is {"type": type, "role": role}, and type is passed through unchecked.
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("role", role);
        HttpHelper.post("role", body, (code, json) -> Log.d("uploadRole " + type + ":" + code));
    }

    public void getPreRegisterReward(UserEntity user, ApiCallBack<GoogleRewardBean> callBack) {
        // Sends only the user id, where vipInfo sends the whole user.
        post("preRegister", Map.of("userId", user.getUserId()), GoogleRewardBean.class, callBack);
    }
}

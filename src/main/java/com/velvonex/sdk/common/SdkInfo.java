/*
 * Holds process-wide SDK settings in one lazily created instance: UI colors and logo URLs, screen
 * size and orientation, float-ball visibility, login and agreement configs, and ad and icon-source
 * keys. A few values are read on demand from the app manifest's meta-data through AppManager's
 * context, so that context must be ready before those getters are called. Setters store whatever
 * they are given, while the color and config getters fill in a default when the stored value is
 * empty or null. All callers of get() share the same plain fields, with no synchronization.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.core.BuildConfig;
import com.velvonex.sdk.entity.InitEntity;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;

public class SdkInfo {

    /**
     * Meta-data key passed to ApkInfo.getStringMetaData when the AF channel is first needed.
     */
    private static final String AF_CHANNEL = "CHANNEL";

    private static SdkInfo instance;

    private String afChannel;

    /**
     * Starts true and is combined with isDragHideBall in isShowFloatView, so either flag can hide
     * the ball.
     */
    private boolean isShowFloatView = true;

    private String mainColor;

    private String SecondaryColor;

    // 菜单logo地址
    private String logoUrl;
    // 菜单悬浮球logo地址
    private String floatLogoUrl;

    private int mScreenWidth;

    private int mScreenHeight;

    private boolean isLandscape;//横竖屏幕

    private boolean isOpenCustomer;//true打开客服，false原生客服中心

    private InitEntity.TermAgreementConfig termAgreementConfig;//隐私协议

    private InitEntity.LoginConfig loginConfig;

    private String rewardedVideoAdUnitId;

    private String mIconSourceAppKey;

    /**
     * LoginUiManager.onLoginRsp resets this to false after every login, so a ball hidden by
     * dragging comes back on the next login.
     */
    private boolean isDragHideBall;//拖动隐藏悬浮球


    /**
     * Creates the instance on the first call and returns the same one afterwards, so its fields
     * keep their values for the whole process.
     */
    public static SdkInfo get() {
        if (instance == null) instance = new SdkInfo();
        return instance;
    }

    /**
     * 获取AF渠道
     *
     * @return AF渠道
     */
    public String getAFChannel() {
        // A non-empty value is cached, but an empty or missing meta-data value is looked up again
        // on every call.
        if (TextUtils.isEmpty(afChannel)) {
            afChannel = ApkInfo.getStringMetaData(AF_CHANNEL);
        }
        return afChannel;
    }

    public boolean isAutoRepay() {
        try {
            Context context = AppManager.getIns().getContext();
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is required here, because without it the returned ApplicationInfo
            // carries no metaData Bundle.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                if (metaData.containsKey("velvonex_auto_repay")) {
                    Object value = metaData.get("velvonex_auto_repay");
                    // The value is read as an Object and turned into a string, so "true" in any
                    // letter case gives true and anything else gives false; a key whose value is
                    // null becomes "null", which gives false.
                    return Boolean.parseBoolean(String.valueOf(value));
                }
            }
        } catch (Exception e) {
            Log.e("isAutoRepay error:" + e);
        }

        // A missing key, missing meta-data or any exception all lead here, so auto repay defaults
        // to on.
        return true;
    }

    public String getAdmobAppId() {
        try {
            Context context = AppManager.getIns().getContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                if (metaData.containsKey("com.google.android.gms.ads.APPLICATION_ID")) {
                    // Bundle.getString returns null when the stored value is not a String, so a
                    // present key can still yield null.
                    return metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
                }
            }
        } catch (Exception e) {
            Log.e("getAdmobAppId error:" + e);
        }

        // Missing key, missing meta-data or an error all give an empty string rather than null.
        return "";
    }


    public boolean isShowFloatView() {
        // The ball shows only when it is allowed and not drag-hidden; for example, showFloatView
        // true with dragHideBall true gives false.
        return isShowFloatView && !isDragHideBall;
    }

    public void setShowFloatView(boolean showFloatView) {
        isShowFloatView = showFloatView;
    }

    public void setDragHideBall(boolean dragHideBall) {
        isDragHideBall = dragHideBall;
    }

    public InitEntity.TermAgreementConfig getTermAgreementConfig() {
        // Builds an empty config on demand so callers such as useProtocol can chain calls without
        // a null check; setting null later makes the next call build a fresh one.
        if (termAgreementConfig == null) {
            termAgreementConfig = new InitEntity.TermAgreementConfig();
        }
        return termAgreementConfig;
    }

    public void setTermAgreementConfig(InitEntity.TermAgreementConfig termAgreementConfig) {
        this.termAgreementConfig = termAgreementConfig;
    }

    public InitEntity.LoginConfig getLoginConfig() {
        if (loginConfig == null) {
            loginConfig = new InitEntity.LoginConfig();
        }
        return loginConfig;
    }

    public void setLoginConfig(InitEntity.LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    public boolean isOpenCustomer() {
        return isOpenCustomer;
    }

    public void setOpenCustomer(boolean openCustomer) {
        isOpenCustomer = openCustomer;
    }

    public String getMainColor() {
        if (TextUtils.isEmpty(mainColor)) {
            // An unset or empty color falls back to this value and is stored, so later calls
            // return the same value.
            mainColor = "#ffc700";
        }
        return mainColor;
    }

    public String getMainPressColor() {
        String mainColorStr = getMainColor();
        // Prepends an alpha byte of 0x80 (about half opacity) to the RGB hex, for example
        // "#ffc700" becomes "#80ffc700"; this expects a six-digit #RRGGBB value.
        return "#80" + mainColorStr.replace("#", "");
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public String getSecondaryColor() {
        if (TextUtils.isEmpty(SecondaryColor)) {
            // Same fallback rule as getMainColor: an empty value is replaced once and then kept.
            SecondaryColor = "#39A1FF";
        }
        return SecondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        SecondaryColor = secondaryColor;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getFloatLogoUrl() {
        return floatLogoUrl;
    }

    public void setFloatLogoUrl(String floatLogoUrl) {
        this.floatLogoUrl = floatLogoUrl;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.mScreenHeight = screenHeight;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public String getRewardedVideoAdUnitId() {
        return rewardedVideoAdUnitId;
    }

    public void setRewardedVideoAdUnitId(String rewardedVideoAdUnitId) {
        this.rewardedVideoAdUnitId = rewardedVideoAdUnitId;
    }

    public String getIconSourceAppKey() {
        return mIconSourceAppKey;
    }

    public void setIconSourceAppKey(String mIconSourceAppKey) {
        this.mIconSourceAppKey = mIconSourceAppKey;
    }

    public String getSdkVersion() {
        // Returned from a compile-time constant, so it reflects the build rather than any runtime
        // setting.
        return BuildConfig.SDK_VERSION;
    }
}

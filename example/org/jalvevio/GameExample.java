/*
 * Drives the SDK's game-facing adapter through a scripted session under Robolectric and prints
 * what happens at each step. The one test method starts a local BackendServer and hands its URL to
 * the SDK through the "velvonex.base_url" system property. It then installs listeners on
 * UserSystemCenter and NativeCallbackManager and walks numbered feature steps against
 * UserSystemImpl. After each call, pump runs the main looper and reports new screens, dialogs,
 * toasts and chosen log lines. guestLogin, completeLogin and tap act as the player, and the fields
 * keep "last seen" markers so each item prints once.
 */
package org.jalvevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.BackendServer;
import com.velvonex.sdk.VelvoNexSDK;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.ui.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: plays the game around UserSystemImpl under Robolectric (the Android host), calls each
 * feature in turn, taps what a player would tap, and prints what the game hears and each screen opened.
 * It asserts nothing. Run it with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * The host activity every SDK call runs on; guestLogin pauses it while the login screen is up
     * and resumes it afterwards.
     */
    private ActivityController<Activity> game;
    /**
     * Activities whose started intents pump drains; the login screen is in this list only while it
     * is alive.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * The last intent started from any watched activity; guestLogin builds LoginActivity from it,
     * so the preceding login call must have opened the screen.
     */
    private Intent lastStarted;
    /**
     * Compared by identity with the latest dialog, so a dialog is printed only the first time pump
     * sees it.
     */
    private Dialog lastDialog;
    /**
     * Compared by text, so a new toast with the same text as the previous one is not printed
     * again.
     */
    private CharSequence lastToast;
    /**
     * Index into ShadowLog's list up to which entries have already been examined, so each log line
     * is checked once.
     */
    private int logsSeen;
    private UserSystemImpl usi;
    /**
     * Set by onLoginResultSucc; completeLogin sends it back as the uid of extraAPI 103.
     */
    private String uid;
    /**
     * Also set by onLoginResultSucc, and passed by most completeLogin calls as the access token.
     */
    private String usersign;

    @Test
    public void play() throws Exception {
        BackendServer server = BackendServer.start();
        // Set before any SDK object is created, so the URL is already in place when the SDK first
        // asks for it.
        System.setProperty("velvonex.base_url", server.baseUrl());
        say("backend stand-in at " + server.baseUrl());
        // Besides printing, the success handler stores uid and usersign, which the later
        // completeLogin steps depend on.
        UserSystemCenter.getInstance().setUserAction(new UserAction() {
            public void onSDKInitSucc() { say("game hears onSDKInitSucc"); }
            public void onLoginResultSucc(Map<String, Object> params) {
                say("game hears onLoginResultSucc " + params);
                uid = (String) params.get("uid");
                usersign = (String) params.get("usersign");
            }
            public void onLoginResultFail(int code, String msg) { say("game hears onLoginResultFail " + code + " " + msg); }
            public void onLogoutSucc() { say("game hears onLogoutSucc"); }
            public void onLogoutFail(int code, String msg) { say("game hears onLogoutFail " + code + " " + msg); }
        });
        NativeCallbackManager.getInstance().setListener((action, data) -> say("game hears nativeCallback " + action + " " + data));
        // Gives Settings.Secure a fixed ANDROID_ID before any SDK call, so anything that reads it
        // sees the same value on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // setup() takes the host activity through create, start and resume, so it is the resumed
        // activity when the SDK first looks for one.
        game = Robolectric.buildActivity(Activity.class).setup();
        activities.add(game.get());
        usi = new UserSystemImpl();

        // The step labels are feature numbers, not run order; login runs before initSDK here to
        // print the refusal path.
        step("2. login before init (refused)");
        usi.login();
        pump();
        step("1. initSDK, then again (refused)");
        usi.initSDK();
        pump();
        usi.initSDK();
        pump();
        step("2. login: the login screen, the player taps guest login; a second login is refused");
        guestLogin();
        usi.login();
        pump();
        step("3. extraAPI 103: the SDK completes the login");
        completeLogin(usersign);
        // Prints what the server recorded for each path the login is expected to hit; an unhit
        // path prints whatever received returns for it.
        for (String path : new String[]{"vipInfo", "refundCheck", "user", "preRegister"}) {
            say("backend received " + path + " " + server.received(path));
        }
        step("5. purchase: the store answers unpaid (cancelled); the result dialog counts down");
        usi.purchase(new JSONObject("{productid:'gems_60',productName:'60 Gems',productDesc:'gems',price:'0.99',"
                + "gold:'60',goldName:'gem',goldRate:'1',serverid:'1',serverName:'S1',roleid:'r1',rolename:'Hero',"
                + "rolelevel:'10',vipLevel:'0',gamecno:'G-1',notifyurl:'http://game.invalid/notify',channel:'gp',extradata:'x'}"));
        pump();
        // Advances the main looper's clock by 2 s and then 5 s, so delayed posts from the result
        // dialog's countdown run and pump can print each change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        pump();
        step("6. extraAPI 316: localized prices");
        // Asks for four product ids in one call; the answer arrives through the native callback
        // listener.
        usi.extraAPI(316, "{\"products\":[\"gems_60\",\"gems_300\",\"gems_680\",\"gems_1280\"]}");
        pump();
        step("7. extraAPI 163: rewarded ad");
        usi.extraAPI(163, "{\"adId\":\"ad-1\"}");
        pump();
        step("8. extraAPI 407, 309, 150 and useProtocol: web pages");
        usi.extraAPI(407, "{\"title\":\"Event\",\"url\":\"" + server.baseUrl() + "page/event\"}");
        usi.extraAPI(309, "{}");
        usi.extraAPI(150, "{}");
        LoginUiManager.get().useProtocol();
        pump();
        step("9. extraAPI 408: store listing");
        usi.extraAPI(408, "{}");
        pump();
        step("10. extraAPI 306: share an image, the player taps Post; a missing file sends nothing");
        // Writes a real 64x64 PNG to a temp file so the first share has an image to load; the
        // second call uses a path with no file.
        File image = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        usi.extraAPI(306, "{\"imagePath\":\"" + image.getAbsolutePath() + "\"}");
        pump();
        // Taps Post on the most recent dialog, which should be the share dialog opened by the call
        // above.
        tap(R.id.share_post);
        usi.extraAPI(306, "{\"imagePath\":\"/no/such/file.png\"}");
        pump();
        step("11. extraAPI 100/101/102: role reports");
        // Sends the same role JSON under flags 100, 101 and 102, then one pump runs all three
        // reports.
        for (int flag = 100; flag <= 102; flag++) {
            usi.extraAPI(flag, "{ip:'127.0.0.1',createServerId:'1',serverId:'1',serverName:'S1',roleid:'r1',roleName:'Hero',"
                    + "roleLevel:'10',roleArea:'a',roleCareerLevel:'1',roleCreateTime:'1700000000000',rolePass:'',"
                    + "roleOnlineTime:'5',vipLevel:'0',partyName:'',partyId:'',partyRoleId:'',partyRoleName:'',"
                    + "fightvalue:'100',moneynum:'0',gender:'1',openDateTime:'1700000000',remainGold:'0',"
                    + "firstRechargeAmount:'0',totalRechargeAmount:'0'}");
        }
        pump();
        say("backend received roles " + server.received("role"));
        step("12. extraAPI 999: event tracking");
        usi.extraAPI(999, "{\"eventName\":\"level_up\"}");
        pump();
        step("4. logout from the game");
        usi.logout();
        pump();
        step("4. logout from the SDK's float menu");
        // Logs in again after the game-side logout, because the float ball appears only after a
        // login.
        guestLogin();
        completeLogin(usersign);
        ViewGroup content = game.get().findViewById(android.R.id.content);
        say("player taps the float ball");
        // UserCenterManager adds the float ball to android.R.id.content last, so the last child is
        // that ball.
        content.getChildAt(content.getChildCount() - 1).performClick();
        pump();
        // Confirms the logout dialog that the float ball's click opened.
        tap(R.id.jh_dialog_confirm);
        step("2. next session: the saved user logs in by token, no screen");
        // Logs in and completes to save a user, then a fresh UserSystemImpl runs init and login,
        // which should take the saved-user token path and open no screen.
        guestLogin();
        completeLogin(usersign);
        usi = new UserSystemImpl();
        usi.initSDK();
        pump();
        usi.login();
        pump();
        step("2. next session: a token the backend refuses clears the saved user");
        // Completes with a token the server refuses, so the next session's token login fails and
        // the saved user should be cleared.
        completeLogin("revoked-token");
        usi = new UserSystemImpl();
        usi.initSDK();
        pump();
        usi.login();
        pump();
        step("13. extraAPI 997: exit dialog; cancel answers 15, confirm 14 (the game then ends its process)");
        // Opens the exit dialog three times: 997 and the first exit are cancelled, and the second
        // exit is confirmed.
        usi.extraAPI(997, "{}");
        pump();
        tap(R.id.jh_dialog_cancel);
        VelvoNexSDK.newInstance().exit((code, data) -> say("exit answers " + code));
        pump();
        tap(R.id.jh_dialog_cancel);
        VelvoNexSDK.newInstance().exit((code, data) -> say("exit answers " + code));
        pump();
        tap(R.id.jh_dialog_confirm);
        step("14. findDigitsAndDots and the manifest's meta-data");
        // With the pattern "[0-9.]+", the digit-and-dot runs in "v1.2-b3" are "1.2" and "3"; what
        // the method returns from them is printed.
        say("findDigitsAndDots(\"v1.2-b3\") = " + usi.findDigitsAndDots("v1.2-b3", "[0-9.]+"));
        say("AF channel '" + SdkInfo.get().getAFChannel() + "', auto repay " + SdkInfo.get().isAutoRepay()
                + ", AdMob app id '" + SdkInfo.get().getAdmobAppId() + "'");
        server.stop();
    }

    /**
     * Plays a login through the screen. login() must start LoginActivity, which pump records in
     * lastStarted. The activity is built from that intent and its guest button is clicked. It is
     * then torn down and dropped from the watched list so its later intents are ignored.
     */
    private void guestLogin() throws Exception {
        usi.login();
        pump();
        game.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, lastStarted).setup();
        activities.add(login.get());
        say("player taps guest login");
        login.get().findViewById(R.id.jh_guest_login).performClick();
        pump();
        game.resume();
        login.pause().stop().destroy();
        activities.remove(login.get());
    }

    /**
     * Sends login completion as extraAPI 103, with the uid from the last successful login and the
     * given token as access_token.
     */
    private void completeLogin(String token) throws Exception {
        usi.extraAPI(103, "{\"user_name\":\"player\",\"uid\":\"" + uid + "\",\"access_token\":\"" + token + "\"}");
        pump();
    }

    /**
     * Looks the view up in the latest dialog only and casts it to TextView to print its label, so
     * viewId must name a TextView or subclass such as Button.
     */
    private void tap(int viewId) throws Exception {
        View button = ShadowDialog.getLatestDialog().findViewById(viewId);
        say("player taps " + ((TextView) button).getText());
        button.performClick();
        pump();
    }

    /** Lets background calls and the main looper run, then prints what showed up. */
    private void pump() throws Exception {
        // Forty rounds of idle plus a 10 ms sleep, about 400 ms, give background threads time to
        // post results that the next idle then runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (Activity a : activities) {
            // Drains every started intent of each watched activity, leaving lastStarted as the
            // last one drained. Implicit intents such as the store link print their data URI.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; lastStarted = i) {
                say("screen opened: " + (i.getComponent() != null ? i.getComponent().getShortClassName() : i.getData())
                        + (i.getBundleExtra("bundle") != null ? " " + i.getBundleExtra("bundle") : ""));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // isShowing skips a latest dialog that has already been dismissed.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            say("dialog shown: " + texts(dialog.getWindow().getDecorView()));
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            say("toast: " + toast);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logsSeen moves past every new entry, but only entries with these tags or message
        // prefixes are printed.
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals("AppsFlyer") || item.tag.equals("RewardedAdNetwork") || item.tag.equals("BillingClient")
                    || item.msg.startsWith("startPay") || item.msg.startsWith("iabProductDsStr")) {
                say("[" + item.tag + "] " + item.msg);
            }
        }
    }

    /**
     * Depth-first: each TextView gives its text in brackets, a ViewGroup joins its children's
     * results, and any other view gives "". A dialog with a message and two buttons yields
     * "[message][Cancel][OK]".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return "[" + ((TextView) view).getText() + "]";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void step(String name) {
        System.out.println("\n== " + name);
    }

    private static void say(String line) {
        System.out.println("   " + line);
    }
}

/*
 * Drives login end to end against the local backend: guest login through the login screen,
 * completion by extraAPI 103, which uploads the user and shows the floating ball, token login of
 * the saved user on a later session, logout from the game and from the ball, the exit dialog,
 * routing of token-login results and the throttled hiding of the ball. The helpers read what the
 * game heard from GameTestBase's event list and what reached the server, and most waits go through
 * await so background replies can land.
 */
package com.velvonex.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.mvvm.bus.Messenger;
import com.velvonex.sdk.VelvoNexSDK;
import com.velvonex.sdk.base.UserManager;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.UserEntity;
import com.velvonex.sdk.iapi.callback.UserEntityResult;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalvevio.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, its completion (extraAPI 103), token login, logout and exit, as the game calls them. */
public class LoginTest extends GameTestBase {

    private long count(String prefix) {
        // Counts recorded game events that start with the prefix, such as how many loginSucc
        // callbacks have arrived.
        return game.events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private boolean afLogged(String event) {
        // True if any line under the AppsFlyer log tag starts with logEvent followed by the event
        // name.
        return ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("logEvent " + event));
    }

    private View ball() {
        ViewGroup content = AppManager.getIns().getCurrActivity().findViewById(android.R.id.content);
        // The floating ball is taken to be the last child of the content view when it is an
        // ImageView; anything else counts as no ball.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ImageView ? last : null;
    }

    private String heard(String key) {
        // Pulls the key's value out of the latest event's map text, e.g. uid from loginSucc
        // {uid=abc, usersign=x} gives abc; the value stops at a comma or closing brace, and the
        // assert fails the test when the key is absent.
        Matcher m = Pattern.compile(key + "=([^,}]+)").matcher(game.events.get(game.events.size() - 1));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Guest login, then the game completes it with extraAPI 103; returns the user it got. */
    private UserEntity loginAndComplete() throws Exception {
        loginAsGuest();
        UserEntity user = new UserEntity();
        user.setUserId(heard("uid"));
        user.setAccessToken(heard("usersign"));
        // Counts user uploads first, so the wait below can tell that a new one arrived.
        int posted = server.received("user").size();
        usi.extraAPI(103, "{\"user_name\":\"Mia\",\"uid\":\"" + user.getUserId() + "\",\"access_token\":\"" + user.getAccessToken() + "\"}");
        // Completion counts as done only once the user upload has reached the server and the ball
        // is on screen.
        await(() -> server.received("user").size() > posted && ball() != null);
        return user;
    }

    @Test
    public void loginRefusedBeforeInitThenGuestLoginOnce() throws Exception {
        // Before initSDK, login must not open the login screen.
        usi.login();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        initSdk();
        loginAsGuest();
        assertEquals(1, server.received("guestLogin").size());
        // Event 0 is initSucc, so index 1 is the first login result, which must carry both a uid
        // and a usersign.
        assertTrue(game.events.get(1).matches("loginSucc \\{.*uid=\\w+.*\\}") && game.events.get(1).contains("usersign="));
        // A second login while already logged in neither opens the screen nor reports success
        // again.
        usi.login();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, count("loginSucc"));
    }

    @Test
    public void extraApi103CompletesLoginAndSavedUserLogsInByToken() throws Exception {
        initSdk();
        UserEntity user = loginAndComplete();
        assertEquals(1, server.received("vipInfo").size());
        await(() -> server.received("refundCheck").size() == 1); // sent beside the user upload, not before it
        assertEquals(user.getUserId(), server.received("user").get(0).get("userId").getAsString());
        assertTrue(SPUtil.getString("user").contains(user.getUserId()));
        assertEquals("Welcome back, Mia", ShadowToast.getTextOfLatestToast());
        await(() -> server.received("preRegister").size() == 1);

        usi._isLoginSuccess = false; // the next session: the saved user logs in by token, no screen
        usi.login();
        await(() -> count("loginSucc") == 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(user.getAccessToken(), server.received("tokenLogin").get(0).get("accessToken").getAsString());

        // With a token the backend doesn't accept, token login fails with code 1 and clears both
        // the in-memory user and the saved one.
        UserManager.newInstance().getUser().setAccessToken("forged");
        usi._isLoginSuccess = false;
        usi.login();
        await(() -> game.heard("loginFail 1 error_muti_login"));
        assertNull(UserManager.newInstance().getUser());
        assertEquals("", SPUtil.getString("user"));
    }

    @Test
    public void logoutAndFloatMenuLogoutClearTheUser() throws Exception {
        initSdk();
        loginAndComplete();
        try {
            // A null callback makes logout throw, and the ball and the user must both survive
            // that.
            LoginUiManager.get().logout(null);
            fail();
        } catch (RuntimeException expected) {
            assertNotNull(ball());
            assertNotNull(UserManager.newInstance().getUser());
        }
        usi.logout();
        assertEquals("logoutSucc", game.events.get(game.events.size() - 1));
        assertNull(ball());
        assertNull(UserManager.newInstance().getUser());

        loginAndComplete();
        // Clicking the ball opens a confirm dialog; confirming logs out just as usi.logout does
        // and also resets _isLoginSuccess.
        ball().performClick();
        clickDialogButton(R.id.jh_dialog_confirm);
        assertEquals(2, count("logoutSucc"));
        assertNull(ball());
        assertNull(UserManager.newInstance().getUser());
        assertFalse(usi._isLoginSuccess);
    }

    @Test
    public void exitConfirmAnswers14AndCancel15() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Exit shows a confirm dialog each time; confirm answers 14 and cancel answers 15 through
        // the callback.
        VelvoNexSDK.newInstance().exit((code, data) -> codes.add(code));
        clickDialogButton(R.id.jh_dialog_confirm);
        VelvoNexSDK.newInstance().exit((code, data) -> codes.add(code));
        clickDialogButton(R.id.jh_dialog_cancel);
        assertEquals(List.of(14, 15), codes);
        assertTrue(afLogged("sdk_logout"));
        // extraAPI 997 also opens a dialog with the same cancel button, and cancel dismisses it.
        usi.extraAPI(997, "{}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.jh_dialog_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tokenLoginResultsRouteByStatus() throws Exception {
        UserEntity user = new UserEntity();
        user.setUserId("u1");
        // The manager must exist before the message is sent; with no login callback waiting, a
        // success result only shows the restart-game dialog.
        LoginUiManager.get();
        Messenger.getDefault().send(new UserEntityResult(0, user), "token_login_callback");
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.jh_dialog_content);
        assertEquals(activity.getString(R.string.jh_login_fail_restart_game), text.getText().toString());

        List<Integer> codes = new ArrayList<>();
        // Now a callback is waiting: status 0 reports success, 15 opens the message page and
        // reports 15, and 3 reports failure code 1 and clears the user set just before.
        LoginUiManager.get().invokeLoginUI((code, result) -> codes.add(code));
        // Drops the login screen this call started, so the next started activity checked is the
        // message page.
        shadowOf(activity).getNextStartedActivity();
        Messenger.getDefault().send(new UserEntityResult(0, user), "token_login_callback");
        assertTrue(afLogged("af_login"));
        Messenger.getDefault().send(new UserEntityResult(15, user), "token_login_callback");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBundleExtra("bundle").getString("url")
                .endsWith("page/message?type=1"));
        UserManager.newInstance().onLoginRsp(user);
        Messenger.getDefault().send(new UserEntityResult(3, user), "token_login_callback");
        assertEquals(List.of(0, 15, 1), codes);
        assertNull(UserManager.newInstance().getUser());
    }

    @Test
    public void invokeLoginUiHidesTheBallAtMostOncePerSecond() throws Exception {
        LoginUiManager.get();
        // Event 5 puts the ball on screen, so the call below has a ball to hide.
        ObserverManager.getInstance().notifyObservers(new EventMessage(5));
        LoginUiManager.get().invokeLoginUI((code, result) -> { });
        assertNull(ball());
        ObserverManager.getInstance().notifyObservers(new EventMessage(5));
        LoginUiManager.get().invokeLoginUI((code, result) -> { });
        // A second call within a second of the first leaves the ball shown.
        assertNotNull(ball());
        // After a full second, the next call hides it again.
        Thread.sleep(1000);
        LoginUiManager.get().invokeLoginUI((code, result) -> { });
        assertNull(ball());
    }
}

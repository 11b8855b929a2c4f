/*
 * Base for the SDK tests under Robolectric: before each test it clears the SDK's singletons,
 * starts a local backend and sets the velvonex.base_url property to its address, registers a
 * recording game as the user-action and native listener, fixes the Android id and builds a resumed
 * plain Activity. Subclasses then call initSdk and loginAsGuest and wait with await or settle,
 * which run the main looper while background threads finish.
 */
package org.jalvevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import backendstub.BackendServer;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.ui.activity.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game around UserSystemImpl: a fresh SDK (its singletons reset), the backend stand-in on
 * a free port, a resumed game activity, and a record of everything the game hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected BackendServer server;
    protected ActivityController<Activity> gameController;
    protected Activity activity;
    protected RecordingGame game;
    protected UserSystemImpl usi;

    /**
     * Stores each user-action callback as short text such as logoutSucc or loginFail 1 msg, and
     * each native result as its raw data, in arrival order.
     */
    public static class RecordingGame implements UserAction {
        public final List<String> events = new ArrayList<>();
        public final List<String> natives = new ArrayList<>();

        public void onSDKInitSucc() { events.add("initSucc"); }
        public void onLoginResultSucc(Map<String, Object> params) { events.add("loginSucc " + params); }
        public void onLoginResultFail(int code, String msg) { events.add("loginFail " + code + " " + msg); }
        public void onLogoutSucc() { events.add("logoutSucc"); }
        public void onLogoutFail(int code, String msg) { events.add("logoutFail " + code + " " + msg); }

        public boolean heard(String prefix) {
            return events.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }

    @Before
    public void setUpGame() throws Exception {
        // Runs first, so everything built below binds to fresh singletons and not to a previous
        // test's.
        resetSingletons();
        server = BackendServer.start();
        System.setProperty("velvonex.base_url", server.baseUrl());
        game = new RecordingGame();
        UserSystemCenter.getInstance().setUserAction(game);
        NativeCallbackManager.getInstance().setListener((action, data) -> game.natives.add(data));
        // A fixed Android id, so every run reports the same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // setup takes the activity through create, start and resume.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        activity = gameController.get();
        usi = new UserSystemImpl();
    }

    @After
    public void tearDownGame() {
        server.stop();
    }

    /** Nulls every lazily created singleton (a static, non-final field of its own class's type). */
    private void resetSingletons() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        String marker = "org/jalvevio/UserSystemImpl.class";
        // The class file lies under org/jalvevio, so three getParent calls reach the root of the
        // compiled classes.
        Path root = new File(loader.getResource(marker).toURI()).toPath().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Turns a relative path into a class name, e.g. org/jalvevio/Constant.class gives
                // org.jalvevio.Constant.
                String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                // false loads the class without running its static initializers.
                Class<?> cls = Class.forName(name, false, loader);
                for (Field f : cls.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only static, non-final fields typed as their own class count as singleton
                    // holders; final ones are left alone.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == cls) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        }
    }

    /** Runs the main looper, letting background calls land, until cond holds (10 s at most). */
    protected void await(BooleanSupplier cond) throws InterruptedException {
        // 1000 rounds of about 10 ms give the 10 s limit; the check follows each idle, so it
        // returns as soon as the condition holds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        // The message lists everything the game heard, to show how far the flow got.
        fail("condition not reached; game heard " + game.events + " " + game.natives);
    }

    /** Lets pending background and main-looper work finish. */
    protected void settle() throws InterruptedException {
        // A fixed 30 rounds, about 300 ms, with no condition; await is for when there is something
        // to wait for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected void initSdk() throws InterruptedException {
        usi.initSDK();
        // The settle lets work started by init finish before the test goes on.
        await(() -> game.heard("initSucc"));
        settle();
    }

    /** The game calls login; the player taps the guest button on the screen that opens. */
    protected void loginAsGuest() throws InterruptedException {
        // Only events after this point are searched, so an earlier login's success doesn't end the
        // wait.
        int before = game.events.size();
        usi.login();
        settle();
        // The intent login started, used to build the login screen as the system would.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The game activity pauses while the login screen is in front and resumes afterwards, as
        // on a device.
        gameController.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login.get().findViewById(R.id.jh_guest_login).performClick();
        await(() -> game.events.subList(before, game.events.size()).stream().anyMatch(e -> e.startsWith("loginSucc")));
        gameController.resume();
        // The login screen is torn down so no live activity is left for the next step.
        login.pause().stop().destroy();
    }

    protected void clickDialogButton(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        // Idling runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

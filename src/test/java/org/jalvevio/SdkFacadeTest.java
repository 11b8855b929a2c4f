/*
 * Drives the SDK object usi through initSDK and extraAPI codes, then checks the effects from
 * outside. It looks at the POST bodies the loopback backend stub recorded per path, the next
 * activity Robolectric saw started, what the game listener heard, and lines the logging stubs
 * wrote. The activity, usi, game and server, and the initSdk, settle and await helpers, come from
 * GameTestBase.
 */
package org.jalvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvonex.mvvm.base.ContainerActivity;
import com.velvonex.sdk.login.LoginUiManager;
import com.velvonex.sdk.ui.fragment.WebViewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The facade's features through UserSystemImpl: init, web pages, store listing, roles, events. */
public class SdkFacadeTest extends GameTestBase {

    /**
     * Pops the next started intent from Robolectric's queue, so each call consumes one page and
     * calls must follow the order in which pages were opened. The intent is returned so a test can
     * build the activity from it.
     */
    private Intent assertPage(String title, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WebViewFragment.class.getCanonicalName(), intent.getStringExtra("fragment"));
        assertEquals(title, intent.getBundleExtra("bundle").getString("title"));
        assertEquals(url, intent.getBundleExtra("bundle").getString("url"));
        return intent;
    }

    @Test
    public void initFetchesConfigurationOnceAndRefusesRepeat() throws Exception {
        initSdk();
        usi.initSDK();
        settle();
        // received keeps one body per POST, so a size of 1 shows the repeated initSDK sent nothing
        // and raised no second initSucc.
        assertEquals(1, server.received("init").size());
        assertEquals("[initSucc]", game.events.toString());
    }

    @Test
    public void webPagesOpenWithTitleAndUrl() throws Exception {
        initSdk();
        usi.extraAPI(407, "{\"title\":\"News\",\"url\":\"" + server.baseUrl() + "page/news\"}");
        // Building the activity from the intent checks that the page really loads, not only that
        // it was requested.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class,
                assertPage("News", server.baseUrl() + "page/news")).setup().get();
        assertEquals("News", page.getTitle());
        // The content root's first child is the fragment's container, whose first child is the
        // WebView.
        ViewGroup container = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) container.getChildAt(0);
        assertEquals(server.baseUrl() + "page/news", shadowOf(web).getLastLoadedUrl());

        usi.extraAPI(309, "");
        // These URLs come from the stub's init answer: its policy list and customerUrl point at
        // its own page/ paths.
        assertPage("Privacy Policy", server.baseUrl() + "page/privacy");
        usi.extraAPI(150, "");
        assertPage("Customer Service", server.baseUrl() + "page/customer");
        LoginUiManager.get().useProtocol();
        assertPage("User Agreement", server.baseUrl() + "page/terms");

        // 407 without a title or without a url opens nothing; assertPage consumed every earlier
        // intent, so the queue must now be empty.
        usi.extraAPI(407, "{\"url\":\"http://example.com\"}");
        usi.extraAPI(407, "{\"title\":\"News\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeListingOpensAndGameHears408() throws Exception {
        // No initSdk here: the listing opens, and the game hears 408 with retCode 0, before init.
        usi.extraAPI(408, "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        JSONObject heard = new JSONObject(game.natives.get(0));
        assertEquals(408, heard.getInt("type"));
        assertEquals(0, heard.getInt("retCode"));
    }

    @Test
    public void roleFlagsUploadTypes9And8And11() throws Exception {
        JSONObject role = new JSONObject();
        // Each role field's value is its own name plus 1 (roleid gives roleid1), which the last
        // check finds under roleId in the upload.
        for (String key : ("ip createServerId serverId serverName roleid roleName roleLevel roleArea roleCareerLevel"
                + " roleCreateTime rolePass roleOnlineTime vipLevel partyName partyId partyRoleId partyRoleName"
                + " fightvalue moneynum gender openDateTime remainGold firstRechargeAmount totalRechargeAmount").split(" ")) {
            role.put(key, key + "1");
        }
        int[][] flagToType = {{100, 9}, {101, 8}, {102, 11}};
        for (int i = 0; i < 3; i++) {
            usi.extraAPI(flagToType[i][0], role.toString());
            // Copied into an effectively final local for the lambda; await holds until the nth
            // role body has arrived before get(i) reads it.
            int n = i + 1;
            await(() -> server.received("role").size() == n);
            assertEquals(flagToType[i][1], server.received("role").get(i).get("type").getAsInt());
        }
        assertEquals("roleid1", server.received("role").get(0).getAsJsonObject("role").get("roleId").getAsString());
    }

    @Test
    public void trackEventReachesAppsFlyer() {
        usi.extraAPI(999, "{\"eventName\":\"level_up\"}");
        // The AppsFlyer stub logs "logEvent <name> <values>", so only the prefix is matched.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("logEvent level_up")));
    }

    @Test
    public void initFailsWhenBackendIsDown() throws Exception {
        // Stopping the backend first makes the init request fail: retCode = 2 in the UserSystem
        // log, _isInited still false and no game event.
        server.stop();
        usi.initSDK();
        await(() -> ShadowLog.getLogsForTag("UserSystem").stream().anyMatch(l -> l.msg.contains("retCode = 2")));
        assertFalse(usi._isInited);
        assertTrue(game.events.isEmpty());
    }
}

/*
 * Checks rewarded ads and sharing as the game sees them: each result reaches the game as JSON
 * through the native listener that GameTestBase records in game.natives. An ad result's isEnd is
 * true only when a reward came before the close, and sharing reports post as state 1 and cancel as
 * state 2.
 */
package org.jalvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iconsource.JhIconSourceAd;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Rewarded ads (extraAPI 163) and Facebook sharing (extraAPI 306) through UserSystemImpl. */
public class AdShareTest extends GameTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String ad(boolean isEnd, String adId) {
        // Builds the exact JSON expected for an ad result, e.g. ad(true, "ad1") gives
        // {"type":163,"data":{"isEnd":true,"adId":"ad1"}}.
        return "{\"type\":163,\"data\":{\"isEnd\":" + isEnd + ",\"adId\":\"" + adId + "\"}}";
    }

    @Test
    public void rewardedAdAfterInitEndsTrue() throws Exception {
        initSdk();
        await(() -> JhIconSourceAd.newInstance().isReady());
        // The ad network's first log must be its init with the configured key.
        assertEquals("init appKey=stub-ad-key", ShadowLog.getLogsForTag("RewardedAdNetwork").get(0).msg);
        usi.extraAPI(163, "{\"adId\":\"ad1\"}");
        await(() -> !game.natives.isEmpty());
        assertEquals("[" + ad(true, "ad1") + "]", game.natives.toString());
    }

    @Test
    public void adNotReadyOrClosedWithoutRewardEndsFalse() {
        // Without init no ad is ready, so the request answers false at once with the requested id.
        usi.extraAPI(163, "{\"adId\":\"ad2\"}");
        assertEquals(ad(false, "ad2"), game.natives.get(0));

        // The network's reports, as it would send them.
        UserSystemAdCallBack ad = new UserSystemAdCallBack(usi);
        ad.onAdShowed();
        // Close before any reward answers false, a failure answers false, and a close after a
        // reward answers true, each with ad2.
        ad.onAdClosed();
        ad.onAdFailed("no fill");
        ad.onAdRewarded("Reward", 1);
        ad.onAdClosed();
        assertEquals(ad(false, "ad2"), game.natives.get(1));
        assertEquals(ad(false, "ad2"), game.natives.get(2));
        assertEquals(ad(true, "ad2"), game.natives.get(3));
    }

    @Test
    public void shareShowsImageThenPostAndCancelReachGame() throws Exception {
        File png = tmp.newFile("shot.png");
        // Writes a real 8 by 8 PNG, so the share dialog has an image to decode into its view.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String request = new JSONObject().put("imagePath", png.getPath()).toString();

        usi.extraAPI(306, request);
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.share_image)).getDrawable());
        clickDialogButton(R.id.share_post);
        usi.extraAPI(306, request);
        clickDialogButton(R.id.share_cancel);
        // A path with no file adds nothing to what the game hears, so only the two earlier states
        // are recorded.
        usi.extraAPI(306, "{\"imagePath\":\"" + tmp.getRoot() + "/missing.png\"}");
        assertEquals("[{\"type\":306,\"state\":1}, {\"type\":306,\"state\":2}]", game.natives.toString());
    }
}

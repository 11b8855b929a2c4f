/*
 * Checks how SdkInfo reads the application's manifest meta-data: the AF channel, the auto re-pay
 * switch and the ads app id, plus the digit-and-dot filter on UserSystemImpl. Each test installs
 * an empty meta-data bundle, then fills it step by step and reads the getter again after each
 * change.
 */
package com.velvonex.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.jalvevio.GameTestBase;
import org.junit.Test;

public class SdkInfoTest extends GameTestBase {

    /** The app's manifest meta-data, as the game's build would declare it. */
    private Bundle metaData() {
        Bundle metaData = new Bundle();
        // Puts this bundle into the package info that Robolectric's package manager serves, so
        // later puts into it are seen by SdkInfo without reinstalling.
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        return metaData;
    }

    @Test
    public void afChannelIsCachedOnceFound() {
        Bundle metaData = metaData();
        assertEquals("", SdkInfo.get().getAFChannel());
        metaData.putString("CHANNEL", "google");
        assertEquals("google", SdkInfo.get().getAFChannel());
        metaData.putString("CHANNEL", "other");
        // Still google: once a non-empty channel has been read it is kept, so a later change to
        // the meta-data is ignored.
        assertEquals("google", SdkInfo.get().getAFChannel());
    }

    @Test
    public void autoRepayReadsAnyCaseTrueAndDefaultsOn() {
        Bundle metaData = metaData();
        assertTrue(SdkInfo.get().isAutoRepay());
        metaData.putString("velvonex_auto_repay", "TRUE");
        assertTrue(SdkInfo.get().isAutoRepay());
        // A boolean false must switch it off as well as string values, and the string no below
        // also reads as off.
        metaData.putBoolean("velvonex_auto_repay", false);
        assertFalse(SdkInfo.get().isAutoRepay());
        metaData.putString("velvonex_auto_repay", "no");
        assertFalse(SdkInfo.get().isAutoRepay());
    }

    @Test
    public void admobAppIdOrEmpty() {
        Bundle metaData = metaData();
        assertEquals("", SdkInfo.get().getAdmobAppId());
        metaData.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        assertEquals("ca-app-pub-1~2", SdkInfo.get().getAdmobAppId());
    }

    @Test
    public void findDigitsAndDotsJoinsMatches() {
        // Every match of the pattern is joined: v1.2-b3 matches 1.2 and 3, giving 1.23; no match
        // gives an empty string.
        assertEquals("1.23", usi.findDigitsAndDots("v1.2-b3", "[0-9.]+"));
        assertEquals("", usi.findDigitsAndDots("abc", "[0-9.]+"));
    }
}

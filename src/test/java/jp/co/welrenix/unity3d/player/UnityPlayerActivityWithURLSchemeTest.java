/*
 * Checks under Robolectric that UnityPlayerActivityWithURLScheme hands the data URI of each view
 * intent to UnityPlayer, which keeps every call in its static received list as an array of object
 * name, method and message. Intents of another action, and view intents without data, must send
 * nothing.
 */
package jp.co.welrenix.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityWithURLSchemeTest {

    @Before
    public void clear() {
        // received is static and shared by every test, so it is emptied before each one.
        UnityPlayer.received.clear();
    }

    @Test
    public void viewIntentsAtLaunchAndLaterReachTheGame() {
        ActivityController<UnityPlayerActivityWithURLScheme> controller = Robolectric.buildActivity(
                UnityPlayerActivityWithURLScheme.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("superstarbts://open?stage=3"))).setup();
        // newIntent delivers a second view intent to the activity that is already running.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("superstarbts://gacha/42")));

        assertEquals(2, UnityPlayer.received.size());
        assertArrayEquals(new String[]{"URLSchemeReceiver", "Receive", "superstarbts://open?stage=3"},
                UnityPlayer.received.get(0));
        // Calls keep their arrival order: the launch link first, the later link second.
        assertEquals("superstarbts://gacha/42", UnityPlayer.received.get(1)[2]);
    }

    @Test
    public void mainIntentAndViewWithoutDataSendNothing() {
        Robolectric.buildActivity(UnityPlayerActivityWithURLScheme.class,
                new Intent(Intent.ACTION_MAIN)).setup().newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(0, UnityPlayer.received.size());
    }
}

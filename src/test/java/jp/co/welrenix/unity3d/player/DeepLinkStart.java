/*
 * Command-line runner: main stores the link in the deeplink system property, runs the start test
 * through JUnitCore in the same JVM, and exits 0 on success, 1 on failure and 2 on wrong usage.
 * start reads the property back, wraps it in an ACTION_VIEW intent and takes
 * UnityPlayerActivityWithURLScheme through Robolectric's setup, which runs its create, start and
 * resume steps.
 */
package jp.co.welrenix.unity3d.player;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher activity under Robolectric, its Android host, with the deep link given
 * on the command line; the Unity stand-in prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkStart {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: DeepLinkStart <link>, e.g. superstarbts://open?stage=3");
            System.exit(2);
        }
        System.setProperty("deeplink", args[0]);
        System.exit(JUnitCore.runClasses(DeepLinkStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("deeplink")));
        Robolectric.buildActivity(UnityPlayerActivityWithURLScheme.class, intent).setup();
    }
}

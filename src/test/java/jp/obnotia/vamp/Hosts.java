package jp.obnotia.vamp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.function.BooleanSupplier;

import jp.obnotia.vamp.ar.AREndCard;
import jp.obnotia.vamp.ar.ARError;

/**
 * What the tests and the example need from their host: waiting for the background and the main
 * looper, and finding a view.
 */
public final class Hosts {
    private Hosts() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The first view of that class under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An end card listener that writes down each call: "close", "link" or "error CODE". */
    public static AREndCard.AREndCardListener record(final List<String> heard) {
        return new AREndCard.AREndCardListener() {
            @Override
            public void onClose() {
                heard.add("close");
            }

            @Override
            public void onError(ARError error) {
                heard.add("error " + error.getErrorCode());
            }

            @Override
            public void onOpenLink() {
                heard.add("link");
            }
        };
    }
}

/*
 * Static helpers for Robolectric runs, whose main looper stays paused until something drives it.
 * until runs queued main-looper work and polls a condition, sleeping between rounds so background
 * threads can deliver. find walks a view tree. The two record methods build listeners that turn
 * each callback into a short string, appended to a list the caller owns, so tests can compare
 * whole call sequences.
 */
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
        // 1000 rounds with a 10 ms sleep give the ten seconds, plus whatever time the looper work
        // takes.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so one that already holds still runs the
            // queued work once; until(() -> true) is just that single drain.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The first view of that class under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Pre-order: root itself is checked first, then each child's subtree in index order;
        // returns null when nothing matches.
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

    /**
     * A VAMP listener that writes down and prints each call: "start NETWORK", "loaded NETWORK",
     * "not loaded ERROR", "failed ERROR", "completed", "closed", "expired", or the new state.
     */
    public static VAMP.Listener record(final List<String> heard, final String placementId) {
        return new VAMP.Listener() {
            // Prints the placement id given to record, not the one each callback receives, and
            // appends only the call string, without the event.
            private void heard(String call, AdEvent event) {
                System.out.println("VAMP listener: " + placementId + " " + call + (event == null ? "" : " (" + event + ")"));
                heard.add(call);
            }

            @Override
            public void onStartLoading(String placementId, AdEvent event) {
                heard("start " + event.getAdnwName(), event);
            }

            @Override
            public void onLoaded(String placementId, AdEvent event, boolean success) {
                // A failed adapter load is recorded as not loaded with its error; tests tell this
                // apart from failed, which ends the whole load.
                heard(success ? "loaded " + event.getAdnwName() : "not loaded " + event.getError(), event);
            }

            @Override
            public void onFailed(String placementId, AdEvent event) {
                heard("failed " + event.getError(), event);
            }

            @Override
            public void onCompleted(String placementId, AdEvent event) {
                heard("completed", event);
            }

            @Override
            public void onClosed(String placementId, AdEvent event) {
                heard("closed", event);
            }

            @Override
            public void onExpired(String placementId, AdEvent event) {
                heard("expired", event);
            }

            @Override
            public void onStateChanged(String oldState, String newState) {
                // Only the new state is kept, e.g. LOADED or IDLE, which tests wait for; there is
                // no event to print.
                heard(newState, null);
            }
        };
    }
}

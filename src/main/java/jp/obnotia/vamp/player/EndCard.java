/*
 * Contract for showing and hiding a card over a given activity.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;

/**
 * A card shown over an activity once an ad has played.
 */
public interface EndCard {
    void show(Activity activity);

    void hide(Activity activity);
}

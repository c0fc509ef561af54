/*
 * Shows an AR end card by starting ARActivity with the configuration, this card's broadcast id and
 * the AR object as intent extras. It then turns the broadcasts that come back for that id into
 * listener calls. The broadcast id is taken once from the clock at construction, so every show of
 * one card shares it. Results are posted through a Handler bound to the looper of the thread that
 * built the card, so that thread needs a looper and the listener runs on it. hide has no effect.
 */
package jp.obnotia.vamp.ar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import jp.obnotia.vamp.Clock;
import jp.obnotia.vamp.broadcast.ArBroadcastReceiver;
import jp.obnotia.vamp.diagnostics.Logger;
import jp.obnotia.vamp.player.EndCard;

public final class AREndCard implements EndCard {

    private ARConfiguration configuration;

    /**
     * Receiver for results of the current show. It is null before show and after a close or an
     * error.
     */
    ArBroadcastReceiver loader;

    private Context context;

    private long broadcastId;

    AREndCardListener listener;

    private ARObject arObject;

    Handler handler = new Handler();

    public interface AREndCardListener {
        void onClose();

        void onError(ARError arError);

        void onOpenLink();
    }

    public AREndCard(Context context, ARObject arObject) {
        this.context = context;
        this.broadcastId = Clock.now();
        this.arObject = arObject;
    }

    public final void setConfiguration(ARConfiguration configuration) {
        this.configuration = configuration;
    }

    public final void setListener(AREndCardListener listener) {
        this.listener = listener;
    }

    public final void setArObject(ARObject arObject) {
        this.arObject = arObject;
    }

    @Override
    public final void show(Activity activity) {
        // Registered before the activity starts so that no early result is missed. Each call to
        // show replaces the receiver of an earlier call, and it is unregistered on CLOSE or on an
        // error, which also ends the activity.
        if (this.loader != null) {
            this.loader.unregister();
        }
        this.loader = new ArBroadcastReceiver(broadcastId, broadcastListener);
        this.loader.register(context);

        if (configuration == null) {
            // A default configuration is created on the first show and kept for later shows.
            configuration = new ARConfiguration();
        }

        Intent intent = new Intent(activity, ARActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", configuration);
        intent.putExtra("jp.obnotia.vamp.ar.ARBroadcastIdentifier", broadcastId);
        // Without an AR object the activity still starts, only without that extra.
        if (arObject != null) {
            intent.putExtra("jp.obnotia.vamp.ar.ARObjectKey", arObject);
        } else {
            Logger.debug("arObject is null.");
        }

        activity.startActivity(intent);
    }

    private ArBroadcastReceiver.ArResultListener broadcastListener = new ArBroadcastReceiver.ArResultListener() {
        @Override
        public void onResult(final int code, final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A code outside the enum, such as 7, gives a null error code, so it lands in
                    // the last branch and is reported through onError.
                    ARError error = new ARError(code, message);

                    if (error.getErrorCode() == ARError.ErrorCode.CLOSE) {
                        if (listener != null) {
                            listener.onClose();
                        }
                        if (loader != null) {
                            loader.unregister();
                            loader = null;
                        }
                    } else if (error.getErrorCode() == ARError.ErrorCode.OPEN_LINK) {
                        if (listener != null) {
                            listener.onOpenLink();
                        }
                    } else if (error.getErrorCode() != ARError.ErrorCode.NO_ERROR) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                        if (loader != null) {
                            loader.unregister();
                            loader = null;
                        }
                    }
                }
            });
        }
    };

    @Override
    public final void hide(Activity activity) {
    }
}

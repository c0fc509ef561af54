/*
 * Passes a result code and message between parts of one app through LocalBroadcastManager. send
 * posts an intent tagged with a long id, and each registered ArBroadcastReceiver hands only
 * intents carrying its own id to its ArResultListener. A receiver hears nothing until register is
 * called, and unregister detaches it again.
 */
package jp.obnotia.vamp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import jp.obnotia.vamp.diagnostics.Logger;
import jp.obnotia.vamp.player.VAMPPlayerError;

public final class ArBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION = "jp.obnotia.vamp.ar.action";
    private static final String BROADCAST_IDENTIFIER = "jp.obnotia.vamp.ar.ARBroadcastIdentifier";
    private static final String CODE = "jp.obnotia.vamp.ar.code";
    private static final String MESSAGE = "jp.obnotia.vamp.ar.message";
    /**
     * Shared by every instance and built by the first constructor call with the single ACTION, so
     * any instance reaching register already has a non-null filter.
     */
    private static IntentFilter filter;

    /**
     * Id this receiver answers to; compared with the extra that send writes.
     */
    private final long broadcastId;
    /**
     * Application context saved by register; null means not registered, and unregister uses it as
     * its guard.
     */
    private Context context;
    private ArResultListener listener;

    public ArBroadcastReceiver(long broadcastId, ArResultListener listener) {
        this.broadcastId = broadcastId;
        this.listener = listener;
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(ACTION);
        }
    }

    /**
     * Returns LocalBroadcastManager's result, which says whether any receiver for ACTION was
     * registered, not whether one with this id got it; using the application context gives the
     * same manager whatever Context is passed.
     */
    public static boolean send(Context context, long broadcastId, int code, String reason) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(BROADCAST_IDENTIFIER, broadcastId);
        intent.putExtra(CODE, code);
        intent.putExtra(MESSAGE, reason);
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        return manager.sendBroadcast(intent);
    }

    /**
     * Exceptions from unregistering are swallowed and context is cleared anyway, so a second call
     * does nothing.
     */
    public final void unregister() {
        if (context != null) {
            try {
                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                manager.unregisterReceiver(this);
            } catch (Exception e) {
            }
            context = null;
        }
    }

    /**
     * A registration failure is logged, not thrown, and context stays set.
     */
    public final void register(Context context) {
        this.context = context.getApplicationContext();
        try {
            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.context);
            manager.registerReceiver(this, filter);
        } catch (Exception e) {
            Logger.error(VAMPPlayerError.UNSPECIFIED.toString(), e);
        }

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing id reads as -1, so intents without the extra are dropped unless this
        // receiver's own id is -1; send(ctx, 7, 0, "ok") reaches only receivers built with id 7.
        long broadcastId = intent.getLongExtra(BROADCAST_IDENTIFIER, -1);
        if (this.broadcastId == broadcastId && ACTION.equals(intent.getAction())) {
            if (listener != null) {
                // The code was stored as an int extra, so the Serializable read comes back boxed
                // and the cast unboxes it.
                int code = (int) intent.getSerializableExtra(CODE);
                String reason = (String) intent.getSerializableExtra(MESSAGE);
                listener.onResult(code, reason);
            }
        }

    }

    public static interface ArResultListener {
        public void onResult(int code, String reason);
    }

}

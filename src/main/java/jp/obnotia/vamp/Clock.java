package jp.obnotia.vamp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import jp.obnotia.vamp.diagnostics.Logger;
import jp.obnotia.vamp.network.HttpRequestTask;

/**
 * The library's shared helpers: time, links and HTTP tasks.
 */
public class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Opens the URL with a VIEW intent; a new task is asked for, or needed when the context is
     * not an activity.
     */
    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("No activity opens " + url, e);
        }
    }

    /**
     * Runs the task on the thread pool, so that requests do not wait for one another.
     */
    public static void execute(HttpRequestTask task, String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }
}

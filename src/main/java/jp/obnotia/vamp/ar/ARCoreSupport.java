package jp.obnotia.vamp.ar;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.obnotia.vamp.ar.view.ModeToggleView;

/**
 * Forwards mode toggles to the activity. The static helpers reach ARCore only by reflection, so
 * the app still loads without it.
 */
public class ARCoreSupport implements ModeToggleView.OnModeChangeListener {
    private ARActivity activity;

    public interface AvailabilityCallback {
        void onAvailabilityChecked(boolean z);
    }

    @Override
    public void onModeChanged(String str) {
        this.activity.switchMode(str);
    }

    /**
     * Integer results of requestArCoreInstall. values() returns a copy, so callers cannot alter
     * VALUES.
     */
    public static final class InstallResult {
        public static final int REQUESTED = 1;
        public static final int INSTALLED = 2;
        public static final int UNAVAILABLE = 3;
        private static final int[] VALUES = {REQUESTED, INSTALLED, UNAVAILABLE};

        protected InstallResult() {
        }

        public static int[] values() {
            return (int[]) VALUES.clone();
        }
    }

    ARCoreSupport(ARActivity aRActivity) {
        this.activity = aRActivity;
    }

    /**
     * Prefers the four-argument requestInstall with OPTIONAL and FEATURE. If either constant is
     * not found by upper-cased name, it falls back to the two-argument form. Any status other than
     * INSTALL_REQUESTED or INSTALLED maps to UNAVAILABLE. Exceptions are printed and rethrown.
     */
    public static int requestArCoreInstall(Activity activity, boolean z) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> cls = Class.forName("com.google.ar.core.ArCoreApk");
            Class<?> cls2 = Class.forName("com.google.ar.core.ArCoreApk$InstallBehavior");
            Class<?> cls3 = Class.forName("com.google.ar.core.ArCoreApk$UserMessageType");
            Method method = cls.getMethod("getInstance", new Class[0]);
            Object obj = null;
            Object invoke = method.invoke(cls, new Object[0]);
            Object obj2 = null;
            for (Object obj3 : cls2.getEnumConstants()) {
                if (obj3.toString().toUpperCase().equals("OPTIONAL")) {
                    obj2 = obj3;
                }
            }
            for (Object obj4 : cls3.getEnumConstants()) {
                if (obj4.toString().toUpperCase().equals("FEATURE")) {
                    obj = obj4;
                }
            }
            if (obj2 == null || obj == null) {
                Object[] objArr = {activity, Boolean.valueOf(z)};
                Object invoke2 = cls.getMethod("requestInstall", Activity.class, Boolean.TYPE).invoke(invoke, objArr);
                invoke2.toString().toUpperCase();
                if (invoke2.toString().toUpperCase().equals("INSTALL_REQUESTED")) {
                    return InstallResult.REQUESTED;
                }
                if (invoke2.toString().toUpperCase().equals("INSTALLED")) {
                    return InstallResult.INSTALLED;
                }
                return InstallResult.UNAVAILABLE;
            }
            Object[] objArr2 = {activity, Boolean.valueOf(z), obj2, obj};
            Object invoke3 = cls.getMethod("requestInstall", Activity.class, Boolean.TYPE, cls2, cls3).invoke(invoke, objArr2);
            invoke3.toString().toUpperCase();
            if (invoke3.toString().toUpperCase().equals("INSTALL_REQUESTED")) {
                return InstallResult.REQUESTED;
            }
            if (invoke3.toString().toUpperCase().equals("INSTALLED")) {
                return InstallResult.INSTALLED;
            }
            return InstallResult.UNAVAILABLE;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static void checkAvailability(final AvailabilityCallback availabilityCallback, final Context context) {
        try {
            Class<?> cls = Class.forName("com.google.ar.core.ArCoreApk");
            Class<?> cls2 = Class.forName("com.google.ar.core.ArCoreApk$Availability");
            Object invoke = cls.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            Object invoke2 = cls.getMethod("checkAvailability", Context.class).invoke(invoke, context);
            // a transient result is checked again shortly
            if (((Boolean) cls2.getMethod("isTransient", new Class[0]).invoke(invoke2, new Object[0])).booleanValue()) {
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // looper thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ARCoreSupport.checkAvailability(availabilityCallback, context);
                    }
                }, 200);
            }
            // The callback still fires now for a transient result, so it can be called again after
            // the 200 ms retry.
            boolean booleanValue = ((Boolean) cls2.getMethod("isSupported", new Class[0]).invoke(invoke2, new Object[0])).booleanValue();
            if (availabilityCallback != null) {
                availabilityCallback.onAvailabilityChecked(booleanValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure reports the device as unsupported.
            if (availabilityCallback != null) {
                availabilityCallback.onAvailabilityChecked(false);
            }
        }
    }

    /**
     * True only when both the ARCore session and Sceneform node classes are present.
     */
    public static boolean isArCoreAvailable() {
        try {
            Class.forName("com.google.ar.core.Session");
            Class.forName("com.google.ar.sceneform.Node");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // No active network counts as not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

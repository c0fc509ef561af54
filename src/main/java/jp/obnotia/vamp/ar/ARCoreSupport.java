/*
 * Wraps ARCore through reflection, so the app can still run when the library is absent. It turns
 * an install request into one of three int codes, checks availability with a delayed re-check for
 * transient results, tests whether the ARCore and Sceneform classes load, and reports network
 * connectivity. An instance also serves as the mode toggle's listener and passes each new mode to
 * ARActivity.switchMode.
 */
package jp.obnotia.vamp.ar;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.obnotia.vamp.ar.view.ModeToggleView;

public class ARCoreSupport implements ModeToggleView.OnModeChangeListener {
    /**
     * The activity whose switchMode receives each mode change.
     */
    private ARActivity activity;

    public interface AvailabilityCallback {
        void onAvailabilityChecked(boolean supported);
    }

    @Override
    public void onModeChanged(String mode) {
        this.activity.switchMode(mode);
    }

    /**
     * Int codes instead of an enum. values returns a copy, so callers cannot change the shared
     * array.
     */
    public static final class InstallResult {
        public static final int REQUESTED = 1;
        public static final int INSTALLED = 2;
        public static final int UNAVAILABLE = 3;
        private static final int[] VALUES = {REQUESTED, INSTALLED, UNAVAILABLE};

        protected InstallResult() {
        }

        public static int[] values() {
            return VALUES.clone();
        }
    }

    ARCoreSupport(ARActivity activity) {
        this.activity = activity;
    }

    /**
     * Prefers the four-argument requestInstall with the OPTIONAL behavior and the FEATURE message
     * type. If either constant is not found by name, it falls back to the two-argument form. In
     * both paths the status name maps INSTALL_REQUESTED to 1, INSTALLED to 2, and anything else to
     * 3. Exceptions are printed and rethrown, and onResume turns them into sessionInitFailed.
     */
    public static int requestArCoreInstall(Activity activity, boolean userRequestedInstall) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> arCoreApkClass = Class.forName("com.google.ar.core.ArCoreApk");
            Class<?> installBehaviorClass = Class.forName("com.google.ar.core.ArCoreApk$InstallBehavior");
            Class<?> messageTypeClass = Class.forName("com.google.ar.core.ArCoreApk$UserMessageType");
            Method getInstance = arCoreApkClass.getMethod("getInstance");
            Object messageType = null;
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object arCoreApk = getInstance.invoke(arCoreApkClass);
            Object installBehavior = null;
            for (Object behavior : installBehaviorClass.getEnumConstants()) {
                if (behavior.toString().toUpperCase().equals("OPTIONAL")) {
                    installBehavior = behavior;
                }
            }
            for (Object type : messageTypeClass.getEnumConstants()) {
                if (type.toString().toUpperCase().equals("FEATURE")) {
                    messageType = type;
                }
            }
            if (installBehavior == null || messageType == null) {
                Object status = arCoreApkClass.getMethod("requestInstall", Activity.class, Boolean.TYPE).invoke(arCoreApk, activity, userRequestedInstall);
                if (status.toString().toUpperCase().equals("INSTALL_REQUESTED")) {
                    return InstallResult.REQUESTED;
                }
                if (status.toString().toUpperCase().equals("INSTALLED")) {
                    return InstallResult.INSTALLED;
                }
                return InstallResult.UNAVAILABLE;
            }
            Object status = arCoreApkClass.getMethod("requestInstall", Activity.class, Boolean.TYPE, installBehaviorClass, messageTypeClass)
                    .invoke(arCoreApk, activity, userRequestedInstall, installBehavior, messageType);
            if (status.toString().toUpperCase().equals("INSTALL_REQUESTED")) {
                return InstallResult.REQUESTED;
            }
            if (status.toString().toUpperCase().equals("INSTALLED")) {
                return InstallResult.INSTALLED;
            }
            return InstallResult.UNAVAILABLE;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reports through the callback whether ARCore is supported. A reflection failure reports
     * false.
     */
    public static void checkAvailability(final AvailabilityCallback availabilityCallback, final Context context) {
        try {
            Class<?> arCoreApkClass = Class.forName("com.google.ar.core.ArCoreApk");
            Class<?> availabilityClass = Class.forName("com.google.ar.core.ArCoreApk$Availability");
            Object arCoreApk = arCoreApkClass.getMethod("getInstance").invoke(null);
            Object availability = arCoreApkClass.getMethod("checkAvailability", Context.class).invoke(arCoreApk, context);
            // a transient result is checked again shortly
            if ((Boolean) availabilityClass.getMethod("isTransient").invoke(availability)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ARCoreSupport.checkAvailability(availabilityCallback, context);
                    }
                }, 200);
            }
            boolean supported = (Boolean) availabilityClass.getMethod("isSupported").invoke(availability);
            if (availabilityCallback != null) {
                availabilityCallback.onAvailabilityChecked(supported);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (availabilityCallback != null) {
                availabilityCallback.onAvailabilityChecked(false);
            }
        }
    }

    /**
     * Both the ARCore Session class and the Sceneform Node class must load; a missing one returns
     * false.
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
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives false, as does a network that is present but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

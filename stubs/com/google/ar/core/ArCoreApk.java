package com.google.ar.core;

import android.app.Activity;
import android.content.Context;

/** Stand-in for ARCore's ArCoreApk: a device with ARCore supported and installed. */
public class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public enum Availability {
        SUPPORTED_INSTALLED;

        public boolean isTransient() {
            return false;
        }

        public boolean isSupported() {
            return true;
        }
    }

    public enum InstallStatus {
        INSTALLED, INSTALL_REQUESTED
    }

    public enum InstallBehavior {
        REQUIRED, OPTIONAL
    }

    public enum UserMessageType {
        APPLICATION, FEATURE, USER_ALREADY_INFORMED
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUPPORTED_INSTALLED here, while ARCore can answer a transient UNKNOWN_CHECKING state
     * or report an unsupported device.
     */
    public Availability checkAvailability(Context context) {
        return Availability.SUPPORTED_INSTALLED;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall,
            InstallBehavior installBehavior, UserMessageType messageType) {
        return InstallStatus.INSTALLED;
    }
}

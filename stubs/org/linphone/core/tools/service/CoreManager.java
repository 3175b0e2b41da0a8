// Stand-in for the Linphone SDK's CoreManager: ready once a core has started.
package org.linphone.core.tools.service;

import org.linphone.core.Core;

public class CoreManager {
    private static CoreManager instance;
    private final Core core;
    private boolean serviceRunningAsForeground;

    private CoreManager(Core core) {
        this.core = core;
    }

    public static void start(Core core) {
        instance = new CoreManager(core);
    }

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Gives null before start here, unlike the Linphone SDK, whose CoreManager.instance() throws
     * when no manager exists.
     */
    public static CoreManager instance() {
        return instance;
    }

    public Core getCore() {
        return core;
    }

    public boolean isServiceRunningAsForeground() {
        return serviceRunningAsForeground;
    }

    public void setServiceRunningAsForeground(boolean foreground) {
        serviceRunningAsForeground = foreground;
    }
}

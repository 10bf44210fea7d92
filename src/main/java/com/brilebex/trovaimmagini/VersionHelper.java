package com.brilebex.trovaimmagini;

import android.app.Activity;

class VersionHelper {
    /**
     * Aggiorna il menu della ActionBar.
     *
     * @param activity L'activity chiamante
     */
    static void refreshActionBarMenu(Activity activity) {
        // Marks the options menu as changed, so it gets rebuilt.
        activity.invalidateOptionsMenu();
    }
}

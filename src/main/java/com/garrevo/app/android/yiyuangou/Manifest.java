/*
 * Holds a custom permission name string as a constant.
 */
package com.garrevo.app.android.yiyuangou;

public final class Manifest {

    public static final class permission {
        public static final String GetuiService = "getui.permission.GetuiService";
    }
}

/*
 * Holds the custom permission name as a constant, the same string ServicePostNotification uses for
 * its ordered broadcast.
 */
package com.belvozo.appik.mehangai;

public final class Manifest {
    public static final class permission {
        public static final String custom_broadcast_receiver_permission = "com.belvozo.appik.mehangai.custom_broadcast_receiver_permission";
    }
}

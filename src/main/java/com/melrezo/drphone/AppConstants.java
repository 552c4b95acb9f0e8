package com.melrezo.drphone;

/**
 * Shared app state: the string table that MyAppController fills (server endpoints, request keys
 * and JSON field names) and the notification counters the screens hand to each other.
 */
public final class AppConstants {

    /** Filled by MyAppController.onCreate. */
    public static String[] values;

    /** Unread counts shown on the notification type rows, kept as text (shown as "99+" above 99). */
    public static String trackingCount = "0";
    public static String promotionCount = "0";

    /** Id of the last posted notification; each new one takes the next value. */
    public static int notificationCounter = 0;

    /**
     * Set when a notification was read, so the notification type screen fetches the counts on its
     * next resume. True at start, so the first visit fetches them.
     */
    public static boolean dataChanged = true;

    private AppConstants() {
    }
}

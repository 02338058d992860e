/*
 * Lists the four outcomes a location request can end in. ResultHandler turns each of them into a
 * reply.
 */
package app.permission;

/**
 * The outcome of a location permission request. NO_ACTIVITY is a request made with no activity to
 * ask from.
 */
public enum PermissionStatus {
    GRANTED,
    UPGRADE_TO_FINE,
    DENIED,
    NO_ACTIVITY
}

// Stand-in for the Crashlytics kit, which is not served: it records no crash and sends nothing.
package com.crashlytics.android;

/**
 * Empty, unlike the real kit.
 */
public class Crashlytics {
}

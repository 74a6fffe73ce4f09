/*
 * Has no fields, so posting an instance is itself the whole signal.
 */
package com.calvaro.android.imaanify.events;

public class EventLocationUpdate {
}

/*
 * UI refresh event. The no-argument constructor requests UPDATE_ALL with value 0; the int
 * constructor requests UPDATE_LONGITUDE_ONLY and carries that value.
 */
package com.calvaro.android.imaanify.events;

public class EventUiUpdate {
    public static final int UPDATE_ALL = 1;
    public static final int UPDATE_LONGITUDE_ONLY = 2;

    public int updateType;
    public int value;

    public EventUiUpdate() {
        this.updateType = UPDATE_ALL;
    }

    public EventUiUpdate(int value) {
        this.updateType = UPDATE_LONGITUDE_ONLY;
        this.value = value;
    }
}

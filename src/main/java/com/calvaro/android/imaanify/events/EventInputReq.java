/*
 * Request event whose only constructor sets state to INPUT_REQ_POSITION.
 */
package com.calvaro.android.imaanify.events;

public class EventInputReq {
    public static final int INPUT_REQ_POSITION = 1;
    public int state;

    public  EventInputReq() {
        state = INPUT_REQ_POSITION;
    }
}

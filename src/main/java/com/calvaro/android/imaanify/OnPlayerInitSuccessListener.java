/*
 * A marker type with no methods. FragVideo implements it to register with FragmentVideo.
 */
package com.calvaro.android.imaanify;

public interface OnPlayerInitSuccessListener {
    }

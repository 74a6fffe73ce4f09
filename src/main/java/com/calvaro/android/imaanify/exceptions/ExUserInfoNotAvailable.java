/*
 * Checked exception with no message or cause; its fixed serialVersionUID keeps serialized forms
 * compatible.
 */
package com.calvaro.android.imaanify.exceptions;

public class ExUserInfoNotAvailable extends Exception {
    private static final long serialVersionUID = 8112166866569987810L;

    public ExUserInfoNotAvailable() {
        super();
    }
}

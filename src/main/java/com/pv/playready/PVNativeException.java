/*
 * A checked exception that carries only a message, which is handed to Exception's constructor.
 */
package com.pv.playready;

public class PVNativeException extends Exception {
    private static final long serialVersionUID = 1L;

    public PVNativeException(String msg) {
        super(msg);
    }
}

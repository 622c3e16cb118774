/*
 * Makes the playready int32_class_j available in the extensions package; the constructor passes
 * init unchanged to the parent.
 */
package com.pv.extensions;

public class int32_class_j extends com.pv.playready.int32_class_j {
    public int32_class_j(int init) {
        super(init);
    }
}

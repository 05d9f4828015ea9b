/*
 * Tests one feature bit: features 0x10 passes cap 4, and -1L passes every cap.
 */
package app.ble.protocol.util;

import app.ble.protocol.model.Attribute;

public class CapabilityChecker {

    /**
     * True when bit cap of the attribute's features is set.
     */
    public static boolean check(Attribute attribute, int cap) {
        return ((attribute.features >> cap) & 1L) != 0;
    }
}

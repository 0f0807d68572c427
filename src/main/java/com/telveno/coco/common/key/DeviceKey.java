/*
 * Holds a single string constant used as a device key.
 */
package com.telveno.coco.common.key;

public final class DeviceKey {

    public static final String BT1 = "BT1";
}

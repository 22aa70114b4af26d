/*
 * Holds the standard Generic Access service UUID and its Device Name characteristic UUID, parsed
 * once.
 */
package com.telvitor.grill.constants;

import java.util.UUID;

public class Uuids {
    public static final UUID SERVICE_GENERIC_ACCESS =
            UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTER_DEVICE_NAME =
            UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

}

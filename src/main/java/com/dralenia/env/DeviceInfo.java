package com.dralenia.env;

/**
 * A Bluetooth device offered by the local-factor selector. Type 1 is shown with the
 * other-device icon.
 */
public class DeviceInfo {

    private byte[] uuid;

    private String name;

    private int type;

    public DeviceInfo(byte[] uuid, String name, int type) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}

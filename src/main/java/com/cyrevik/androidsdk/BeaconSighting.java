package com.cyrevik.androidsdk;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * One iBeacon advertisement as the scan saw it.
 */
public class BeaconSighting {
    private static final int APPLE_COMPANY_ID = 0x004C;

    private final UUID uuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final long timestamp;
    /** iBeacon frames carry no battery level, so it stays 0 (not reported). */
    int battery;

    BeaconSighting(UUID uuid, int major, int minor, int rssi, long timestamp) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    /**
     * Reads the Apple manufacturer data (0x02 0x15, 16-byte UUID, major, minor, tx power); returns
     * null for anything that is not an iBeacon.
     */
    static BeaconSighting fromScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        return new BeaconSighting(uuid, major, minor, result.getRssi(), System.currentTimeMillis());
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

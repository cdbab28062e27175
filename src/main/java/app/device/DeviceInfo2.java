/*
 * Contract for reading a device's platform ID, device ID and MAC address as strings.
 */
package app.device;

public interface DeviceInfo2 {
    String getPlatformId();

    String getDeviceId();

    String getMacAddress();

}

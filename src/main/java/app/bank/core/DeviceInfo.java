/*
 * A mutable bean carried in BankResult whose three values are kept as the strings the server sent,
 * with no parsing; each stays null until its setter is called.
 */
package app.bank.core;

/**
 * The device record the server returns for Get_DeviceInfo.
 */
public class DeviceInfo {
    private String createDate;
    private String deviceName;
    private String deviceStatus;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}

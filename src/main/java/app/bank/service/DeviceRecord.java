package app.bank.service;

class DeviceRecord {
    String deviceId;
    byte[] fingerprint;
    String serial;
    String secret;
    String carrier;
    int storageSize;
    String model;
    String brand;
    String appVersion;
    int sdkLevel;
    String locale;
    String timezone;
    int density;
    int width;
    int batteryLevel;
    String release;
}

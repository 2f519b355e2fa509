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
    // persofile contents (PersofileManager)
    String encryptedSeed;
    String seed;
    String seedCrc;
    String ocraSuite;
    String encryptedEsn;
    String esn;
    String esnCrc;
    String timeStep;
    String extraData;
    int flag1;
    int flag2;
    int flag3;
    int flag4;
    int flag5;
    byte[] persofileCrc;
}

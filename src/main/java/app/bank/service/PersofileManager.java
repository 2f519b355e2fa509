/*
 * Decrypts a device-bound record, kept as hex in PrefStore, into a DeviceRecord; it can also
 * re-encrypt that record under new inputs and derive six-digit HMAC-SHA1 codes from its seed.
 * Every key starts from computeDeviceData, which is built from the hardware ID and ANDROID_ID.
 * Three SHA-256 helpers add a fixed prefix and caller values to that data, giving key C for the
 * outer layer, key A for the nested seed and key B for the nested ESN. Callers must pass the same
 * values that built the record, or decoding fails.
 */
package app.bank.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;

import app.device.DeviceInfo;
import app.device.Log;
import app.secure.store.AesCipher;
import app.secure.store.PrefStore;

class PersofileManager {

    private final String logTag = PersofileManager.class.getSimpleName();

    /**
     * Fixed text hashed ahead of the device data for key A, which encrypts the nested seed;
     * changing any of the three prefixes leaves every stored persofile undecryptable.
     */
    private final String keyPrefixA = "1qaz2wsx00";

    /**
     * Prefix for key B, which encrypts the nested ESN block.
     */
    private final String keyPrefixB = "zaq1XSW@00";

    /**
     * Prefix for key C, which encrypts the whole outer record.
     */
    private final String keyPrefixC = "1234567800";

    private Context context;

    PersofileManager(Context context) {
        this.context = context;
    }

    /**
     * Decrypts only the outer layer, with key C. The seed and ESN stay as ciphertext hex, and the
     * seed, esn and CRC fields are not set here. Any failure, including a record made on another
     * device, comes back as RuntimeException rather than null.
     */
    DeviceRecord loadStoredPersofile() {
        String persofile = PrefStore.getPersofile(context);
        String deviceData = computeDeviceData();
        String keyC = hashWithPrefixC(deviceData);
        return decodePersofile(persofile, keyC);
    }

    /**
     * Full decode of the stored record, with key A from key4 then tranidx and key B from
     * activationCode. It returns null instead of throwing when any layer fails, so callers must
     * check.
     */
    DeviceRecord loadPersofileForSeed(String key4, String tranidx, String activationCode) {
        String persofileData = PrefStore.getPersofile(context);
        String deviceData = computeDeviceData();
        String keyA = hashWithPrefixA(deviceData, key4, tranidx);
        String keyB = hashWithPrefixB(deviceData, activationCode);
        String keyC = hashWithPrefixC(deviceData);
        return decodeFullPersofile(persofileData, keyA, keyB, keyC);
    }

    /**
     * Same keys as loadPersofileForSeed, but decodes the hex string the caller passes instead of
     * the one in PrefStore.
     */
    DeviceRecord loadPersofileForPin(String persofileStr, String key6, String tranidx, String activationCode) {
        String deviceData = computeDeviceData();
        String keyA = hashWithPrefixA(deviceData, key6, tranidx);
        String keyB = hashWithPrefixB(deviceData, activationCode);
        String keyC = hashWithPrefixC(deviceData);
        return decodeFullPersofile(persofileStr, keyA, keyB, keyC);
    }

    /**
     * Key B is built from the challenge rather than an activation code. No key A is needed because
     * the legacy decoder leaves the seed encrypted; failures throw RuntimeException.
     */
    DeviceRecord loadPersofileForChallenge(String challenge) {
        String persofileData = PrefStore.getPersofile(context);
        String deviceData = computeDeviceData();
        String keyC = hashWithPrefixC(deviceData);
        String keyB = hashWithPrefixB(deviceData, challenge);
        return decodeLegacyPersofile(persofileData, keyB, keyC);
    }

    /**
     * Decodes with key A from key4 then key5, then re-encodes. encodePersofile builds the new key
     * A from key4 then tranidx and the new key B from key6, so the returned hex opens only with
     * those values. A failed decode gives a null record, which encodePersofile turns into
     * RuntimeException.
     */
    String rekeyPersofile(String persofileStr, String key4, String key5, String tranidx, String activationCode, String key6) {
        String deviceData = computeDeviceData();
        String keyA = hashWithPrefixA(deviceData, key4, key5);
        String keyB = hashWithPrefixB(deviceData, activationCode);
        String keyC = hashWithPrefixC(deviceData);
        DeviceRecord record = decodeFullPersofile(persofileStr, keyA, keyB, keyC);
        return encodePersofile(record, key4, tranidx, key6);
    }

    /**
     * Same flow on the stored record. Unlike rekeyPersofile, the new key A uses key4 then key6 and
     * the new key B uses transidx. The returned hex is not saved here.
     */
    String rekeyStoredPersofile(String key4, String key5, String key6, String activationCode, String transidx) {
        String persofileData = PrefStore.getPersofile(context);
        String deviceData = computeDeviceData();
        String keyA = hashWithPrefixA(deviceData, key4, key5);
        String keyB = hashWithPrefixB(deviceData, activationCode);
        String keyC = hashWithPrefixC(deviceData);
        DeviceRecord record = decodeFullPersofile(persofileData, keyA, keyB, keyC);
        return encodePersofile(record, key4, key6, transidx);
    }

    /**
     * Hashes the reversed hardware ID, the reversed ANDROID_ID, then both in original order; e.g.
     * IDs "ab" and "cd" give sha256Hex("badcabcd"). If either ID is null, the StringBuffer
     * constructor throws NullPointerException.
     */
    @SuppressLint("HardwareIds")
    String computeDeviceHash() {
        String hid = DeviceInfo.getInstance(context).getHardwareId();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String str3 = hid + androidId;
        String str1 = new StringBuffer(hid).reverse().toString();
        String str2 = new StringBuffer(androidId).reverse().toString();
        return CryptoUtils.sha256Hex(str1 + str2 + str3);
    }

    /**
     * Hashes the hardware ID, the device hash and their concatenation separately, then hashes the
     * three hex strings joined. The result is the same on every call on one device, which lets
     * later calls rebuild matching keys. A new hardware ID or ANDROID_ID breaks every stored
     * record.
     */
    @SuppressLint("HardwareIds")
    String computeDeviceData() {
        String hash = computeDeviceHash();
        String hid = DeviceInfo.getInstance(context).getHardwareId();
        String t1 = CryptoUtils.sha256Hex(CryptoUtils.sha256Hex(hid) + CryptoUtils.sha256Hex(hash) +CryptoUtils.sha256Hex(hid + hash));
        return t1;
    }

    /**
     * Time-based code: value then seedTime feed key A, and tranidx feeds key B. A record that will
     * not decode raises OtpException(31).
     */
    String computeSeedOtp(String value, String seedTime, String tranidx) throws OtpException {
        String persofileData = PrefStore.getPersofile(context);
        String deviceData = computeDeviceData();
        String keyA = hashWithPrefixA(deviceData, value, seedTime);
        String keyB = hashWithPrefixB(deviceData, tranidx);
        String keyC = hashWithPrefixC(deviceData);
        DeviceRecord record = decodeFullPersofile(persofileData, keyA, keyB, keyC);
        if (record == null) {
            throw new OtpException(31);
        }

        // 30 stays as the step when timeStep is not a plain decimal, for example an empty field.
        long time = 30;
        try {
            time = Long.parseLong(record.timeStep);
        } catch (NumberFormatException exp) {
            exp.printStackTrace();
        }

        byte[] timecounter = TimeCounter.counterBytes(context, time);
        byte[] padding = CryptoUtils.hexToBytesPadded("00", 129);
        // The HMAC-SHA1 message is the suite text, then the block hexToBytesPadded builds from
        // "00" and 129, then the time counter, in that order. The key is the decrypted seed hex
        // turned back into bytes.
        ArrayList<byte[]> dataBuffer = new ArrayList<>();
        dataBuffer.add(record.ocraSuite.getBytes());
        dataBuffer.add(padding);
        dataBuffer.add(timecounter);
        byte[] data = concatBytes(dataBuffer);
        byte[] hashData = CryptoUtils.hmacSha1(data, CryptoUtils.hexToBytes(record.seed));
        return computeOtp(hashData, record);
    }

    /**
     * Challenge-response code: tranidx then value feed key A, the opposite order to
     * computeSeedOtp, and activationCode feeds key B. A null record raises OtpException(31). An
     * unparsable timeStep here throws NumberFormatException instead of falling back to 30.
     */
    String generateChallengeOtp(String tranidx, String value, String activationCode, String challengeStr, byte[] challengeTime) throws OtpException {
        String persofileData = PrefStore.getPersofile(context);
        String deviceData = computeDeviceData();
        String keyA = hashWithPrefixA(deviceData, tranidx, value);
        String keyB = hashWithPrefixB(deviceData, activationCode);
        String keyC = hashWithPrefixC(deviceData);
        DeviceRecord record = decodeFullPersofile(persofileData, keyA, keyB, keyC);
        if (record == null) {
            throw new OtpException(31);
        }
        ArrayList<byte[]> dataBuffer = new ArrayList<>();
        Log.logInfo("Test", "ORCAS:" + record.ocraSuite + " challeng:" + challengeStr);
        // Message layout: suite text, one zero byte, the challenge hex packed to 8 bytes, the
        // caller's challengeTime bytes unchanged, then the time counter left-padded to 8 bytes.
        // Reordering any part changes every code.
        dataBuffer.add(record.ocraSuite.getBytes());
        dataBuffer.add(new byte[1]);
        dataBuffer.add(CryptoUtils.hexToBytesPadded(challengeStr, 8));
        dataBuffer.add(challengeTime);
        long timestamp = Long.parseLong(record.timeStep);
        byte[] timecounter = TimeCounter.counterBytes(context, timestamp);
        dataBuffer.add(CryptoUtils.padLeft(timecounter, 8));
        Log.logInfo("Test", "ts byte:" + CryptoUtils.toHex(timecounter));
        byte[] data = concatBytes(dataBuffer);
        byte[] hash1 = CryptoUtils.hmacSha1(data, CryptoUtils.hexToBytes(record.seed));
        byte[] datainput = new byte[dataBuffer.size() + 1];
        for (int i = 0; i < dataBuffer.size(); i++) {
            Log.logInfo("Test", "datainput:" + i + ":" + CryptoUtils.toHex(dataBuffer.get(i)) + " length:" + CryptoUtils.toHex(dataBuffer.get(i)).length());
        }
        return computeOtp(hash1, record);
    }

    // Dynamic truncation of the HMAC into a zero-padded decimal code.
    @SuppressLint("DefaultLocale")
    private String computeOtp(byte[] hashData, DeviceRecord record) {
        // The dynamic offset is the low nibble of the last HMAC byte, 0 to 15, so the four bytes
        // read end at index 18 at most, inside the 20-byte SHA-1 output.
        int offset = hashData[hashData.length - 1] & 0x0f;
        int binCode = ((hashData[offset] & 0x7f) << 24)
                | ((hashData[offset + 1] & 0xff) << 16)
                | ((hashData[offset + 2] & 0xff) << 8)
                | ((hashData[offset + 3] & 0xff));
        int digitCount = digitCount(record);
        double bigNumber = Math.pow(10, 10);
        // The returned value repeats this truncation on hex. The last hex digit is the same
        // nibble, and characters offset*2 to offset*2+8 are the same four bytes. E.g. offset 10
        // with bytes 50 ef 7f 19 gives 0x50ef7f19, which is 1357872921 after masking the sign bit.
        String hashHex = CryptoUtils.toHex(hashData);
        String submask = hashHex.substring(hashHex.length() - 1);
        Integer opffset = Integer.parseInt(submask, 16);
        String submask1 = hashHex.substring(opffset * 2, opffset * 2 + 8);
        Long bigInt = Long.valueOf(Long.parseLong(submask1, 16) & 0x7fffffffL);
        // A masked value stays under 2^31, so the modulo by 10^10 never alters it. %010d pads to
        // ten digits, e.g. 12345 becomes 0000012345, and the last six, 012345, are kept because
        // digitCount returns 6.
        Long mod = (long) (bigInt % bigNumber);
        String otpstr = String.format("%010d", mod);
        if (otpstr.length() >= digitCount) {
            otpstr = otpstr.substring(otpstr.length() - digitCount);
            Log.logInfo(logTag, "len otpstr:" + otpstr.length());
        } else {
            Log.logInfo(logTag, "otpstr length:" + otpstr.length());
        }
        return otpstr;
    }

    /**
     * Outer layer only, with key C; the plaintext must be at least 132 bytes. Layout: 3 header
     * bytes; seed ciphertext at 3 (32 bytes); suite text at 35 (28); ESN ciphertext at 63 (32);
     * flag1 at 95; timeStep at 96 (8, trailing zeros trimmed); flags 2 to 5 at 104 to 107;
     * extraData at 108 (20); stored CRC at 128 (4). Any failure, the length check included,
     * becomes one RuntimeException.
     */
    private DeviceRecord decodePersofile(String perofilestr, String key) {
        try {
            byte[] keyData = CryptoUtils.hexToBytes(key);
            byte[] peddata = CryptoUtils.hexToBytes(perofilestr);
            byte[] dedata = AesCipher.decrypt(peddata, keyData);

            Log.logInfo(logTag, "dedata length:" + dedata.length);
            if (dedata.length < 132) {
                throw new RuntimeException("dedata is null || dedata.length < 132");
            }

            DeviceRecord dev = new DeviceRecord();
            dev.encryptedSeed = CryptoUtils.toHex(CryptoUtils.copyRange(dedata, 3, 32));
            dev.ocraSuite = new String(CryptoUtils.copyRange(dedata, 35, 28));
            dev.encryptedEsn = CryptoUtils.toHex(CryptoUtils.copyRange(dedata, 63, 32));
            byte[] flg1 = CryptoUtils.copyRange(dedata, 95, 1);
            dev.flag1 = flg1[0] & 0xff;
            byte[] timebytes = CryptoUtils.copyRange(dedata, 96, 8);
            timebytes = CryptoUtils.trimTrailingZeros(timebytes);
            dev.timeStep = new String(timebytes);
            byte[] flg2 = CryptoUtils.copyRange(dedata, 104, 1);
            dev.flag2 = flg2[0] & 0xff;
            byte[] flg3 = CryptoUtils.copyRange(dedata, 105, 1);
            dev.flag3 = flg3[0] & 0xff;
            byte[] flg4 = CryptoUtils.copyRange(dedata, 106, 1);
            dev.flag4 = flg4[0] & 0xff;
            byte[] flg5 = CryptoUtils.copyRange(dedata, 107, 1);
            dev.flag5 = flg5[0] & 0xff;
            dev.extraData = CryptoUtils.toHex(CryptoUtils.copyRange(dedata, 108, 20));
            dev.persofileCrc = CryptoUtils.copyRange(dedata, 128, 4);

            return dev;

        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException("decodPersofile Failed!");
        }
    }

    /**
     * Parameters are, in order, record hex, key A, key B and key C, whatever their names. It opens
     * the outer layer with key C, then the seed ciphertext with key A into a 20-byte seed and a
     * 4-byte seedCrc. It then opens the ESN ciphertext with key B into 16 ESN characters and a
     * 4-byte esnCrc. Every failure, the inner RuntimeExceptions included, is caught at the end and
     * becomes null.
     */
    private DeviceRecord decodeFullPersofile(String persofile_key6, String seed_key4, String esn_key5, String sofile_key6) {
        try {
            byte[] key6 = CryptoUtils.hexToBytes(sofile_key6);
            byte[] persofileKey6data = CryptoUtils.hexToBytes(persofile_key6);

            byte[] deKey6 ;
            try {
                deKey6 = AesCipher.decrypt(persofileKey6data, key6);
            } catch (Exception ex) {
                Log.logInfo(logTag, "persoFile_key6 decoder failed!");
                throw new RuntimeException("persoFile_key6 decoder failed!");
            }
            Log.logInfo(logTag, "dedata length:" + deKey6.length);
            if (deKey6.length < 132) {
                throw new RuntimeException("dedata is null || dedata.length < 132");
            }

            DeviceRecord dev = new DeviceRecord();
            dev.encryptedSeed = CryptoUtils.toHex(CryptoUtils.copyRange(deKey6, 3, 32)); //seed_key4

            byte[] key4 = CryptoUtils.hexToBytes(seed_key4);
            byte[] seedKey4data = CryptoUtils.hexToBytes(dev.encryptedSeed);
            byte[] deKey4;
            try {
                deKey4 = AesCipher.decrypt(seedKey4data, key4);
            } catch (Exception ex) {
                Log.logInfo(logTag, "seed_key4 decoder failed!");
                throw new RuntimeException("seed_key4 decoder failed!");
            }
            // The seed is kept as hex; both code methods turn it back into HMAC key bytes.
            dev.seed = CryptoUtils.toHex(CryptoUtils.copyRange(deKey4, 0, 20));
            dev.seedCrc = CryptoUtils.toHex(CryptoUtils.copyRange(deKey4, 20, 4));
            Log.logInfo(logTag, "dev.SeedCRC:" + dev.seedCrc);

            dev.ocraSuite = new String(CryptoUtils.copyRange(deKey6, 35, 28));
            Log.logInfo(logTag, "OCRASuite:" + dev.ocraSuite);

            dev.encryptedEsn = CryptoUtils.toHex(CryptoUtils.copyRange(deKey6, 63, 32)); //esn_key5
            byte[] esn5Key = CryptoUtils.hexToBytes(esn_key5);
            byte[] esnKey5data = CryptoUtils.hexToBytes(dev.encryptedEsn);
            byte[] deKey5 = null;
            try {
                deKey5 = AesCipher.decrypt(esnKey5data, esn5Key);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("ESN_key5 decoder failed!");
            }
            dev.esn = new String(CryptoUtils.copyRange(deKey5, 0, 16));
            Log.logInfo(logTag, "dev.ESN:" + dev.esn);
            dev.esnCrc = CryptoUtils.toHex(CryptoUtils.copyRange(deKey5, 16, 4));

            byte[] flg1 = CryptoUtils.copyRange(deKey6, 95, 1);
            dev.flag1 = flg1[0] & 0xff;
            byte[] timebytes = CryptoUtils.copyRange(deKey6, 96, 8);
            timebytes = CryptoUtils.trimTrailingZeros(timebytes);
            dev.timeStep = new String(timebytes);
            byte[] flg2 = CryptoUtils.copyRange(deKey6, 104, 1);
            dev.flag2 = flg2[0] & 0xff;
            byte[] flg3 = CryptoUtils.copyRange(deKey6, 105, 1);
            dev.flag3 = flg3[0] & 0xff;
            byte[] flg4 = CryptoUtils.copyRange(deKey6, 106, 1);
            dev.flag4 = flg4[0] & 0xff;
            byte[] flg5 = CryptoUtils.copyRange(deKey6, 107, 1);
            dev.flag5 = flg5[0] & 0xff;
            dev.extraData = CryptoUtils.toHex(CryptoUtils.copyRange(deKey6, 108, 20));
            dev.persofileCrc = CryptoUtils.copyRange(deKey6, 128, 4);

            return dev;

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Legacy variant whose parameters are record hex, key B and key C. The seed is left encrypted,
     * so seed and seedCrc are not set. Unlike decodeFullPersofile, failures are rethrown as
     * RuntimeException instead of returning null.
     */
    private DeviceRecord decodeLegacyPersofile(String persofile_key6, String esn_key5, String sofile_key6) {
        try {
            byte[] key6 = CryptoUtils.hexToBytes(sofile_key6);
            byte[] persofileKey6data = CryptoUtils.hexToBytes(persofile_key6);

            byte[] deKey6 ;
            try {
                deKey6 = AesCipher.decrypt(persofileKey6data, key6);
            } catch (Exception ex) {
                throw new RuntimeException("persoFile_key6 decoder failed!");
            }

            Log.logInfo(logTag, "dedata length:" + deKey6.length);
            if (deKey6.length < 132) {
                throw new RuntimeException("dedata is null || dedata.length < 132");
            }

            DeviceRecord dev = new DeviceRecord();
            dev.encryptedSeed = CryptoUtils.toHex(CryptoUtils.copyRange(deKey6, 3, 32)); //seed_key4
            dev.ocraSuite = new String(CryptoUtils.copyRange(deKey6, 35, 28));
            Log.logInfo(logTag, "OCRASuite:" + dev.ocraSuite);

            dev.encryptedEsn = CryptoUtils.toHex(CryptoUtils.copyRange(deKey6, 63, 32)); //esn_key5
            byte[] esn5Key = CryptoUtils.hexToBytes(esn_key5);
            byte[] esnKey5data = CryptoUtils.hexToBytes(dev.encryptedEsn);
            byte[] deKey5 = null;
            try {
                deKey5 = AesCipher.decrypt(esnKey5data, esn5Key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dev.esn = new String(CryptoUtils.copyRange(deKey5, 0, 16));
            dev.esnCrc = CryptoUtils.toHex(CryptoUtils.copyRange(deKey5, 16, 4));

            byte[] flg1 = CryptoUtils.copyRange(deKey6, 95, 1);
            dev.flag1 = flg1[0] & 0xff;
            byte[] timebytes = CryptoUtils.copyRange(deKey6, 96, 8);
            timebytes = CryptoUtils.trimTrailingZeros(timebytes);
            dev.timeStep = new String(timebytes);
            byte[] flg2 = CryptoUtils.copyRange(deKey6, 104, 1);
            dev.flag2 = flg2[0] & 0xff;
            byte[] flg3 = CryptoUtils.copyRange(deKey6, 105, 1);
            dev.flag3 = flg3[0] & 0xff;
            byte[] flg4 = CryptoUtils.copyRange(deKey6, 106, 1);
            dev.flag4 = flg4[0] & 0xff;
            byte[] flg5 = CryptoUtils.copyRange(deKey6, 107, 1);
            dev.flag5 = flg5[0] & 0xff;
            dev.extraData = CryptoUtils.toHex(CryptoUtils.copyRange(deKey6, 108, 20));
            dev.persofileCrc = CryptoUtils.copyRange(deKey6, 128, 4);

            return dev;

        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException("decodPersofile Failed!");
        }
    }

    /**
     * Inverse of decodeFullPersofile: rebuilds the 132-byte plaintext and encrypts it with key C,
     * giving 144 bytes of ciphertext as hex. The 2nd and 3rd arguments feed the new key A and the
     * 4th feeds the new key B, so a later decode needs those same values. Any failure, a null
     * record included, is rethrown as RuntimeException.
     */
    private String encodePersofile(DeviceRecord record, String seed_key4, String esn_key5, String sofile_key6){
        String deviceData = computeDeviceData();
        byte[] newPersofileKey6;
        String keyA = hashWithPrefixA(deviceData, seed_key4, esn_key5);
        String keyB = hashWithPrefixB(deviceData, sofile_key6);
        String keyC = hashWithPrefixC(deviceData);

        ArrayList<byte[]> dataBuffer = new ArrayList<>();
        try{
            // Three header bytes fill offsets 0 to 2; the decoders skip them without checking.
            dataBuffer.add("IDG".getBytes());
            // Seed plus seedCrc is 24 bytes, which PKCS5 pads to the 32-byte ciphertext the
            // decoders read at offset 3.
            byte[] seedData = CryptoUtils.hexToBytes(record.seed + record.seedCrc); //new Seed Data
            byte[] keyA_data = CryptoUtils.hexToBytes(keyA);
            byte[] encreptSeed = AesCipher.encrypt(seedData, keyA_data); //new encrept Seed Data

            Log.logInfo(logTag, "encreptSeed HexString:" + CryptoUtils.toHex(encreptSeed));
            Log.logInfo(logTag, "encreptSeed length:" + encreptSeed.length);
            dataBuffer.add(encreptSeed);
            dataBuffer.add(record.ocraSuite.getBytes());

            // ESN block: the esn text, the esnCrc bytes, then four bytes that copyTail takes from
            // those two joined. With 16 ESN characters this is 24 bytes, so it also encrypts to
            // the 32 bytes read at offset 63.
            ArrayList<byte[]> dataBuffer2 = new ArrayList<byte[]>();
            dataBuffer2.add( record.esn.getBytes());
            dataBuffer2.add( CryptoUtils.hexToBytes(record.esnCrc));
            byte[] ESNCRC = concatBytes(dataBuffer2);
            byte[] CRCdata = new byte[4];
            CryptoUtils.copyTail(ESNCRC, CRCdata, 4);
            dataBuffer2.add(CRCdata);
            byte[] newESNData2 = concatBytes(dataBuffer2);
            byte[] keyB_data = CryptoUtils.hexToBytes(keyB);
            byte[] encreptNewESNData = AesCipher.encrypt(newESNData2, keyB_data);
            Log.logInfo(logTag, "encreptESN HexString:" + CryptoUtils.toHex(encreptNewESNData));
            Log.logInfo(logTag, "encreptESN length:" + encreptNewESNData.length);
            dataBuffer.add(encreptNewESNData);

            dataBuffer.add(new byte[] {(byte)record.flag1});

            // timeStep fills a fixed 8-byte field at offset 96 so the offsets after it stay fixed.
            dataBuffer.add(CryptoUtils.padRight(record.timeStep.getBytes(), 8));

            dataBuffer.add(new byte[] {(byte)record.flag2});

            dataBuffer.add(new byte[] {(byte)record.flag3});

            dataBuffer.add(new byte[] {(byte)record.flag4});

            dataBuffer.add(new byte[] {(byte)record.flag5});

            dataBuffer.add(CryptoUtils.hexToBytes(record.extraData));

            // The CRC32 covers offsets 0 to 127, everything written so far. Four bytes of its long
            // form, taken by copyTail, become the trailing field at 128, which the decoders read
            // back into persofileCrc.
            byte[] _persofileCRC = concatBytes(dataBuffer);
            byte[] persofileCRC = CryptoUtils.toBytes(Long.valueOf(CryptoUtils.crc32(_persofileCRC)).longValue());
            newPersofileKey6 = new byte[4];
            CryptoUtils.copyTail(persofileCRC, newPersofileKey6, 4);
            dataBuffer.add(newPersofileKey6);
            byte[] persofileData = concatBytes(dataBuffer);

            byte[] keyC_data = CryptoUtils.hexToBytes(keyC);
            byte[] encreptedOTP = AesCipher.encrypt(persofileData, keyC_data);

            String newPersoFile = CryptoUtils.toHex(encreptedOTP);
            Log.logInfo(logTag, "newPersoFile HexString:" + newPersoFile);
            return newPersoFile;
        } catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Two passes: add up the lengths, then copy each array in list order into one result; an empty
     * list gives a zero-length array. The int loop variable widens each byte and the cast narrows
     * it back, so values come through unchanged.
     */
    private byte[] concatBytes(ArrayList<byte[]> dataBuffer) {
        byte[] encreptedData = null;
        int length = 0;
        for (int i = 0; i < dataBuffer.size(); i++) {
            length += dataBuffer.get(i).length;
        }
        encreptedData = new byte[length];
        int index = 0;
        for (int i = 0; i < dataBuffer.size(); i++) {
            byte[] arrayofbyte = dataBuffer.get(i);
            length = arrayofbyte.length;
            for (int buffer: arrayofbyte) {
                encreptedData[index] = (byte)buffer;
                index++;
            }
        }
        return encreptedData;
    }

    /**
     * The prefix, deviceData, first and second are joined in that order before hashing, so
     * swapping the caller's two values gives a different key.
     */
    private String hashWithPrefixA(String deviceData, String first, String second) {
        return CryptoUtils.sha256Hex(keyPrefixA + deviceData + first + second);
    }

    private String hashWithPrefixB(String deviceData, String suffix) {
        return CryptoUtils.sha256Hex(keyPrefixB + deviceData + suffix);
    }

    /**
     * Key C depends on the device alone, so it is the same for every caller on one device.
     */
    private String hashWithPrefixC(String deviceData) {
        return CryptoUtils.sha256Hex(keyPrefixC + deviceData);
    }

    /**
     * Always 6 whatever the record holds, so every code has six digits.
     */
    private int digitCount(DeviceRecord record) {
        int resultLength = 6;
        return resultLength;
    }

    /**
     * Exposes the prefixes for keys B and C to other classes in this package.
     */
    String getKeyPrefixB() {
        return keyPrefixB;
    }

    String getKeyPrefixC() {
        return keyPrefixC;
    }
}

/*
 * Stand-in for the device's AndroidKeyStore, which the JVM and Robolectric lack (there every
 * KeyStore.getInstance("AndroidKeyStore") fails). It lets com.caldavia.Database.SecureValueStore run
 * in tests: a JCA provider registered under the name "AndroidKeyStore", as the platform registers
 * it, with only what that class calls. KeyStore "AndroidKeyStore" (load(null), containsAlias,
 * getKey, getCertificate, deleteEntry), KeyPairGenerator "RSA" initialised from a
 * KeyGenParameterSpec (the pair and a self-signed certificate are kept under the spec's alias), and
 * KeyFactory "RSA" answering KeyInfo. Keys are plain JDK RSA keys kept in memory, so the JDK's own
 * Cipher does the RSA work; insideSecureHardware is what KeyInfo.isInsideSecureHardware() reports.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    // AlgorithmIdentifier of sha256WithRSAEncryption (1.2.840.113549.1.1.11) with NULL parameters.
    private static final byte[] SHA256_WITH_RSA = {0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B, 0x05, 0x00};

    /** What KeyInfo.isInsideSecureHardware() answers for every key of this keystore. */
    public volatile boolean insideSecureHardware = true;

    /**
     * Keys live only in this map, so they are gone when install() replaces the provider or the
     * process ends, unlike the device's AndroidKeyStore, which keeps its keys across restarts.
     */
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private static final class Entry {
        final KeyGenParameterSpec spec;
        final KeyPair pair;
        final Certificate certificate;
        final Date created = new Date();

        Entry(KeyGenParameterSpec spec, KeyPair pair, Certificate certificate) {
            this.spec = spec;
            this.pair = pair;
            this.certificate = certificate;
        }
    }

    /**
     * Registers a fresh, empty keystore as the platform does at start-up (Security.addProvider),
     * replacing one installed before, and returns it so the caller can set insideSecureHardware.
     */
    public static AndroidKeyStoreProvider install() {
        Security.removeProvider(NAME);
        AndroidKeyStoreProvider provider = new AndroidKeyStoreProvider();
        Security.addProvider(provider);
        return provider;
    }

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's AndroidKeyStore");
        putService(new SpiService(this, "KeyStore", NAME, KeyStoreImpl::new));
        putService(new SpiService(this, "KeyPairGenerator", KeyProperties.KEY_ALGORITHM_RSA, KeyPairGeneratorImpl::new));
        putService(new SpiService(this, "KeyFactory", KeyProperties.KEY_ALGORITHM_RSA, KeyFactoryImpl::new));
    }

    /** A service whose SPI is made by this provider instance, so it shares the entries. */
    private static final class SpiService extends Service {
        private final Supplier<Object> factory;

        SpiService(Provider provider, String type, String algorithm, Supplier<Object> factory) {
            super(provider, type, algorithm, AndroidKeyStoreProvider.class.getName() + "$" + type, null, null);
            this.factory = factory;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return factory.get();
        }
    }

    private final class KeyStoreImpl extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = entries.get(alias);
            return entry == null ? null : new Certificate[]{entry.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Importing a key always fails in this stub, unlike the device's AndroidKeyStore,
            // which accepts a private or secret key given with a KeyProtection.
            throw new KeyStoreException("Keys are made with KeyPairGenerator in this stand-in");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made with KeyPairGenerator in this stand-in");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // Trusted certificate entries are always refused here, whereas the device's
            // AndroidKeyStore can store them.
            throw new KeyStoreException("Keys are made with KeyPairGenerator in this stand-in");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(entries.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                if (e.getValue().certificate.equals(cert)) return e.getKey();
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("InputStream not supported");
        }
    }

    private final class KeyPairGeneratorImpl extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("Initialize with a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            this.spec = (KeyGenParameterSpec) params;
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048, random != null ? random : new SecureRandom());
                // The pair is an ordinary JDK RSA pair, so its private key gives out its material
                // and works for any operation, while the device's AndroidKeyStore keeps private
                // key material out of reach and enforces the spec's purposes, paddings, digests,
                // validity dates and user-authentication settings, none of which this stub checks.
                KeyPair pair = rsa.generateKeyPair();
                entries.put(spec.getKeystoreAlias(), new Entry(spec, pair, selfSigned(spec, pair)));
                return pair;
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Failed to generate key pair", e);
            }
        }
    }

    private final class KeyFactoryImpl extends KeyFactorySpi {
        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made with KeyPairGenerator in this stand-in");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made with KeyPairGenerator in this stand-in");
        }

        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            // Only KeyInfo for a private key of this store is answered; the device's
            // AndroidKeyStore KeyFactory also gives an X509EncodedKeySpec or RSAPublicKeySpec for
            // its public keys.
            if (!KeyInfo.class.equals(keySpec)) throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                if (e.getValue().pair.getPrivate().equals(key)) return keySpec.cast(keyInfo(e.getKey(), e.getValue()));
            }
            throw new InvalidKeySpecException("Not a key of this AndroidKeyStore");
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("Keys are made with KeyPairGenerator in this stand-in");
        }
    }

    private KeyInfo keyInfo(String alias, Entry entry) {
        KeyGenParameterSpec s = entry.spec;
        boolean secure = insideSecureHardware;
        return new KeyInfo(alias, secure, KeyProperties.ORIGIN_GENERATED, ((RSAKey) entry.pair.getPrivate()).getModulus().bitLength(),
                s.getKeyValidityStart(), s.getKeyValidityForOriginationEnd(), s.getKeyValidityForConsumptionEnd(), s.getPurposes(),
                s.getEncryptionPaddings(), s.getSignaturePaddings(), s.getDigests(), s.getBlockModes(),
                s.isUserAuthenticationRequired(), s.getUserAuthenticationValidityDurationSeconds(), s.getUserAuthenticationType(), false,
                s.isUserAuthenticationValidWhileOnBody(), s.isUnlockedDeviceRequired(), s.isUserPresenceRequired(),
                s.isInvalidatedByBiometricEnrollment(), s.isUserConfirmationRequired(),
                secure ? KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT : KeyProperties.SECURITY_LEVEL_SOFTWARE,
                KeyProperties.UNRESTRICTED_USAGE_COUNT);
    }

    /** A v1 X.509 certificate for the spec's subject, serial and dates, signed with the pair itself. */
    private static Certificate selfSigned(KeyGenParameterSpec spec, KeyPair pair) throws GeneralSecurityException {
        byte[] name = spec.getCertificateSubject().getEncoded();
        byte[] tbs = der(0x30, der(0x02, spec.getCertificateSerialNumber().toByteArray()), SHA256_WITH_RSA, name,
                der(0x30, time(spec.getCertificateNotBefore()), time(spec.getCertificateNotAfter())), name, pair.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs);
        byte[] cert = der(0x30, tbs, SHA256_WITH_RSA, der(0x03, new byte[]{0}, signer.sign()));
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
    }

    // UTCTime for 1950-2049, GeneralizedTime otherwise (RFC 5280 4.1.2.5).
    private static byte[] time(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        boolean utc = year >= 1950 && year < 2050;
        SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(utc ? 0x17 : 0x18, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.writeBytes(part);
        int length = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            int count = length < 0x100 ? 1 : length < 0x10000 ? 2 : 3;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) out.write(length >>> (8 * i));
        }
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }
}

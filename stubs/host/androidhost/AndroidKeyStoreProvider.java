// The host's stand-in for Android's "AndroidKeyStore" security provider, which a device has and
// Robolectric does not. It offers the KeyStore type "AndroidKeyStore" and the AES KeyGenerator
// that takes a KeyGenParameterSpec, backed by an in-memory JDK keystore that lives as long as the
// process. Keys never leave it, as on a device; the app's code is the same as on a device. Tests
// register it with install() before the app touches the Keystore.
package androidhost;

import android.security.keystore.KeyGenParameterSpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final char[] ENTRY_PASSWORD = "host".toCharArray();
    /**
     * Keys last only as long as this JVM, while the Android Keystore keeps an app's keys across
     * restarts of its process.
     */
    private static final KeyStore KEYS = inMemoryKeyStore();

    /**
     * Only these two services exist here; on a device the provider also offers, among others, RSA
     * and EC KeyPairGenerators and HMAC KeyGenerators.
     */
    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Host stand-in for the Android Keystore");
        putService(new Service(this, "KeyStore", NAME, HostKeyStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new HostKeyStore();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", HostAesKeyGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new HostAesKeyGenerator();
            }
        });
    }

    /** Registers this provider in place of any earlier one of the same name. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static KeyStore inMemoryKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            return keyStore;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "AndroidKeyStore" KeyStore: every instance sees the same keys, which load(null) keeps. */
    public static final class HostKeyStore extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return KEYS.getKey(alias, ENTRY_PASSWORD);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            try {
                return KEYS.getCreationDate(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            KEYS.setKeyEntry(alias, key, ENTRY_PASSWORD, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // On a device the Android Keystore does keep trusted certificates that are set here.
            throw new KeyStoreException("Certificates are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            KEYS.deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            try {
                return KEYS.aliases();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            try {
                return KEYS.containsAlias(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int engineSize() {
            try {
                return KEYS.size();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException {
            throw new IOException("The Android Keystore cannot be exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            if (stream != null) throw new IOException("The Android Keystore loads only with null");
        }
    }

    /** KeyGenerator "AES": makes a key of the spec's size and keeps it under the spec's alias. */
    public static final class HostAesKeyGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // An unset size gives a 256-bit key here, where Android's AES generator defaults
                // to 128 bits.
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256);
                // The key is a plain JDK key, so getEncoded returns its bytes and the spec's
                // purposes, block modes and paddings are not enforced; a key from the Android
                // Keystore returns null there and refuses any use the spec does not allow.
                SecretKey key = generator.generateKey();
                KEYS.setKeyEntry(spec.getKeystoreAlias(), key, ENTRY_PASSWORD, null);
                return key;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

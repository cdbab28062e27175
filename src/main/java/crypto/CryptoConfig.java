package crypto;

import javax.crypto.spec.SecretKeySpec;

/**
 * Keys of the encrypted preference files (see prefs.SharedPreferencesImpl).
 */
public class CryptoConfig {

    /**
     * cipherKey encrypts the stored values; macKey signs them, so a value changed outside the
     * app is dropped instead of read.
     */
    public static class CryptoKeyPair {
        public final SecretKeySpec cipherKey;
        public final SecretKeySpec macKey;

        public CryptoKeyPair(SecretKeySpec cipherKey, SecretKeySpec macKey) {
            this.cipherKey = cipherKey;
            this.macKey = macKey;
        }
    }
}

/*
 * Provides AES encryption and decryption of strings, SHA-256 hashing and a hash-based key helper.
 * createKey cuts a 32-character slice out of getHash's hex output. encrypt uses AES/GCM and
 * returns 8 random characters followed by Base64 ciphertext. It stores the GCM IV in preferences
 * under the given preference key. decrypt drops the same 8-character prefix and reads that IV
 * back, so both calls must use the same preference key. decryptOld reads the same prefixed format
 * with the provider's default "AES" transformation and no IV.
 */
package sharp.jp.android.makersiteappli.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;

public class SecurityUtils {

    /**
     * Length of the random prefix that encrypt prepends and that decrypt and decryptOld strip
     * without checking its content.
     */
    private static final int LENGTH_OF_RANDOM_STRING = 8;
    /**
     * Signum passed to BigInteger so the byte array is read as an unsigned magnitude, never
     * negative.
     */
    private static final int FLAG_POSITIVE_NUM = 1; // 正整数にするフラグ

    public static String createKey(String str1,String str2) {
        String hash = getHash(str1 + str2);
        // The slice runs from index 16 to 47 of the hex text, so it yields 32 ASCII characters,
        // which encrypt turns into a 32-byte AES key; an empty result makes encrypt and decrypt
        // return "".
        if (hash.length() > 32) {
            return hash.subSequence(16, 48).toString();
        }
        return "";
    }

    public static String encrypt(String secretKeyStr, String preferencekey, String plaintextStr) {
        if (!TextUtils.isEmpty(secretKeyStr) && !TextUtils.isEmpty(plaintextStr)) {
            SecretKey secretKey = new SecretKeySpec(secretKeyStr.getBytes(), "AES"); // 秘密鍵生成

            try {
                // AES暗号化アルゴリズムを生成
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is supplied, so the provider generates one; it must be read from this same
                // Cipher after init for decrypt to work.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey); // 暗号化モードで初期化

                byte[] ciphertextBytes = cipher.doFinal(plaintextStr.getBytes()); // 暗号化
                byte[] iv = cipher.getIV(); // IV(初期化ベクトル)を取得

                String strEncrypted = new String(android.util.Base64.encode(ciphertextBytes, android.util.Base64.DEFAULT));
                // The IV is saved as Base64 under preferencekey, and decrypt looks it up with the
                // key it is given, so each ciphertext decrypts only with the IV of the matching
                // key.
                PreferenceUtils.saveIv(GalapagosApplication.getInstance(), preferencekey, Base64.encodeToString(iv, android.util.Base64.DEFAULT));
                // Output layout is prefix + Base64; for example, a ciphertext encoding to "QUJD\n"
                // becomes 8 random characters followed by "QUJD\n".
                return randomString(LENGTH_OF_RANDOM_STRING) + strEncrypted;
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public static String decrypt(String secretKey, String preferencekey, String ciphertextStr) {
        // Input must be longer than the 8-character prefix; anything shorter, a null text or an
        // empty key returns "".
        if (!TextUtils.isEmpty(secretKey) && ciphertextStr != null && ciphertextStr.length() > LENGTH_OF_RANDOM_STRING) {
            byte ciphertextByte[] = Base64.decode(ciphertextStr.substring(LENGTH_OF_RANDOM_STRING), Base64.DEFAULT);

            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
            try {
                // 復号化のためAES暗号化アルゴリズムを生成
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // 復号化モードで初期化
                String ivStr = PreferenceUtils.getIv(GalapagosApplication.getInstance(), preferencekey);
                // The IV stored by encrypt is decoded and given to init; a missing or mismatched
                // IV makes init or doFinal throw, which is caught and turned into "".
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(ivStr, Base64.DEFAULT)));

                byte decryptedData[] = cipher.doFinal(ciphertextByte);
                String decryptedStr = new String(decryptedData);

                return decryptedStr;
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    // 旧暗号化では初期化ベクトル不要
    public static String decryptOld(String secretKey, String ciphertextStr) {
        // Same prefix rule as decrypt, but decryption uses the "AES" transformation with no IV.
        if (!TextUtils.isEmpty(secretKey) && ciphertextStr != null && ciphertextStr.length() > LENGTH_OF_RANDOM_STRING) {
            byte ciphertextByte[] = Base64.decode(ciphertextStr.substring(LENGTH_OF_RANDOM_STRING), Base64.DEFAULT);

            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "AES");
            try {
                // 復号化のためAES暗号化アルゴリズムを生成
                Cipher cipher = Cipher.getInstance("AES");
                // 復号化モードで初期化
                cipher.init(Cipher.DECRYPT_MODE, key);

                byte decryptedData[] = cipher.doFinal(ciphertextByte);
                String decryptedStr = new String(decryptedData);

                return decryptedStr;
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }



    /**
     * @return 許可された文字を用いるランダムな文字列
     */
    private static String randomString(int sourceStrLength) {
        // Zero or negative length gives an empty prefix.
        if (sourceStrLength <= 0) {
            return "";
        }
        byte[] randomBytes = new byte[sourceStrLength];
        Random random = new Random();
        for (int i = 0; i < sourceStrLength; i++) {
            randomBytes[i] = (byte) random.nextInt(256);
        }
        // Random bytes become hex digits, then Base64 of those digits, and the first
        // sourceStrLength characters are kept, so the prefix uses only Base64 characters.
        return Base64.encodeToString(bin2hex(randomBytes).getBytes(), Base64.DEFAULT).substring(0, sourceStrLength);
    }

    /**
     * @param randomBytes バイナリーデータ
     * @return 16進数文字列, 符号なしの大きな整数が文字列形式で返される
     */
    private static String bin2hex(byte[] randomBytes) {
        if (randomBytes == null) {
            return "";
        } else {
            // toString(16) drops leading zeros, so output length varies; for example, bytes {0x00,
            // 0x0f} give "f", not "000f".
            return new BigInteger(FLAG_POSITIVE_NUM, randomBytes).toString(16);
        }
    }

    private static byte[] hex2bin(String randomString) {
        if (randomString == null || randomString.length() == 0) {
            return null;
        }
        // Each byte takes two hex characters, and a trailing odd character is ignored; for
        // example, "0aff" gives {10, -1}.
        int len = randomString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                // A pair that does not parse leaves that byte at 0 instead of failing the whole
                // conversion.
                bytes[i] = (byte) Integer.parseInt(randomString.substring(i * 2, i * 2 + 2), 16);
            } catch (NumberFormatException e) {
                // 変換エラーは無視
            }
        }
        return bytes;
    }

    /**
     * @param str 入力文字列
     * @return SHA-256でハッシュ化された文字列
     */
    public static String getHash(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(str.getBytes());
            // bin2hex drops leading zeros, so the hex string can be shorter than 64 characters;
            // createKey's length check depends on this.
            return bin2hex(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * SHA-256のハッシュを64桁の16進数文字列で生成
     */
    public static String getSHA256(String inputString){
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            digest.update(inputString.getBytes("utf8"));
            // Unlike getHash, "%064x" left-pads with zeros, so the result is always 64 digits, and
            // the input is encoded as UTF-8.
            String sha256 = String.format("%064x", new BigInteger(FLAG_POSITIVE_NUM, digest.digest()));
            return sha256;
        }catch(Exception e) {
            e.printStackTrace();
            // Any failure, including a null input, returns null instead of throwing.
            return null;
        }
    }
}

/*
 * Encrypts strings with an RSA public key using PKCS#1 v1.5 padding and Base64 output, decrypts
 * such strings with a private key, and builds public keys from PEM-style text. readPublicKey
 * parses a reader the caller supplies. readPublicKeyFromPem loads a class-path resource, parses it
 * the same way, and stores the key in pubCache under the resource name. The key loaders log
 * failures and return null, whereas the cipher methods pass every exception to the caller.
 */
package sharp.jp.android.makersiteappli.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA暗号化・公開鍵読み込みユーティリティ
 */
public final class RSAUtils {

    private static final String LOG_TAG = "RSAUtils";

    /**
     * Maps resource names to keys parsed by readPublicKeyFromPem. Only successful parses are
     * stored, so a failed load is retried on the next call.
     */
    public static ConcurrentHashMap<String, PublicKey> pubCache = new ConcurrentHashMap<String, PublicKey>();

    /**
     * PKCS#1 v1.5 padding adds random bytes, so the same text encrypts differently each time. One
     * block holds at most the key length in bytes minus 11, for example 245 bytes with a 2048-bit
     * key.
     */
    private static final String algorithm = "RSA/None/PKCS1PADDING";

    /**
     * 暗号化化処理
     * @param plain
     * @param pub
     * @param encode trueの場合、結果をURLエンコードする
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static String encryptWithPublicKey(String plain, PublicKey pub, boolean encode) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.ENCRYPT_MODE, pub);

        byte[] data = plain.getBytes("UTF-8");

        // All bytes go through a single doFinal, so text longer than one block is not split across
        // blocks. The limit counts UTF-8 bytes, not characters.
        byte[] enc = cipher.doFinal(data);
        // Base64.DEFAULT wraps lines, so the result contains newlines. With a 2048-bit key the 256
        // ciphertext bytes become 344 characters spread over several lines.
        String result = new String(Base64.encode(enc, Base64.DEFAULT));

        if(encode) {
            // URL encoding turns '+', '/', '=' and the line breaks into %-escapes, for example "/"
            // becomes "%2F". decryptWithPublicKey does not undo this.
            result = new StringBuffer().append(URLEncoder.encode(result)).toString();
        }

        CommonUtils.logDebug(LOG_TAG, "encryptWithPublicKey result : " + result);
        return result;
    }

    /**
     * 復号化処理
     * @param enc
     * @param pri
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.NoSuchPaddingException
     */
    public static String decryptWithPublicKey(String enc, PrivateKey pri) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, pri);

        // DEFAULT decoding accepts the wrapped output of encryptWithPublicKey, but only its
        // unencoded form; a URL-encoded string has to be decoded by the caller first.
        byte[] enc_en = Base64.decode(enc, Base64.DEFAULT);
        byte[] dec_en = cipher.doFinal(enc_en);

        return new String(dec_en, "UTF-8");
    }

    /**
     * BASE64エンコードされたX.509形式の公開鍵を読み込み、
     * 公開鍵キーを生成する
     * @param br
     */
    public static PublicKey readPublicKey(BufferedReader br) {

        // The reader is read up to the END line or to its end, and is never closed here, so the
        // caller keeps ownership of it.
        PublicKey key = null;

        try {

            // This stays false until a line starting "-----BEGIN " and ending " PUBLIC KEY-----"
            // appears; any lines before that are skipped.
            boolean isContents = false;
            StringBuilder contents = new StringBuilder();

            for (String line = br.readLine(); line != null; line = br.readLine()) {

                if (!isContents) {
                    if ((line.startsWith("-----BEGIN ")) && (line.endsWith(" PUBLIC KEY-----"))) {
                        isContents = true;
                    }
                } else {
                    // The END line stops reading; without one, every remaining line is appended.
                    // readLine strips the line breaks, so the body is joined without them.
                    if ((line.startsWith("-----END ")) && (line.endsWith(" PUBLIC KEY-----"))) {
                        break;
                    }
                    contents.append(line);
                }
            }

            // The joined body must be Base64 of an X.509 SubjectPublicKeyInfo structure, which is
            // the form X509EncodedKeySpec parses.
            byte[] publicKey = Base64.decode(contents.toString(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(keySpec);

        } catch (Exception localException) {
            // Any failure is logged with its stack trace and becomes null, so callers must check
            // the result. Failures include an unreadable stream, bad Base64, or a body that does
            // not parse as an RSA key.
            StringWriter writer = new StringWriter();
            localException.printStackTrace(new PrintWriter(writer));
            CommonUtils.logError(LOG_TAG, "ERROR:\n" + writer.toString());
            return null;
        }

        return key;
    }

    /**
     * BASE64エンコードされたX.509形式の公開鍵キーファイルを読み込み、
     * 公開鍵キーを生成する
     * @param fileName
     */
    public static PublicKey readPublicKeyFromPem(String fileName) {

        /***
         * キャッシュにあれば返す
         */
        PublicKey cachedKey = null;
        // A cache hit returns without touching the resource. Two threads that miss at the same
        // time may both load it; the later put then replaces the earlier, equal key.
        if (pubCache.containsKey(fileName)) {
            cachedKey = pubCache.get(fileName);
            if (cachedKey != null) {
                return cachedKey;
            }
        }

        BufferedReader br = null;
        InputStream in = null;
        PublicKey key = null;

        try {

            in = RSAUtils.class.getClassLoader().getResourceAsStream(fileName);
            // getResourceAsStream looks the name up on the class path, not in Android assets. If
            // the resource is absent the stream is null, building the reader throws, and the catch
            // below logs it and returns null without caching.
            br = new BufferedReader(new InputStreamReader(in));
            boolean isContents = false;
            StringBuilder contents = new StringBuilder();

            for (String line = br.readLine(); line != null; line = br.readLine()) {

                if (!isContents) {
                    if ((line.startsWith("-----BEGIN ")) && (line.endsWith(" PUBLIC KEY-----"))) {
                        isContents = true;
                    }
                } else {
                    if ((line.startsWith("-----END ")) && (line.endsWith(" PUBLIC KEY-----"))) {
                        break;
                    }
                    contents.append(line);
                }
            }

            byte[] publicKey = Base64.decode(contents.toString(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(keySpec);

            /***
             * 最後にキャッシュに入れる
             */
            pubCache.put(fileName, key);

        } catch (Exception localException) {
            StringWriter writer = new StringWriter();
            localException.printStackTrace(new PrintWriter(writer));
            CommonUtils.logError(LOG_TAG, "ERROR:\n" + writer.toString());
        } finally {
            // Only the raw stream is closed, which releases the resource. A failure while closing
            // is ignored, because by then the key is built or the error is already logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return key;
    }

}

/*
 * Sends one text record to an AWS Kinesis Firehose delivery stream. uploadData compresses the text
 * and Base64-encodes it with deflateBase64, then saves it through a KinesisFirehoseRecorder that
 * keeps its queue in the app cache directory. It then submits the queued records on a new thread
 * and reports the outcome to the listener. The region is fixed to US_EAST_1, and the credentials
 * are the static pair given to the constructor.
 */
package sharp.jp.android.makersiteappli.logmanager.worker;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.Deflater;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;

public class UploadAws {

    private final Context mContext;
    /**
     * Name of the Firehose delivery stream that each saved record is addressed to.
     */
    private final String mStore;
    private final String mAccessKey;
    private final String mSecretKey;

    /**
     * コンストラクタ
     *
     * @param context アプリコンテキスト
     * @param store Firehose 配信ストリーム名
     * @param accessKey AccessKey
     * @param secretKey SecretKey
     */
    public UploadAws(Context context, String store, String accessKey, String secretKey) {
        mContext = context;
        mStore = store;
        mAccessKey = accessKey;
        mSecretKey = secretKey;
    }

    /**
     * Firehoseにデータをアップロード
     *
     * @param uploadData アップロードするデータ
     * @param listener リスナー
     */
    public void uploadData(String uploadData, OnAwsUploadListener listener) {
        Config.Log(null, "uploadData AWS_STORE = " + mStore);
        File directory = mContext.getCacheDir();
        Regions myRegion = Regions.US_EAST_1;
        BasicAWSCredentials credentials = new BasicAWSCredentials(mAccessKey, mSecretKey);
        StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(credentials);

        try {
            // The recorder keeps its records in the cache directory, so submitAllRecords also
            // sends records that were saved there earlier and not yet submitted.
            KinesisFirehoseRecorder recorder = new KinesisFirehoseRecorder(directory, myRegion, credentialsProvider);
            recorder.saveRecord(deflateBase64(mContext, uploadData), mStore);
            // onSuccess and onFailure from the submit step run on this new thread, not on the
            // caller's thread. Callers that chain further work run it here.
            new Thread(() -> {
                try {
                    recorder.submitAllRecords();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (Exception e) {
                    LogPreferenceUtil.setWorkerHistory(mContext, "[AWSエラー1] " + e);
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            }).start();
            credentialsProvider.refresh();
        } catch (Exception e) {
            LogPreferenceUtil.setWorkerHistory(mContext, "[AWSエラー2] " + e);
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    /**
     * 文字列の圧縮＆Base64エンコードを行う
     *
     * @param context a context
     * @param data 圧縮するデータ
     * @return Base64エンコードされた文字列
     */
    public static String deflateBase64(Context context, String data) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] origByte = data.getBytes();
        // A Deflater built with no arguments produces zlib-wrapped output rather than raw deflate
        // data.
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(origByte);
        deflater.finish();

        // The buffer starts at the input length and grows if the compressed data turns out to be
        // larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(origByte.length);
        byte[] buf = new byte[1024];
        // Each deflate call fills at most 1024 bytes. The loop repeats until all input has been
        // compressed, because finish() was called before it.
        while (!deflater.finished()) {
            int i = deflater.deflate(buf);
            bos.write(buf, 0, i);
        }
        // Frees the Deflater's native memory, which otherwise stays allocated until garbage
        // collection.
        deflater.end();
        try {
            bos.close();
        } catch (IOException e) {
            LogPreferenceUtil.setWorkerHistory(context, "[ｴﾝｺｰﾄﾞｴﾗｰ] " + e);
            e.printStackTrace();
        }

        // NO_WRAP keeps the Base64 text on one line. The trailing newline is then the only line
        // break in each record, which separates records once they are joined in the stream.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP) + "\n";
    }

    /**
     * アップロード結果のリスナー
     */
    public interface OnAwsUploadListener {
        void onSuccess();
        void onFailure(Exception e);
    }
}

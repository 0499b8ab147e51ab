/*
 * Unlike the SDK recorder, which batches records into requests to Firehose signed with the
 * credentials, this one posts each record alone and unsigned. It has no limit on stored size and
 * no deleteAllRecords or getDiskBytesUsed.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the AWS Mobile SDK's Kinesis Firehose recorder (aws-android-sdk-kinesis, not served
 * by any registry reachable here), sending to the stand-in log server instead of AWS.
 * {@link #saveRecord} keeps each record as a file in the recorder's directory, one folder per
 * delivery stream. {@link #submitAllRecords} sends each kept record as one HTTP POST of its bytes
 * to {@code <endpoint>/<stream name>}, where the endpoint is the base URL in the JVM system
 * property {@value #ENDPOINT_PROPERTY}, and removes the records delivered. On the first failure
 * it stops and throws, keeping the records not yet delivered; without the property it fails as
 * an unreachable network does. The region and the credentials are not used.
 */
public class KinesisFirehoseRecorder {

    /** The setting that holds the log server's base URL. */
    public static final String ENDPOINT_PROPERTY = "aws.firehose.endpoint";

    /** Kept records are written and sent by one recorder at a time. */
    private static final Object LOCK = new Object();

    private final File mDirectory;

    public KinesisFirehoseRecorder(File directory, Regions region, StaticCredentialsProvider credentialsProvider) {
        mDirectory = new File(directory, "kinesis_firehose_records");
    }

    public void saveRecord(String data, String streamName) throws IOException {
        synchronized (LOCK) {
            File streamDir = new File(mDirectory, streamName);
            if (!streamDir.isDirectory() && !streamDir.mkdirs()) {
                throw new IOException("Cannot create " + streamDir);
            }
            // The name starts with the time, so the records sort in the order they were saved.
            File record = File.createTempFile(System.currentTimeMillis() + "-", ".rec", streamDir);
            try (OutputStream out = new FileOutputStream(record)) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public void submitAllRecords() throws IOException {
        synchronized (LOCK) {
            String endpoint = System.getProperty(ENDPOINT_PROPERTY);
            if (endpoint == null) {
                throw new ConnectException("Network is unreachable (" + ENDPOINT_PROPERTY + " is not set)");
            }
            File[] streamDirs = mDirectory.listFiles();
            if (streamDirs == null) {
                return;
            }
            for (File streamDir : streamDirs) {
                File[] records = streamDir.listFiles();
                Arrays.sort(records);
                for (File record : records) {
                    post(new URL(endpoint + "/" + streamDir.getName()), read(record));
                    record.delete();
                }
            }
        }
    }

    private static byte[] read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    private static void post(URL url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }
}

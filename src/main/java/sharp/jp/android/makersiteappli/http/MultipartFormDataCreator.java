/*
 * Builds a multipart/form-data POST body in memory, then sends it over a given HttpURLConnection
 * with a fixed content length. A caller runs start, then any number of addPart calls, then end.
 * The parts queue text and byte chunks in writeDataList while mContentLength adds up their byte
 * counts. end appends the closing boundary, sets the headers from that total and writes the queue
 * in order, and the one shared instance keeps this state between those calls.
 */
package sharp.jp.android.makersiteappli.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class MultipartFormDataCreator {
    final String LOG_TAG = "MultipartFormDataCreator";

    final String TWO_HYPHEN = "--";
    final String EOL = "\r\n";
    /**
     * Caps each chunk read from a file stream at 3,145,728 bytes.
     */
    final int MAX_BUFFER_SIZE = 3 * 1024 * 1024;

    String mBaundary = "";
    private HttpURLConnection mConn;
    /**
     * Must equal the exact number of bytes end() writes, because setFixedLengthStreamingMode
     * enforces it. Text parts count their UTF-8 encoded length, which matches the bytes written.
     */
    int mContentLength;
    DataOutputStream mOutputStream = null;
    ArrayList<Object> writeDataList = new ArrayList<Object>();

    /**
     * The eagerly created singleton returned by getInstance; its fields hold the request being
     * built.
     */
    private static MultipartFormDataCreator mMfdc = new MultipartFormDataCreator();

    private MultipartFormDataCreator() {
    }

    public static MultipartFormDataCreator getInstance() {
        return mMfdc;
    }

    /**
     * Clears the length and queue left by any earlier request and picks a fresh 36-character
     * random UUID as the boundary, so it must run before the first addPart.
     */
    public void start(HttpURLConnection conn) {
        mConn = conn;
        mContentLength = 0;
        writeDataList.clear();
        mBaundary = String.format("%s", UUID.randomUUID().toString());
    }

    public void end() throws IOException {
        StringBuilder sb = new StringBuilder();
        // The closing delimiter "--boundary--\r\n" adds 42 bytes for a 36-character UUID;
        // sb.length() counts chars, which equals bytes here because the text is ASCII.
        sb.append(String.format("%s%s%s%s%s", "", TWO_HYPHEN, mBaundary, TWO_HYPHEN, EOL));

        mContentLength += sb.length();

        writeDataList.add(sb.toString());

        // The headers, including fixed-length streaming, must be set before getOutputStream opens
        // the connection.
        setRequestHeader();

        mOutputStream = new DataOutputStream(mConn.getOutputStream());

        for (int i = 0; i < writeDataList.size(); i++) {
            Object data = writeDataList.get(i);

            if (data instanceof StringBuilder) {
                CommonUtils.logDebug(LOG_TAG, data.toString());
                mOutputStream.write(data.toString().getBytes(Charset.forName("UTF-8")));
            } else if (data instanceof String) {
                String string = (String) data;
                CommonUtils.logDebug(LOG_TAG, string);
                // writeBytes emits only the low byte of each char, so the byte count equals the
                // counted length for these ASCII boundary and line-ending strings.
                mOutputStream.writeBytes(string);
            } else if (data instanceof byte[]) {
                byte[] binary = (byte[]) data;
                CommonUtils.logDebug(LOG_TAG, "(*binary) length = " + binary.length);
                mOutputStream.write(binary, 0, binary.length);
            } else {
                CommonUtils.logDebug(LOG_TAG, "Failed: Unknown data type. data = " + data);
            }
        }

        mOutputStream.flush();
        mOutputStream.close();
    }

    /**
     * Queues a text field; for example, name "a" and value "b" with a 36-character boundary add 40
     * + 42 + 2 + 1 + 2 = 87 bytes to the length.
     */
    public void addPart(String name, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s%s%s", TWO_HYPHEN, mBaundary, EOL));
        sb.append(String.format("Content-Disposition: form-data; name=\"%s\"%s", name, EOL));
        sb.append(EOL);
        sb.append(value);
        sb.append(EOL);

        mContentLength += sb.toString().getBytes(Charset.forName("UTF-8")).length;

        writeDataList.add(sb);
    }

    /**
     * Reads the whole stream into memory chunks before anything is sent.
     */
    public void addPart(String name, String filePath, String contentType, InputStream is) throws IOException {
        // A stream with no data is skipped entirely, with no part header.
        PushbackInputStream pis = new PushbackInputStream(is);
        int first = pis.read();
        if (first == -1) {
            return;
        }
        // The probe byte is pushed back so the file data still begins with it.
        pis.unread(first);
        is = pis;

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s%s%s", TWO_HYPHEN, mBaundary, EOL));
        sb.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"%s", name, filePath, EOL));

        if (contentType != null) {
            sb.append(String.format("Content-Type: %s%s", contentType, EOL));
        }

        sb.append(EOL);

        mContentLength += sb.toString().getBytes(Charset.forName("UTF-8")).length;

        writeDataList.add(sb);

        int bytesRead = 0;
        do {
            int available = is.available();

            // Sizes the buffer to what available() reports, capped at the maximum, or uses the
            // full maximum when it reports 0; for example, 1000 available bytes give a 1000-byte
            // buffer.
            int bufferSize = available > 0 ? Math.min(available, MAX_BUFFER_SIZE) : MAX_BUFFER_SIZE;

            byte[] buffer = new byte[bufferSize];

            bytesRead = is.read(buffer, 0, bufferSize);

            if (bytesRead > 0) {
                mContentLength += bytesRead;
                // A short read is trimmed with Arrays.copyOf so the unused end of the buffer is
                // neither sent nor counted.
                writeDataList.add(bytesRead == bufferSize ? buffer : Arrays.copyOf(buffer, bytesRead));
            }

        } while (bytesRead > 0);

        // The loop stops at the first read that returns 0 or -1, and the stream is closed here, so
        // the caller cannot reuse it.
        is.close();

        String eol = new String(EOL);
        mContentLength += eol.length();
        // Ends the file data with a line break before the next delimiter.
        writeDataList.add(eol);
    }

    private void setRequestHeader() throws ProtocolException {
        CommonUtils.logDebug(LOG_TAG, "mContentLength = " + mContentLength);

        mConn.setDoInput(true);
        mConn.setDoOutput(true);
        mConn.setUseCaches(false);
        mConn.setRequestMethod("POST");
        mConn.setFixedLengthStreamingMode(mContentLength);
        mConn.setConnectTimeout(1 * 60 * 1000);//1分
        // The boundary here must match mBaundary as used in every part delimiter.
        mConn.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", mBaundary));
        mConn.setRequestProperty("Content-Length", String.valueOf(mContentLength));
    }

}

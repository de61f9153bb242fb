/*
 * Records what is written to an Okio BufferedSink as a readable string, for debug logging of
 * request bodies. HttpClient.printRequest creates one for each logged body, passes it to
 * RequestBody.writeTo, and logs getContent(). Only write(ByteString) and write(byte[], int, int)
 * keep the written data. Every other method except getContent appends a bracketed marker naming
 * the method, so the log shows which calls the body made and in what order. Nothing is forwarded
 * to any real output.
 */
package com.renvivex.network;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

/**
 * 调试使用，内容直接转字符串返回
 */
public class DebugBufferedSink implements BufferedSink {

    /**
     * The only state is this text and marker log, in call order. StringBuilder is not
     * synchronized, so one instance should be written from one thread.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    @Override
    public Buffer buffer() {
        stringBuilder.append("[buffer()]");
        // No Buffer is supplied; the null return means callers must not use the result. Only the
        // marker is recorded.
        return null;
    }

    @Override
    public BufferedSink write(ByteString byteString) throws IOException {
        // Decodes the bytes as UTF-8, so text bodies appear verbatim, while binary content becomes
        // replacement characters.
        stringBuilder.append(byteString.utf8());
        return this;
    }

    @Override
    public BufferedSink write(byte[] source) throws IOException {
        // The whole-array form records only its marker, not the bytes, unlike the offset form
        // below.
        stringBuilder.append("[write(byte[] bytes)]");
        return this;
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount)
            throws IOException {
        // Decodes the slice with the platform default charset. For example, offset 2 and byteCount
        // 3 over the bytes of "a=b&c=d" add "b&c".
        stringBuilder.append(new String(source, offset, byteCount));
        return this;
    }

    @Override
    public long writeAll(Source source) throws IOException {
        stringBuilder.append("[writeAll(Source source)]");
        // Reports 0 bytes and does not read or drain the source.
        return 0;
    }

    @Override
    public BufferedSink write(Source source, long byteCount) throws IOException {
        stringBuilder.append("[write(Source source, long l)]");
        return this;
    }

    @Override
    public BufferedSink writeUtf8(String string) throws IOException {
        // The string itself is not kept; only the marker shows that a UTF-8 write happened.
        stringBuilder.append("[writeUtf8(String s)]");
        return this;
    }

    @Override
    public BufferedSink writeUtf8(String string, int beginIndex, int endIndex)
            throws IOException {
        stringBuilder.append("[writeUtf8(String s, int i, int i1)]");
        return this;
    }

    @Override
    public BufferedSink writeUtf8CodePoint(final int codePoint) throws IOException {
        stringBuilder.append("[writeUtf8CodePoint(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeString(String string, Charset charset)
            throws IOException {
        stringBuilder.append("[writeString(String s, Charset charset)]");
        return this;
    }

    @Override
    public BufferedSink writeString(String string, int beginIndex, int endIndex,
                                    Charset charset) throws IOException {
        stringBuilder.append("[writeString(String s, int i, int i1, Charset charset)]");
        return this;
    }

    @Override
    public BufferedSink writeByte(int b) throws IOException {
        stringBuilder.append("[writeByte(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeShort(int s) throws IOException {
        stringBuilder.append("[writeShort(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeShortLe(int s) throws IOException {
        stringBuilder.append("[writeShortLe(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeInt(int i) throws IOException {
        stringBuilder.append("[writeInt(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeIntLe(int i) throws IOException {
        stringBuilder.append("[writeIntLe(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeLong(long v) throws IOException {
        stringBuilder.append("[writeLong(long l)]");
        return this;
    }

    @Override
    public BufferedSink writeLongLe(long v) throws IOException {
        stringBuilder.append("[writeLongLe(long l)]");
        return this;
    }

    @Override
    public BufferedSink writeDecimalLong(long v) throws IOException {
        stringBuilder.append("[writeDecimalLong(long l)]");
        return this;
    }

    @Override
    public BufferedSink writeHexadecimalUnsignedLong(long v) throws IOException {
        stringBuilder.append("[writeHexadecimalUnsignedLong(long l)]");
        return this;
    }

    @Override
    public BufferedSink emitCompleteSegments() throws IOException {
        stringBuilder.append("[emitCompleteSegments()]");
        return this;
    }

    @Override
    public BufferedSink emit() throws IOException {
        stringBuilder.append("[emit()]");
        return this;
    }

    @Override
    public OutputStream outputStream() {
        stringBuilder.append("[outputStream()]");
        return null;
    }

    @Override
    public void write(Buffer source, long l) throws IOException {
        // The Buffer passed to this Sink-level write is neither read nor consumed.
        stringBuilder.append("[write(Buffer buffer, long l)]");
    }

    @Override
    public void flush() throws IOException {
        stringBuilder.append("[flush()]");
    }

    @Override
    public Timeout timeout() {
        stringBuilder.append("[timeout()]");
        // Returns null instead of a Timeout, alongside the marker.
        return null;
    }

    @Override
    public void close() throws IOException {
        stringBuilder.append("[close()]");
    }

    /**
     * Returns everything recorded so far. A later call after more writes still includes the
     * earlier text, because the builder is never cleared.
     */
    public String getContent() {
        return stringBuilder.toString();
    }
}

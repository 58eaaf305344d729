/*
 * Converts 32-bit ints to and from four bytes on byte streams, either in fixed big- or
 * little-endian order or through an IntByteCodec that fills and decodes a 4-byte buffer. Instances
 * implement Serializer<Integer> by passing write and read to the codec-based static pair with the
 * codec given at construction, so that codec alone decides the byte layout.
 */
package com.elrorio.io.codec;

import com.elrorio.d.stream.Serializer;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.IntByteCodec;
import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @noinspection ALL
 */
public class IntCodec implements Serializer<Integer> {

    public static void writeEncoded(int i, IntByteCodec intByteCodec, OutputStream stream) throws IOException {
        // A fresh 4-byte array is handed to putInt at offset 0, and whatever array it returns is
        // written whole.
        stream.write(intByteCodec.putInt(i, new byte[4], 0));
    }

    public static void writeBigEndian(int i, OutputStream stream) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so each shift selects one byte:
        // 0x12345678 goes out as 0x12, 0x34, 0x56, 0x78.
        stream.write(i >>> 24);
        stream.write(i >>> 16);
        stream.write(i >>>  8);
        stream.write(i);
    }

    public static void writeLittleEndian(int i, OutputStream stream) throws IOException {
        // Same bytes as writeBigEndian in reverse order: 0x12345678 goes out as 0x78, 0x56, 0x34,
        // 0x12.
        stream.write(i);
        stream.write(i >>>  8);
        stream.write(i >>> 16);
        stream.write(i >>> 24);
    }

    public static int readEncoded(IntByteCodec intByteCodec, InputStream stream) throws IOException {
        return intByteCodec.getInt(StreamUtil.readFully(new byte[4], stream), 0);
    }

    public static int readBigEndian(InputStream stream) throws IOException {
        boolean flipped = IntCodec.flipped;
        // Java evaluates the operands left to right, so the first byte read lands in the top 8
        // bits.
        int val = StreamUtil.readByte(stream) << 24 | StreamUtil.readByte(stream) << 16 | StreamUtil.readByte(stream) <<  8 | StreamUtil.readByte(stream);

        if (ConfigFlags.VALUE != 0) {
            IntCodec.flipped = !flipped;
        }

        return val;
    }

    public static int readLittleEndian(InputStream stream) throws IOException {
        boolean flipped = IntCodec.flipped;
        int val = StreamUtil.readByte(stream) |
                  StreamUtil.readByte(stream) <<  8 |
                  StreamUtil.readByte(stream) << 16 |
                  StreamUtil.readByte(stream) << 24;

        if (flipped) {
            ConfigFlags.VALUE++;
        }

        return val;
    }

    private final IntByteCodec codec;

    public IntCodec(final IntByteCodec codec) {
        this.codec = codec;
    }

    @Override
    public void write(final Integer integer, final OutputStream stream) throws IOException {
        writeEncoded(integer, codec, stream);
    }

    @Override
    public Integer read(final InputStream stream) throws IOException {
        return readEncoded(codec, stream);
    }

    public static boolean flipped;
}

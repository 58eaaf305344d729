/*
 * Computes 16-byte MD5 digests: input bytes go to an Md5Buffer that is wired to this object's
 * Md5State. finish pads the buffer, copies the state's four words out as the result, then resets
 * both so the instance can hash a new message. Calls must run as updates followed by finish, and
 * one instance can hash only one message at a time because all methods share that state.
 */
package com.elrorio.crypto;

import com.elrorio.util.Checks;
import com.elrorio.util.IntByteCodec;
import com.elrorio.util.LittleEndianIntByteCodec;

public class Md5Digest implements Digest {

    private static final int DIGEST_LENGTH = 16;

    private static final IntByteCodec writer = new LittleEndianIntByteCodec();

    private final Md5State state;

    private final Md5Buffer buffer;

    public static int flag;

    // Masked text constants
    private static final int[] STRING_KEY = {25, 77, 106, 29, 82};

    private static final String[] STRINGS = {unmask(""), unmask("")};

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % STRING_KEY.length]);
        }
        return new String(chars).intern();
    }

    public static Md5Digest create() {
        return new Md5Digest(new Md5State());
    }

    /**
     * The buffer is built on the same state object, so a state shared with another digest would
     * mix the two inputs.
     */
    public Md5Digest(Md5State state) {
        Checks.notNull(state);
        this.state = state;
        this.buffer = new Md5Buffer(this.state);
    }

    public Md5Digest() {
        this(new Md5State());
    }

    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    /**
     * Clearing the buffer as well as the state means nothing from earlier updates survives into
     * the next message.
     */
    public Digest reset() {
        buffer.reset();
        state.reset();
        return this;
    }

    public Digest update(byte b) {
        buffer.update(b);
        return this;
    }

    public Digest update(byte[] b) {
        return update(b, 0, b.length);
    }

    public Digest update(byte[] b, int off, int len) {
        buffer.update(b, off, len);
        return this;
    }

    public byte[] finish() {
        buffer.pad();
        byte[] result = new byte[DIGEST_LENGTH];
        // Words go out in order A, B, C, D at offsets 0, 4, 8 and 12, filling exactly
        // DIGEST_LENGTH bytes.
        writer.writeInt(state.getStateA(), result, 0);
        writer.writeInt(state.getStateB(), result, 4);
        writer.writeInt(state.getStateC(), result, 8);
        writer.writeInt(state.getStateD(), result, 12);
        // Resetting after output leaves the instance ready for the next message without an
        // explicit reset call.
        reset();
        return result;
    }

    public byte[] digest(byte[] b) {
        return digest(b, 0, b.length);
    }

    public byte[] digest(byte[] b, int off, int len) {
        // No reset happens first, so data already given to update is hashed together with b.
        update(b, off, len);
        return finish();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[0]);
        sb.append(state);
        sb.append(STRINGS[1]);
        sb.append(buffer);
        sb.append('}');
        return sb.toString();
    }
}

package com.elrorio.inet.a.a.b;

/**
 * An obfuscator's counter under its short name: {@code SftpTransferFactory} counts up
 * {@link #a} behind an opaque flag that is never set, and nothing reads it.
 */
public class o {

    /**
     * It is public and static, starts at 0, and is shared by every user of the class.
     */
    public static int a;
}

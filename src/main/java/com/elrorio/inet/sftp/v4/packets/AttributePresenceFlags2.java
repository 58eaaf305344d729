/*
 * A mutable 32-bit mask of attribute bits. Each setter ORs one bit into the stored value, and
 * getValue hands the whole word to the code that writes it, as the version 4 stat requests do.
 */
package com.elrorio.inet.sftp.v4.packets;

/**
 * The attribute flags of SFTP version 4 (draft-ietf-secsh-filexfer-04,
 * section 5): which attributes follow in an ATTRS, or which a stat request
 * asks for.
 */
public class AttributePresenceFlags2 {

    public static final int SIZE = 0x00000001;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACCESSTIME = 0x00000008;
    public static final int CREATETIME = 0x00000010;
    public static final int MODIFYTIME = 0x00000020;
    public static final int ACL = 0x00000040;
    public static final int OWNERGROUP = 0x00000080;
    public static final int SUBSECOND_TIMES = 0x00000100;
    /**
     * This bit is the int sign bit, so a mask holding it reads as a negative int.
     */
    public static final int EXTENDED = 0x80000000;

    /**
     * Starts at zero, which names no attribute, when the no-argument constructor is used.
     */
    private int value;

    public AttributePresenceFlags2() {
    }

    public AttributePresenceFlags2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Setting a bit that is already set changes nothing, because OR is idempotent.
     */
    public void setSizePresent() {
        value |= SIZE;
    }

    public void setPermissionsPresent() {
        value |= PERMISSIONS;
    }

    public void setCreateTimePresent() {
        value |= CREATETIME;
    }

    public void setOwnerGroupPresent() {
        value |= OWNERGROUP;
    }
}

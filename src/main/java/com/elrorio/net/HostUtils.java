/*
 * Static helpers compare hosts, step through and expand IPv4 addresses, and turn host names into
 * textual IPs. Host comparisons first try DNS resolution and fall back to a case-insensitive
 * string match when resolution throws. parseCidrAddresses relies on the pattern and error message
 * set in the static block, and uses toInetAddress to turn each 32-bit value back into an address.
 */
package com.elrorio.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostUtils {

    private static final Pattern ipv4Pattern;
    private static final String errorMessage;

    static {
        errorMessage = xorDecode(stringToXorChars(""));
        ipv4Pattern = Pattern.compile(xorDecode(stringToXorChars("")));
    }

    public static boolean sameHost(String host1, String host2) {
        try {
            // Two names count as the same host when they resolve to equal InetAddress values, so a
            // name and its literal IP compare equal.
            return InetAddress.getByName(host1)
                    .equals(InetAddress.getByName(host2));
        } catch (Throwable e) {
            // On any failure the strings are compared ignoring case; a null first host then yields
            // false.
            return host1 != null && host1.equalsIgnoreCase(host2);
        }
    }

    public static boolean sameHostAndPort(String host1, int port1, String host2, int port2) {
        return port1 == port2 &&
                sameHost(host1, host2);
    }

    public static boolean sameEndpoint(Endpoint e1, Endpoint e2) {
        // Ports are compared first, so the possibly slow resolution in sameHost runs only when
        // they match.
        return e1.getPort() == e2.getPort() &&
                sameHost(e1.getHost(), e2.getHost());
    }

    public static InetAddress nextAddress(InetAddress address) throws UnknownHostException {
        // The raw bytes, four for IPv4 or sixteen for IPv6, are incremented below as one unsigned
        // number with carry.
        byte[] buffer = address.getAddress();
        int i;
        for (i = buffer.length - 1; i >= 0 && buffer[i] == -1; i--) {
            buffer[i] = 0;
        }
        if (i >= 0)
            buffer[i]++;
        else
            throw new UnknownHostException();
        return InetAddress.getByAddress(buffer);
    }

    public static InetAddress[] parseCidrAddresses(String s) throws UnknownHostException {
        Matcher m = ipv4Pattern.matcher(s);
        if (m.matches()) {
            int address = Integer.parseInt(m.group(4)) & 0xFF |
                    (Integer.parseInt(m.group(3)) & 0xFF) << 8 |
                    (Integer.parseInt(m.group(2)) & 0xFF) << 16 |
                    (Integer.parseInt(m.group(1)) & 0xFF) << 24;
            int bits = Integer.parseInt(m.group(5));
            // Group 5 is the prefix length; a prefix of 30 shifts by 2 and gives mask 0xFFFFFFFC.
            int mask = 0xFFFFFFFF << (32 - bits);
            // The base must have no bits set below the prefix, otherwise the stored error message
            // is thrown as IllegalArgumentException.
            if ((address & mask) == address) {
                // The block holds 2^(32 - bits) addresses; a /30 yields four, base through base +
                // 3.
                InetAddress[] array = new InetAddress[1 << (32 - bits)];
                for (int i = 0; i < array.length; i++) {
                    array[i] = toInetAddress(address++);
                }
                return array;
            } else {
                throw new IllegalArgumentException(errorMessage);
            }
        } else {
            // Input the pattern rejects is resolved as a single host name or literal.
            return new InetAddress[]{InetAddress.getByName(s)};
        }
    }

    public static InetAddress toInetAddress(int address) throws UnknownHostException {
        byte[] buffer = new byte[4];
        // Unpacks the most significant byte first, the reverse of the packing in
        // parseCidrAddresses; getByAddress performs no DNS lookup.
        buffer[0] = (byte) ((address >>> 24) & 0xFF);
        buffer[1] = (byte) ((address >>> 16) & 0xFF);
        buffer[2] = (byte) ((address >>> 8) & 0xFF);
        buffer[3] = (byte) (address & 0xFF);
        return InetAddress.getByAddress(buffer);
    }

    public static String canonicalHost(String host) {
        try {
            // Returns the resolved textual IP, or the input unchanged on any failure.
            return InetAddress.getByName(host)
                    .getHostAddress();
        } catch (Throwable e) {
            return host;
        }
    }

    private HostUtils() {
    }

    private static char[] stringToXorChars(String str) {
        // When the input is shorter than two characters, its first character is XORed once more
        // with 56 before xorDecode applies its own keys.
        char[] buffer = str.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 8 + 48;
        }
        return buffer;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String xorDecode(char[] buffer) {
        // The array is modified in place; the key comes from i % 5, and 8 + 48 is the value 56.
        for (int i = 0; i < buffer.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 67;
                    break;
                case 4:
                default:
                    key = 8 + 48;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

}

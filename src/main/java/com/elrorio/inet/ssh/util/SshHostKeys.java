/*
 * Holds, for each host address, the set of key strings accepted for that host, and answers
 * membership queries against it. addKey creates a host's set on first use, and removeKey drops the
 * host once its last key is gone, so hosts with no keys do not linger after removals.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Preconditions;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SshHostKeys implements Serializable {

    private static final int[] STRING_KEY = { 28, 116, 64, 78, 28 };
    private static final String TO_STRING_PREFIX = decode("");

    private Map<InetAddress,Set<String>> hostKeys;

    public SshHostKeys(Map<InetAddress,Set<String>> hostKeys) {
        Preconditions.checkNotNull(hostKeys);
        // The given map is stored as is rather than copied, so the caller's later changes to it
        // show up here.
        this.hostKeys = hostKeys;
    }
    
    public SshHostKeys() {
        this(new HashMap<InetAddress,Set<String>>());
    }
    
    public SshHostKeys(SshHostKeys hostKeys) {
        this();
        // Both the map and each host's set are copied into new collections, so changes to one
        // store's keys do not reach the other.
        for (Map.Entry<InetAddress,Set<String>> entry : hostKeys.hostKeys.entrySet())
            this.hostKeys.put(entry.getKey(), new HashSet<String>(entry.getValue()));
    }

    public void addKey(InetAddress host, String key) {
        Set<String> keys = hostKeys.get(host);
        if (keys == null) {
            keys = new HashSet<String>();
            hostKeys.put(host, keys);
        }
        keys.add(key);
    }
    
    public void removeKey(InetAddress host, String key) {
        Set<String> keys = hostKeys.get(host);
        if (keys == null) return;
        keys.remove(key);
        if (keys.isEmpty()) hostKeys.remove(host);
    }

    public void clear() {
        hostKeys.clear();
    }
    
    public Iterator getHosts() {
        return hostKeys.keySet().iterator();
    }
    
    public Iterator<String> getKeys(InetAddress host) {
        Set<String> keys = hostKeys.get(host);
        // An unknown host yields an empty iterator rather than null.
        return ((keys != null) ? keys : Collections.<String>emptySet()).iterator();
    }

    public boolean isKnownKey(InetAddress host, String key) {
        Set<String> keys = hostKeys.get(host);
        // An unknown host returns false, and a key known only for a different host does not count.
        if (keys == null) return false;
        return keys.contains(key);
    }

    public String toString() {
        return TO_STRING_PREFIX + hostKeys + '}';
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % 5]);
        }
        return new String(chars).intern();
    }
    
}

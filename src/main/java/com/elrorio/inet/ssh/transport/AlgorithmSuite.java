package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.KeyExchangeException;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

import java.util.Arrays;
import java.util.List;

/**
 * The algorithms agreed on by two SSH_MSG_KEXINIT messages (RFC 4253, section
 * 7.1): for each list, the first name on the client's list that is also on
 * the server's. The language lists are not negotiated.
 */
public class AlgorithmSuite {

    /**
     * There is one entry per negotiated list, in index order. Language lists 8 and 9 are left out,
     * so only indexes 0 to 7 are valid.
     */
    private static final String[] LIST_NAMES = { "key exchange", "server host key",
        "encryption client to server", "encryption server to client", "mac client to server",
        "mac server to client", "compression client to server", "compression server to client" };

    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;
    private final String[] algorithms = new String[LIST_NAMES.length];

    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws KeyExchangeException {
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;

        // The client's order wins. Client {a,b} and server {b,a} agree on a.
        for (int list = 0; list < algorithms.length; list++) {
            List<String> server = Arrays.asList(serverInitMsg.getNames(list));
            for (String name : clientInitMsg.getNames(list)) {
                if (server.contains(name)) {
                    algorithms[list] = name;
                    break;
                }
            }
            // An empty list on either side also ends here.
            if (algorithms[list] == null) {
                throw new KeyExchangeException("no common " + LIST_NAMES[list] + " algorithm");
            }
        }
    }

    /** The agreed algorithm of one list (an index constant of <code>SshMsgKexInit</code>). */
    public String getAlgorithm(int list) {
        return algorithms[list];
    }

    /**
     * Whether the server's guess (its first key exchange and host key
     * algorithms) is the one agreed on, so that a kex packet it sent first
     * counts (RFC 4253, section 7).
     */
    public boolean isServerGuessRight() {
        // Index 0 is always present: agreement found a name on every server list.
        return algorithms[SshMsgKexInit.KEX].equals(serverInitMsg.getNames(SshMsgKexInit.KEX)[0])
            && algorithms[SshMsgKexInit.HOST_KEY].equals(serverInitMsg.getNames(SshMsgKexInit.HOST_KEY)[0]);
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }
}

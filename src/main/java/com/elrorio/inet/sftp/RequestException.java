package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpStatus;

/**
 * The server answered a request with an error status, or with a packet
 * that the request does not expect.
 */
public class RequestException extends SftpException {

    /**
     * Transient, so both packets are null after the exception has been deserialized.
     */
    private final transient SftpPacket request;
    private final transient SftpPacket response;

    public RequestException(String message, SftpPacket request, SftpPacket response) {
        super(message);
        this.request = request;
        this.response = response;
    }

    public SftpPacket getRequest() {
        return request;
    }

    public SftpPacket getResponse() {
        return response;
    }

    /** The status code of the response, or -1 if the response is not a status. */
    public int getStatusCode() {
        // A status reply gives its code; any other packet, or a null response, gives -1.
        return response instanceof SshFxpStatus ? ((SshFxpStatus) response).getCode() : -1;
    }
}

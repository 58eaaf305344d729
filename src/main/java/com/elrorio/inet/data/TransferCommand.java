package com.elrorio.inet.data;

/**
 * An HTTP POST request that {@link TransferClient} uploads, as multipart when it has parts.
 */
public class TransferCommand extends HttpRequest {

    public TransferCommand(String url) throws WrappedException {
        super(url, "POST");
    }

    /**
     * The request becomes multipart as soon as any part is added.
     */
    public boolean isMultipart() {
        return getParts().hasMoreElements();
    }
}

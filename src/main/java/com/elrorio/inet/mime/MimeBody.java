package com.elrorio.inet.mime;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.header.Sender;

/**
 * A MIME entity that is built on demand and handed to a {@link Sender}.
 */
public class MimeBody extends MimeEntity {

    public MimeBody() throws HeaderException {
        super();
    }

    /**
     * Sends the body only, not the whole entity.
     */
    public void send(Sender sender) throws HeaderException {
        sendTo(sender, true);
    }

    /** Sends the whole entity, or only its body when {@code bodyOnly} is set. */
    public void sendTo(Sender sender, boolean bodyOnly) throws HeaderException {
        // The body is built even when the whole entity is sent, so serialize() runs in both cases.
        byte[] body = buildBody();
        sender.send(bodyOnly ? body : getBytes());
    }

    /** @return the serialized entity, parts included */
    public byte[] buildBody() throws HeaderException {
        return serialize();
    }
}

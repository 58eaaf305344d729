package com.elrorio.inet.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.mime.MimeBody;
import com.elrorio.util.StartupCheck;
import org.junit.jupiter.api.Test;

class HttpLicenceTest {

    // StartupCheck is a stand-in that always refuses: clients and MIME bodies (MultipartBody
    // extends MimeBody) can't be built
    @Test
    void clientAndMultipartAreRefused() {
        // The message is read from the check itself, so both refusals below must match it exactly.
        String refusal = new StartupCheck().getMessage();
        // a request never reaches the check: HttpRequest's class init fails on its masked
        // string table (toXorArray writes buf[0] of the empty values[0] literal)
        assertThrows(ExceptionInInitializerError.class, () -> new HttpRequest("http://127.0.0.1/"));
        // NoClassDefFoundError, not ExceptionInInitializerError: a class whose initialisation
        // already failed is reported this way on every later use, so the order of these asserts
        // matters.
        assertThrows(NoClassDefFoundError.class, () -> new TransferCommand("http://127.0.0.1/"));
        assertEquals(refusal, assertThrows(RuntimeException.class, TransferClient::new).getMessage());
        assertEquals(refusal, assertThrows(RuntimeException.class, MimeBody::new).getMessage());
    }
}

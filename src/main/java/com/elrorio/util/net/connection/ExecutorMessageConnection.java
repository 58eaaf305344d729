package com.elrorio.util.net.connection;

import com.elrorio.d.stream.Serializer;
import com.elrorio.util.Checks;

import java.util.concurrent.ExecutorService;

/** A {@link MessageConnection} that comes with the executor its caller serves it on. */
public class ExecutorMessageConnection<M> extends MessageConnection<M> {

    private final ExecutorService executorService;

    public ExecutorMessageConnection(ByteConnection connection, Serializer<M> serializer, ExecutorService executorService) {
        // The superclass constructor runs first, so a null connection or serializer is reported
        // before a null executor.
        super(connection, serializer);
        Checks.checkNotNull(executorService);
        this.executorService = executorService;
    }
}

/*
 * Declares the operations for running a Request into a Result, reacting to a callback's start,
 * completion, cancellation and retry, changing the endpoint, and resetting.
 */
package com.elrorio.net;

import com.elrorio.util.net.pool.Callback;
import com.elrorio.util.net.pool.Request;
import com.elrorio.util.net.pool.Result;

public interface PoolListener<C extends Request, M> {

    Result<M> execute(C request) throws RequestException;

    void complete(Callback<M> callback, M response);

    void start(Callback<M> callback);

    void cancel(Callback<M> callback);

    void retry(Callback<M> callback);

    void setEndpoint(Endpoint endpoint);

    void reset();

}

// Stand-in for the outside client library's abstract client: what ClotaClient calls to upload an
// event to the event server.
package com.intel.crashtool.crashtoolDb.client;

import com.intel.crashtool.crashtoolDb.bean.CtResult;
import com.intel.crashtoolserver.bean.Event;

public abstract class AbstractCrashToolClient {

    public abstract void connect() throws CrashToolClientException;

    public abstract CtResult send(Event event) throws CrashToolClientException;

    public abstract void disconnect() throws CrashToolClientException;
}

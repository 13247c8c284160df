// Stand-in for the outside client library's exception: any failure to reach the event server or
// to exchange an upload with it.
package com.intel.crashtool.crashtoolDb.client;

public class CrashToolClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public CrashToolClientException(String message, Throwable cause) {
        super(message, cause);
    }
}

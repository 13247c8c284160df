// Stand-in for the outside client library's upload result: the event server's answer to one
// uploaded event and its log file.
package com.intel.crashtool.crashtoolDb.bean;

import java.io.Serializable;

/**
 * What the server did with an uploaded event and with its log file
 */
public class CtResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Upload status of an event or of its log file
     */
    public enum Status {
        RECEIVED, INVALID, FAILED
    }

    private final Status eventUploaded;
    private final Status fileLogUploaded;

    public CtResult(Status eventUploaded, Status fileLogUploaded) {
        this.eventUploaded = eventUploaded;
        this.fileLogUploaded = fileLogUploaded;
    }

    public Status getEventUploaded() {
        return eventUploaded;
    }

    public Status getFileLogUploaded() {
        return fileLogUploaded;
    }

    @Override
    public String toString() {
        return "CtResult [event=" + eventUploaded + ", fileLog=" + fileLogUploaded + "]";
    }
}

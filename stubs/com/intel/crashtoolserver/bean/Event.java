// Stand-in for the outside client library's event bean: the event that ClotaClient uploads to
// the event server. Only the members that ClotaClient and the stand-in EventServer use are here.
package com.intel.crashtoolserver.bean;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * Device event, with its build, its device and an optional zipped log file
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Who produced the event
     */
    public enum Origin {
        ACS
    }

    private final String eventId;
    private final String eventName;
    private final String type;
    private final String[] data;
    private final Date date;
    private final long uptime;
    private final File logFile;
    private final Build build;
    private final Origin origin;
    private final Device device;
    private final int id;
    private final String pdStatus;
    private String bootMode;

    public Event(String eventId, String eventName, String type, String data0,
            String data1, String data2, String data3, String data4,
            String data5, Date date, long uptime, File logFile, Build build,
            Origin origin, Device device, int id, String pdStatus) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.type = type;
        this.data = new String[] { data0, data1, data2, data3, data4, data5 };
        this.date = date;
        this.uptime = uptime;
        this.logFile = logFile;
        this.build = build;
        this.origin = origin;
        this.device = device;
        this.id = id;
        this.pdStatus = pdStatus;
    }

    public void setBootMode(String bootMode) {
        this.bootMode = bootMode;
    }

    public String getEventId() {
        return eventId;
    }

    public String getType() {
        return type;
    }

    public File getLogFile() {
        return logFile;
    }

    public Build getBuild() {
        return build;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder("Event [eventId=" + eventId
                + ", eventName=" + eventName + ", type=" + type);
        for (int i = 0; i < data.length; i++) {
            text.append(", data" + i + "=" + data[i]);
        }
        return text + ", date=" + date + ", uptime=" + uptime + ", id=" + id
                + ", origin=" + origin + ", bootMode=" + bootMode + ", pdStatus="
                + pdStatus + ", " + build + ", " + device + "]";
    }
}

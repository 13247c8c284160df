// Stand-in for the outside client library's device bean: it carries the device's data to the
// event server. Only the members that ClotaClient and the stand-in EventServer use are here.
package com.intel.crashtoolserver.bean;

import java.io.Serializable;

/**
 * Device on which an event happened
 */
public class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String deviceId;
    private final String imei;
    private final String ssn;
    private final String gcmToken;
    private final String spid;

    public Device(String deviceId, String imei, String ssn, String gcmToken,
            String spid) {
        this.deviceId = deviceId;
        this.imei = imei;
        this.ssn = ssn;
        this.gcmToken = gcmToken;
        this.spid = spid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "Device [DeviceId=" + deviceId + ", imei=" + imei + ", ssn=" + ssn
                + ", spid=" + spid + "]";
    }
}

// Stand-in for the outside client library's build bean: it carries the build's data to the
// event server. Only the members that ClotaClient and the stand-in EventServer use are here.
package com.intel.crashtoolserver.bean;

import java.io.Serializable;

/**
 * Build on which an event happened
 */
public class Build implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String buildId;
    private final String fingerprint;
    private final String kernelVersion;
    private final String buildUserHostname;
    private final String modemVersion;
    private final String ifwiVersion;
    private final String iafwVersion;
    private final String scufwVersion;
    private final String punitVersion;
    private final String valhooksVersion;
    private String variant;
    private String ingredientsJson;

    public Build(String buildId, String fingerprint, String kernelVersion,
            String buildUserHostname, String modemVersion, String ifwiVersion,
            String iafwVersion, String scufwVersion, String punitVersion,
            String valhooksVersion) {
        this.buildId = buildId;
        this.fingerprint = fingerprint;
        this.kernelVersion = kernelVersion;
        this.buildUserHostname = buildUserHostname;
        this.modemVersion = modemVersion;
        this.ifwiVersion = ifwiVersion;
        this.iafwVersion = iafwVersion;
        this.scufwVersion = scufwVersion;
        this.punitVersion = punitVersion;
        this.valhooksVersion = valhooksVersion;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setIngredientsJson(String ingredientsJson) {
        this.ingredientsJson = ingredientsJson;
    }

    public String getBuildId() {
        return buildId;
    }

    @Override
    public String toString() {
        return "Build [BuildId=" + buildId + ", Fingerprint=" + fingerprint
                + ", variant=" + variant + ", ingredients=" + ingredientsJson + "]";
    }
}

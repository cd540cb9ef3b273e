package com.telralix.iq.idea.components;

/**
 * Details for a component version.
 */
public class ComponentVersionDetails {

    /**
     * The version.
     */
    private final String version;

    /**
     * The version's threat-level.
     */
    private final ThreatLevel threatLevel;

    /**
     * The version's breaking-changes.
     */
    private final BreakingChanges breakingChanges;

    /**
     * The version's popularity.
     */
    private final int popularity;

    /**
     * The remediation type for the version
     */
    private String remediationType;

    /**
     * Whether this version is in-use or not (i.e. current version the user is using).
     */
    private boolean inUse = false;

    /**
     * Whether this version is the golden version or not (i.e. preferred version to use in the organization).
     */
    private boolean isGolden = false;

    /**
     * Empty constructor
     */
    public ComponentVersionDetails() {
        // This leaves version, threat level and breaking changes null and popularity 0, so readers
        // must handle the null values.
        this.version = null;
        this.threatLevel = null;
        this.breakingChanges = null;
        this.popularity = 0;
    }
 
    public ComponentVersionDetails(final String version, final ThreatLevel threatLevel, final BreakingChanges breakingChanges, final Integer popularity) {
        this.version = version;
        this.threatLevel = threatLevel;
        this.breakingChanges = breakingChanges;
        // A null popularity is stored as 0, so 0 cannot tell "unknown" apart from zero.
        this.popularity = popularity == null ? 0 : popularity;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the threat-level
     */
    public ThreatLevel getThreatLevel() {
        return threatLevel;
    }

    /**
     * @return the breaking-changes
     */
    public BreakingChanges getBreakingChanges() {
        return breakingChanges;
    }

    /**
     * @return the popularity
     */
    public int getPopularity() {
        return popularity;
    }

    /**
     * @return the remediation type
     */
    public String getRemediationType() {return remediationType;}
    /**
     * @param remediationType the remediation type
     */
    public ComponentVersionDetails setRemediationType(String remediationType) {
        // Setters return this so they can be chained, for example setInUse(true).setGolden(true).
        this.remediationType = remediationType;
        return this;
    }

    /**
     * @return true if this version is in use
     */
    public boolean isInUse() {
        return inUse;
    }

    /**
     * @param inUse whether this version is in use
     */
    public ComponentVersionDetails setInUse(final boolean inUse) {
        this.inUse = inUse;
        return this;
    }

    /**
     * @return true if this is the golden version (i.e. the version preferred by the organization to use).
     */
    public boolean isGolden() {
        return isGolden;
    }

    /**
     * @param isGolden whether this is the golden version
     */
    public ComponentVersionDetails setGolden(final boolean isGolden) {
        this.isGolden = isGolden;
        return this;
    }

    @Override
    public String toString() {
        return "ComponentVersionDetails{" +
            "version='" + version + "'" +
            ", threatLevel=" + threatLevel +
            ", breakingChanges=" + breakingChanges +
            ", popularity=" + popularity +
            ", remediationType='" + remediationType + "'" +
            ", inUse=" + inUse +
            "}";
    }

}

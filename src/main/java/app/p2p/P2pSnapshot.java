/*
 * Immutable holder for 37 values that are all set once in the constructor, with value semantics.
 * equals compares every field, hashCode folds every field in declaration order, and toString
 * prints every field as name=value. Two snapshots are equal only when all 37 values match, and the
 * final fields keep an instance from changing after construction.
 */
package app.p2p;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Field order is the order that equals, hashCode and toString walk. A new field must be added to
 * the constructor and to all three methods. hashCode must never read a field that equals ignores,
 * or equal snapshots could hash differently.
 */
public final class P2pSnapshot {

    /**
     * Every String field is non-null, because the constructor rejects null for each one. hashCode
     * therefore calls hashCode on the strings without a null guard.
     */
    @NotNull
    private final String mode;
    /**
     * Numeric fields are stored exactly as passed. No range check is made, so negative counts or
     * byte totals are accepted unchanged.
     */
    private final int switches;
    private final int neighbors;
    private final int neighborsHttp;
    private final int neighborsNat;
    private final long bytesRtc;
    @NotNull
    private final String natClass;
    private final long clockSkewMs;
    @NotNull
    private final String iceLine;
    @NotNull
    private final String natDetail;
    @NotNull
    private final String netKind;
    @NotNull
    private final String phase;
    private final int rtcLinks;
    private final int rtcOk;
    private final int rtcFail;
    private final long rtcConnMs;
    private final int swarmTotal;
    /**
     * reliefPct is the only double field. equals compares it with Double.compare, so NaN equals
     * NaN while 0.0 and -0.0 are different.
     */
    private final double reliefPct;
    private final long directBytes;
    private final long meshBytes;
    private final int stalls;
    private final int fallbacks;
    private final boolean serving;
    private final boolean serve;
    @NotNull
    private final String reach;
    @NotNull
    private final String paused;
    private final int offerKbps;
    @NotNull
    private final String upnp;
    @NotNull
    private final String lastError;
    private final boolean seedReady;
    private final int splices;
    private final int discont;
    private final boolean warm;
    private final boolean splicing;
    @NotNull
    private final String spliceNote;
    private final long spliceLagMs;
    private final long spliceBufMs;

    /**
     * Several adjacent parameters share a type, for example the int counts and the long byte
     * totals. Swapped positional arguments therefore compile silently, so callers must follow this
     * exact order.
     */
    public P2pSnapshot(@NotNull String mode, int switches, int neighbors, int neighborsHttp, int neighborsNat,
                       long bytesRtc, @NotNull String natClass, long clockSkewMs, @NotNull String iceLine,
                       @NotNull String natDetail, @NotNull String netKind, @NotNull String phase,
                       int rtcLinks, int rtcOk, int rtcFail, long rtcConnMs, int swarmTotal,
                       double reliefPct, long directBytes, long meshBytes, int stalls, int fallbacks,
                       boolean serving, boolean serve, @NotNull String reach, @NotNull String paused,
                       int offerKbps, @NotNull String upnp, @NotNull String lastError, boolean seedReady,
                       int splices, int discont, boolean warm, boolean splicing,
                       @NotNull String spliceNote, long spliceLagMs, long spliceBufMs) {
        // All 11 String parameters are checked before any field is assigned. A null fails with the
        // parameter's name, and no partly built snapshot escapes.
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(natClass, "natClass");
        Intrinsics.checkNotNullParameter(iceLine, "iceLine");
        Intrinsics.checkNotNullParameter(natDetail, "natDetail");
        Intrinsics.checkNotNullParameter(netKind, "netKind");
        Intrinsics.checkNotNullParameter(phase, "phase");
        Intrinsics.checkNotNullParameter(reach, "reach");
        Intrinsics.checkNotNullParameter(paused, "paused");
        Intrinsics.checkNotNullParameter(upnp, "upnp");
        Intrinsics.checkNotNullParameter(lastError, "lastError");
        Intrinsics.checkNotNullParameter(spliceNote, "spliceNote");
        this.mode = mode;
        this.switches = switches;
        this.neighbors = neighbors;
        this.neighborsHttp = neighborsHttp;
        this.neighborsNat = neighborsNat;
        this.bytesRtc = bytesRtc;
        this.natClass = natClass;
        this.clockSkewMs = clockSkewMs;
        this.iceLine = iceLine;
        this.natDetail = natDetail;
        this.netKind = netKind;
        this.phase = phase;
        this.rtcLinks = rtcLinks;
        this.rtcOk = rtcOk;
        this.rtcFail = rtcFail;
        this.rtcConnMs = rtcConnMs;
        this.swarmTotal = swarmTotal;
        this.reliefPct = reliefPct;
        this.directBytes = directBytes;
        this.meshBytes = meshBytes;
        this.stalls = stalls;
        this.fallbacks = fallbacks;
        this.serving = serving;
        this.serve = serve;
        this.reach = reach;
        this.paused = paused;
        this.offerKbps = offerKbps;
        this.upnp = upnp;
        this.lastError = lastError;
        this.seedReady = seedReady;
        this.splices = splices;
        this.discont = discont;
        this.warm = warm;
        this.splicing = splicing;
        this.spliceNote = spliceNote;
        this.spliceLagMs = spliceLagMs;
        this.spliceBufMs = spliceBufMs;
    }

    @NotNull
    public final String getMode() {
        return mode;
    }

    public final int getSwitches() {
        return switches;
    }

    public final int getNeighbors() {
        return neighbors;
    }

    public final int getNeighborsHttp() {
        return neighborsHttp;
    }

    public final int getNeighborsNat() {
        return neighborsNat;
    }

    @NotNull
    public final String getIceLine() {
        return iceLine;
    }

    @NotNull
    public final String getNetKind() {
        return netKind;
    }

    @NotNull
    public final String getPhase() {
        return phase;
    }

    @NotNull
    public final String getReach() {
        return reach;
    }

    public final boolean isSeedReady() {
        return seedReady;
    }

    public final boolean isSplicing() {
        return splicing;
    }

    @NotNull
    public final String getSpliceNote() {
        return spliceNote;
    }

    public final int getSplices() {
        return splices;
    }

    public final long getSpliceLagMs() {
        return spliceLagMs;
    }

    public final long getSpliceBufMs() {
        return spliceBufMs;
    }

    @NotNull
    public final String getNatClass() {
        return natClass;
    }

    public final long getClockSkewMs() {
        return clockSkewMs;
    }

    public final int getFallbacks() {
        return fallbacks;
    }

    public final boolean isServing() {
        return serving;
    }

    public final boolean isServe() {
        return serve;
    }

    public final int getOfferKbps() {
        return offerKbps;
    }

    @NotNull
    public final String getLastError() {
        return lastError;
    }

    public final boolean isWarm() {
        return warm;
    }

    @NotNull
    public final String getPaused() {
        return paused;
    }

    public final int getDiscont() {
        return discont;
    }

    @NotNull
    public final String getUpnp() {
        return upnp;
    }

    public final long getDirectBytes() {
        return directBytes;
    }

    public final long getMeshBytes() {
        return meshBytes;
    }

    public final double getReliefPct() {
        return reliefPct;
    }

    public final long getRtcConnMs() {
        return rtcConnMs;
    }

    public final int getRtcFail() {
        return rtcFail;
    }

    public final int getRtcLinks() {
        return rtcLinks;
    }

    public final int getRtcOk() {
        return rtcOk;
    }

    public final int getStalls() {
        return stalls;
    }

    public final int getSwarmTotal() {
        return swarmTotal;
    }

    @Override
    public boolean equals(Object other) {
        // Identity shortcut, which skips the 37 comparisons when both references are the same
        // object.
        if (this == other) {
            return true;
        }
        // The instanceof test also returns false for null. Because the class is final, no subclass
        // can make equals asymmetric.
        if (!(other instanceof P2pSnapshot)) {
            return false;
        }
        P2pSnapshot that = (P2pSnapshot) other;
        // The comparison stops at the first mismatch. Intrinsics.areEqual is a null-tolerant
        // equals, but the strings it compares are already known to be non-null.
        return Intrinsics.areEqual(mode, that.mode)
                && switches == that.switches
                && neighbors == that.neighbors
                && neighborsHttp == that.neighborsHttp
                && neighborsNat == that.neighborsNat
                && bytesRtc == that.bytesRtc
                && Intrinsics.areEqual(natClass, that.natClass)
                && clockSkewMs == that.clockSkewMs
                && Intrinsics.areEqual(iceLine, that.iceLine)
                && Intrinsics.areEqual(natDetail, that.natDetail)
                && Intrinsics.areEqual(netKind, that.netKind)
                && Intrinsics.areEqual(phase, that.phase)
                && rtcLinks == that.rtcLinks
                && rtcOk == that.rtcOk
                && rtcFail == that.rtcFail
                && rtcConnMs == that.rtcConnMs
                && swarmTotal == that.swarmTotal
                && Double.compare(reliefPct, that.reliefPct) == 0
                && directBytes == that.directBytes
                && meshBytes == that.meshBytes
                && stalls == that.stalls
                && fallbacks == that.fallbacks
                && serving == that.serving
                && serve == that.serve
                && Intrinsics.areEqual(reach, that.reach)
                && Intrinsics.areEqual(paused, that.paused)
                && offerKbps == that.offerKbps
                && Intrinsics.areEqual(upnp, that.upnp)
                && Intrinsics.areEqual(lastError, that.lastError)
                && seedReady == that.seedReady
                && splices == that.splices
                && discont == that.discont
                && warm == that.warm
                && splicing == that.splicing
                && Intrinsics.areEqual(spliceNote, that.spliceNote)
                && spliceLagMs == that.spliceLagMs
                && spliceBufMs == that.spliceBufMs;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold that starts from mode's hash and computes result * 31 +
        // fieldHash for each later field, with int overflow simply wrapping. For example, if mode
        // hashed to 1 and switches were 2, the result after this step and the next would be 33.
        int result = mode.hashCode();
        result = result * 31 + switches;
        result = result * 31 + neighbors;
        result = result * 31 + neighborsHttp;
        result = result * 31 + neighborsNat;
        // Long.hashCode XORs the high and low 32 bits. For example, 1L << 32 and 1L both hash to
        // 1.
        result = result * 31 + Long.hashCode(bytesRtc);
        result = result * 31 + natClass.hashCode();
        result = result * 31 + Long.hashCode(clockSkewMs);
        result = result * 31 + iceLine.hashCode();
        result = result * 31 + natDetail.hashCode();
        result = result * 31 + netKind.hashCode();
        result = result * 31 + phase.hashCode();
        result = result * 31 + rtcLinks;
        result = result * 31 + rtcOk;
        result = result * 31 + rtcFail;
        result = result * 31 + Long.hashCode(rtcConnMs);
        result = result * 31 + swarmTotal;
        // Double.hashCode works from doubleToLongBits, which agrees with Double.compare in equals:
        // NaNs hash alike and 0.0 and -0.0 hash differently.
        result = result * 31 + Double.hashCode(reliefPct);
        result = result * 31 + Long.hashCode(directBytes);
        result = result * 31 + Long.hashCode(meshBytes);
        result = result * 31 + stalls;
        result = result * 31 + fallbacks;
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = result * 31 + Boolean.hashCode(serving);
        result = result * 31 + Boolean.hashCode(serve);
        result = result * 31 + reach.hashCode();
        result = result * 31 + paused.hashCode();
        result = result * 31 + offerKbps;
        result = result * 31 + upnp.hashCode();
        result = result * 31 + lastError.hashCode();
        result = result * 31 + Boolean.hashCode(seedReady);
        result = result * 31 + splices;
        result = result * 31 + discont;
        result = result * 31 + Boolean.hashCode(warm);
        result = result * 31 + Boolean.hashCode(splicing);
        result = result * 31 + spliceNote.hashCode();
        result = result * 31 + Long.hashCode(spliceLagMs);
        result = result * 31 + Long.hashCode(spliceBufMs);
        return result;
    }

    @Override
    public String toString() {
        // Values appear in declaration order as name=value pairs joined by ", ". Strings are
        // inserted without quotes.
        return "P2pSnapshot(mode=" + mode + ", switches=" + switches + ", neighbors=" + neighbors
                + ", neighborsHttp=" + neighborsHttp + ", neighborsNat=" + neighborsNat + ", bytesRtc=" + bytesRtc
                + ", natClass=" + natClass + ", clockSkewMs=" + clockSkewMs + ", iceLine=" + iceLine
                + ", natDetail=" + natDetail + ", netKind=" + netKind + ", phase=" + phase
                + ", rtcLinks=" + rtcLinks + ", rtcOk=" + rtcOk + ", rtcFail=" + rtcFail
                + ", rtcConnMs=" + rtcConnMs + ", swarmTotal=" + swarmTotal + ", reliefPct=" + reliefPct
                + ", directBytes=" + directBytes + ", meshBytes=" + meshBytes + ", stalls=" + stalls
                + ", fallbacks=" + fallbacks + ", serving=" + serving + ", serve=" + serve
                + ", reach=" + reach + ", paused=" + paused + ", offerKbps=" + offerKbps
                + ", upnp=" + upnp + ", lastError=" + lastError + ", seedReady=" + seedReady
                + ", splices=" + splices + ", discont=" + discont + ", warm=" + warm
                + ", splicing=" + splicing + ", spliceNote=" + spliceNote + ", spliceLagMs=" + spliceLagMs
                + ", spliceBufMs=" + spliceBufMs + ")";
    }

}

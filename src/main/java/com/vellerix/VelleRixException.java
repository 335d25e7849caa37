package com.vellerix;

/**
 * Falha do gateway. Carrega o [GwError] classificado.
 */
public final class VelleRixException extends Exception {

    private final GwError error;

    public VelleRixException(GwError error) {
        super(format(error));
        this.error = error;
    }

    /**
     * Builds e.g. "vellerix: AUTH http=401 (x)". The http part is left out when null and the reason
     * part when empty. getReason() must be non-null.
     */
    private static String format(GwError error) {
        GwErrorKind kind = error.getKind();
        Number h = error.getHttp();
        String httpPart;
        if (h == null) {
            httpPart = "";
        } else {
            httpPart = " http=" + h.intValue();
        }
        String reasonPart;
        if (error.getReason().length() > 0) {
            reasonPart = " (" + error.getReason() + ")";
        } else {
            reasonPart = "";
        }
        return "vellerix: " + kind + httpPart + reasonPart;
    }

    public final GwError getError() {
        return this.error;
    }
}

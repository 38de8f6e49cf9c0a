package nl.ixmeno.inceptionmms.models;

/**
 * Outcome of a call to the Inception API. Each constant pairs its name with the numeric code the
 * server sends in {"error": {"code": N}}; the codes below 10 are only ever set by the app itself.
 */
public enum ApiErrorCodeEnum {
    NO_ERROR(0),
    UNKNOWN(1),
    NO_RESPONSE(2),
    OUTPUT_PARSING(3),
    OFFLINE(4),
    INVALID_CREDENTIALS(10),
    INVALID_TOKEN(11),
    INVALID_PARAMETERS(12),
    DOCUMENT_WITHOUT_ID(13);

    private int code;

    private ApiErrorCodeEnum(final int code) {
        this.code = code;
    }

    /**
     * Maps the server's error code to its constant. An error answer never means NO_ERROR, so a
     * code of 0 (also what a missing code reads as) and any unknown code give UNKNOWN.
     */
    public static ApiErrorCodeEnum parseApiErrorCode(int code) {
        for (ApiErrorCodeEnum e : ApiErrorCodeEnum.values()) {
            if (e != NO_ERROR && e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}

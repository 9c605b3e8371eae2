package tiny.lib.billing;

/**
 * Billing constants.
 */
final class Consts {

    /** Request id of a request the store gave no id, also read for a RESPONSE_CODE without one. */
    static final long INVALID_REQUEST_ID = -1;

    private Consts() {}
}

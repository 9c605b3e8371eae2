package tiny.lib.billing;

/**
 * Billing constants.
 */
final class Consts {

    /** Request id of a request the store gave no id, as getLongExtra("request_id", -1) reads it. */
    static final long INVALID_REQUEST_ID = -1;

    private Consts() {}
}

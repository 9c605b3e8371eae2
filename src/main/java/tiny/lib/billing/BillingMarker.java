package tiny.lib.billing;

/**
 * Marker class requested through AppContext.getComponent by billing calls.
 * 
 */
public class BillingMarker {}

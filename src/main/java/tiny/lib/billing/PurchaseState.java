/*
 * Purchase states by position; fromIndex maps out-of-range indexes such as -1 or 3 to CANCELED.
 */
package tiny.lib.billing;

public enum PurchaseState {

	PURCHASED, CANCELED, REFUNDED;

	public static PurchaseState fromIndex(int index) {
		PurchaseState[] values = values();
		return (0 <= index) && (index < values.length) ? values[index] : CANCELED;
	}

}

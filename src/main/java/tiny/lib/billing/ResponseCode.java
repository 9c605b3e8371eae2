/*
 * Response codes in index order 0 to 6; fromIndex maps any index outside that range, such as 7 or
 * -1, to RESULT_ERROR.
 */
package tiny.lib.billing;

public enum ResponseCode {

	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

	public static ResponseCode fromIndex(int index) {
		ResponseCode[] values = values();
		return (0 <= index) && (index < values.length) ? values[index] : RESULT_ERROR;
	}

}

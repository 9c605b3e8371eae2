package tiny.lib.billing;

/**
 * Provides keys for billing
 * 
 */
public interface KeyProvider {
	
	/** Get encryption key as byte array*/
	byte[] getKeyBytes();
	
	/** Return the key as a string */
	String getKeyString();

}

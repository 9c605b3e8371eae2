/*
 * Carries the locality and sub-admin area found for one geocoder address.
 */
package unnamed;

final class AddressText {
    String locality;
    String subAdminArea;

    @Override
    public final String toString() {
        return "AddrText {" + locality + "; " + subAdminArea + "}";
    }
}

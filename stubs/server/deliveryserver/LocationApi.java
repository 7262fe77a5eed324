/*
 * Replacement server (see DeliveryServer).
 */
package deliveryserver;

class LocationApi {
	static void register(final DeliveryServer s) {
	}
}

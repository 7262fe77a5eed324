/*
 * Replacement server (see DeliveryServer).
 */
package deliveryserver;

class OrderApi {
	static void register(final DeliveryServer s) {
	}
}

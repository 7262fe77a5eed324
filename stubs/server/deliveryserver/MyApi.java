/*
 * Replacement server (see DeliveryServer).
 */
package deliveryserver;

class MyApi {
	static void register(final DeliveryServer s) {
	}
}

/*
 * Replacement server (see DeliveryServer).
 */
package deliveryserver;

class RecordApi {
	static void register(final DeliveryServer s) {
	}
}

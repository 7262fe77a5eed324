/*
 * Replacement server (see DeliveryServer).
 */
package deliveryserver;

class UploadApi {
	static void register(final DeliveryServer s) {
	}
}

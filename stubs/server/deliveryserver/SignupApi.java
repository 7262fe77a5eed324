/*
 * Replacement server (see DeliveryServer).
 */
package deliveryserver;

class SignupApi {
	static void register(final DeliveryServer s) {
	}
}

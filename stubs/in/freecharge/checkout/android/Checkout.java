/*
 * Billing stand-in: the wallet checkout of the payment SDK, which is not rebuilt. It takes no
 * payment and always answers unpaid.
 */
package in.freecharge.checkout.android;

public class Checkout {
    /** Pays for the merchant transaction; answers whether it was paid: never. */
    public boolean pay(String merchantTxnId) {
        return false;
    }
}

/*
 * Stand-in for the app store's billing service, which can't be had here. Every purchase answers
 * unpaid and there are no prices; only a test's own call to setPaidForTest makes a product answer
 * paid. See README, "Stand-ins".
 */
package billing;

import java.util.HashSet;
import java.util.Set;

public class BillingStore {
    private static final Set<String> paid = new HashSet<>();

    /**
     * Asks the store to buy a product; true when it is paid.
     */
    public static synchronized boolean purchase(String productId) {
        return paid.contains(productId);
    }

    /**
     * The store's price of a product, or null when it gives none.
     */
    public static String getPrice(String productId) {
        return null;
    }

    /**
     * The store's description of a product, or null when it gives none.
     */
    public static String getDescription(String productId) {
        return null;
    }

    /**
     * For tests only: makes the store answer paid for this product.
     */
    public static synchronized void setPaidForTest(String productId, boolean isPaid) {
        if (isPaid) {
            paid.add(productId);
        } else {
            paid.remove(productId);
        }
    }
}

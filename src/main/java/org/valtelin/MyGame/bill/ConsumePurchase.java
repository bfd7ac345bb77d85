package org.valtelin.MyGame.bill;

import java.util.HashSet;
import java.util.Set;

/** The products that are consumed once bought, so that they can be bought again. */
public class ConsumePurchase {
    /**
     * Static and never cleared: an id once added counts for the whole process.
     */
    private static final Set<String> consumePurchases = new HashSet<>();

    public static void addConsumePurchase(String sku) {
        consumePurchases.add(sku);
    }

    static boolean isConsumePurchase(String sku) {
        return consumePurchases.contains(sku);
    }
}

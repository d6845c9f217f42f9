/*
 * Plain product record with public fields, plus a fixed lookup from its sku to an amount.
 */
package dk.norvofen.airlinemanager2.model;

public class Product {
    public String title;
    public String description;
    public String price;
    public String sku;

    /**
     * Compares sku exactly and case-sensitively. For example, am1 gives 250000 * 20 = 5,000,000
     * and am4 gives 50,000,000. The products stay well within int range. A null sku, am5, am6 and
     * any other sku all give 0.
     */
    public int getDescriptionPrice() {
        if (sku != null) {
            if (sku.equals("am1"))
                return  250000 * 20;
            else if (sku.equals("am2"))
                return  250000 * 40;
            else if (sku.equals("am3"))
                return  250000 * 80;
            else if (sku.equals("am4"))
                return  250000 * 200;
            else if (sku.equals("am5"))
                return  0;
            else if (sku.equals("am6"))
                return  0;
        }

        return 0;
    }
}

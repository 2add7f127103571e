package com.welvelix.license.model;

/**
 * A product's price as the store lists it, with the discount the upgrade screen shows it at.
 */
public final class PriceInfo {

    public static final class SkuType {
        public static final int ProInapp = 1;
        public static final int SUBS = 2;
    }

    /** The store's listing of one product: its price text and the amount in its currency. */
    public static final class InAppProduct {
        public String price;
        public double amount;
        public String currencyCode;
    }

    public static final class Price {
        public String currencyCode;
        public double amount;
    }

    public final int skuType;
    public final Price price;
    public final String skuId;
    /** The share taken off the original price, 0 for none. */
    public double discount;

    public PriceInfo(int skuType, InAppProduct product, String skuId) {
        this.skuType = skuType;
        this.skuId = skuId;
        this.price = new Price();
        this.price.currencyCode = product.currencyCode;
        this.price.amount = product.amount;
    }
}

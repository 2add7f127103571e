/*
 * Data for a card promoting a list of apps. Each ProductItem gives a name, an icon, an optional
 * store URL, and a product id used when the URL is empty.
 */
package com.alsato.boost.common.taskresult.model;

import com.alsato.boost.common.taskresult.CardClickListener;

import java.util.List;

public final class SelfProductResult extends BaseTaskResult {
    public String title;
    public List<ProductItem> products;
    public CardClickListener learnMoreAction;

    public static final class ProductItem {
        public String appName;
        public String url;
        public String productId;
        public String iconUrl;
    }
}

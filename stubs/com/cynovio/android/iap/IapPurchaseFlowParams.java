// Stand-in for the maker's IAP SDK purchase-flow parameters (com.cynovio.android.iap.IapPurchaseFlowParams),
// which is absent: only the members this SDK calls.
package com.cynovio.android.iap;

import java.util.HashMap;
import java.util.Map;

public class IapPurchaseFlowParams {
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    private IapPurchaseFlowParams(Builder builder) {
        this.productId = builder.productId;
        this.developerPayload = builder.developerPayload;
        this.extras = builder.extras;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private String productId;
        private String developerPayload;
        private final Map<String, String> extras = new HashMap<>();

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder putExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public IapPurchaseFlowParams build() {
            return new IapPurchaseFlowParams(this);
        }
    }
}

// Stand-in for the Batch SDK's unlock offer (see Batch): only a test builds one.
package com.batch.android;

import java.util.Map;

public final class Offer {
    private final Map<String, String> additionalParameters;

    public Offer(Map<String, String> additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public Map<String, String> getOfferAdditionalParameters() {
        return additionalParameters;
    }
}

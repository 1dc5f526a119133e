// Stand-in for Huawei HMS Ads (com.huawei.hms.ads).
package com.huawei.hms.ads;

public class RequestOptions {
    private final Integer tagForUnderAgeOfPromise;
    private final Integer nonPersonalizedAd;

    public RequestOptions() {
        this(null, null);
    }

    private RequestOptions(Integer tagForUnderAgeOfPromise, Integer nonPersonalizedAd) {
        this.tagForUnderAgeOfPromise = tagForUnderAgeOfPromise;
        this.nonPersonalizedAd = nonPersonalizedAd;
    }

    public Builder toBuilder() {
        return new Builder().setTagForUnderAgeOfPromise(tagForUnderAgeOfPromise).setNonPersonalizedAd(nonPersonalizedAd);
    }

    public static class Builder {
        private Integer tagForUnderAgeOfPromise;
        private Integer nonPersonalizedAd;

        public Builder setTagForUnderAgeOfPromise(Integer tag) {
            tagForUnderAgeOfPromise = tag;
            return this;
        }

        public Builder setNonPersonalizedAd(Integer nonPersonalized) {
            nonPersonalizedAd = nonPersonalized;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(tagForUnderAgeOfPromise, nonPersonalizedAd);
        }
    }
}

// Stand-in for the Verizon Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.verizon.ads;

public class RequestMetadata {
    public static class Builder {
        public Builder setMediator(String mediator) {
            return this;
        }

        public RequestMetadata build() {
            return new RequestMetadata();
        }
    }
}

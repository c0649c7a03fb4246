// Stand-in for the CSJ/Pangle ad SDK's AdSlot (not served by any registry): the slot id, count and
// accepted size of one ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    final String codeId;
    final int adCount;
    final float expressWidth;
    final float expressHeight;

    AdSlot(String codeId, int adCount, float expressWidth, float expressHeight) {
        this.codeId = codeId;
        this.adCount = adCount;
        this.expressWidth = expressWidth;
        this.expressHeight = expressHeight;
    }

    public static class Builder {
        private String codeId;
        private int adCount = 1;
        private float expressWidth;
        private float expressHeight;

        /**
         * In this stub setDownloadType, setSupportDeepLink and setImageAcceptedSize drop their
         * arguments, whereas the SDK's builder keeps them in the slot it builds.
         */
        public Builder setDownloadType(int downloadType) {
            return this;
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId, adCount, expressWidth, expressHeight);
        }
    }
}

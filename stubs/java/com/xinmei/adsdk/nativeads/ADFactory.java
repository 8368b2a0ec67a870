/*
 * Stand-in for the Xinmei ad SDK (com.xinmei.adsdk.nativeads.ADFactory): builds the request
 * settings for a placement. Only the members this project calls.
 */
package com.xinmei.adsdk.nativeads;

public class ADFactory {

    public static class ADRequestSetting {
        private final String placement;
        private String iconSize;
        private String imageSize;
        private int length = 1;

        ADRequestSetting(String placement) {
            this.placement = placement;
        }

        public ADRequestSetting setIconSize(String size) {
            this.iconSize = size;
            return this;
        }

        public ADRequestSetting setImageSize(String size) {
            this.imageSize = size;
            return this;
        }

        public ADRequestSetting setLength(int length) {
            this.length = length;
            return this;
        }
    }

    public static ADRequestSetting getADRequestSetting(String placement) {
        return new ADRequestSetting(placement);
    }
}

// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): only the members the adapter calls.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public enum BannerErrorCode {
        NATIVE_ERROR,
        WEBVIEW_ERROR,
        NO_FILL
    }

    public BannerErrorCode errorCode;
    public String errorMessage;
}

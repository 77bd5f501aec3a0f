package com.fyber.fairbid.mediation;

/**
 * The networks the SDK mediates: the name the config uses for each, and its adapter's class.
 */
public enum Network {
    ADCOLONY("adcolony", "com.fyber.adapters.AdColonyAdapter"),
    ADMOB("admob", "com.fyber.adapters.AdmobNetworkAdapter"),
    APPLOVIN("applovin", "com.fyber.adapters.AppLovinAdapter"),
    CHARTBOOST("chartboost", "com.fyber.adapters.ChartboostAdapter"),
    INMOBI("inmobi", "com.fyber.adapters.InMobiAdapter"),
    IRONSOURCE("ironsource", "com.fyber.adapters.IronSourceAdapter"),
    TAPJOY("tapjoy", "com.fyber.adapters.TapjoyNetworkAdapter"),
    UNITYADS("unityads", "com.fyber.adapters.UnityAdsAdapter"),
    VERIZON("verizon", "com.fyber.adapters.VerizonAdapter"),
    FYBERMARKETPLACE("marketplace", "com.fyber.adapters.MarketplaceAdapter"),
    FACEBOOK("facebook", "com.fyber.facebook.cache.FacebookAdapter"),
    VUNGLE("vungle", "com.fyber.vungle.adapter.VungleAdapter");

    private final String canonicalName;
    public final String adapterClassName;

    Network(String canonicalName, String adapterClassName) {
        this.canonicalName = canonicalName;
        this.adapterClassName = adapterClassName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }
}

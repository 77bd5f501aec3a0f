/*
 * Ties each mediated network to three fixed strings: the key the mediation config uses for it, a
 * name to display, and the fully qualified class of its adapter. NetworkAdapter reports both names
 * through the constant its getNetwork() returns.
 */
package com.fyber.fairbid.mediation;

/**
 * The networks the SDK mediates: the name the config uses for each, its marketing name, and its
 * adapter's class.
 */
public enum Network {
    ADCOLONY("adcolony", "AdColony", "com.fyber.adapters.AdColonyAdapter"),
    ADMOB("admob", "AdMob", "com.fyber.adapters.AdmobNetworkAdapter"),
    APPLOVIN("applovin", "AppLovin", "com.fyber.adapters.AppLovinAdapter"),
    CHARTBOOST("chartboost", "Chartboost", "com.fyber.adapters.ChartboostAdapter"),
    INMOBI("inmobi", "InMobi", "com.fyber.adapters.InMobiAdapter"),
    IRONSOURCE("ironsource", "ironSource", "com.fyber.adapters.IronSourceAdapter"),
    TAPJOY("tapjoy", "Tapjoy", "com.fyber.adapters.TapjoyNetworkAdapter"),
    UNITYADS("unityads", "Unity Ads", "com.fyber.adapters.UnityAdsAdapter"),
    VERIZON("verizon", "Verizon", "com.fyber.adapters.VerizonAdapter"),
    /**
     * This is the only constant whose config key, "marketplace", is not its lowercased constant
     * name, so name() cannot stand in for getCanonicalName().
     */
    FYBERMARKETPLACE("marketplace", "Marketplace", "com.fyber.adapters.MarketplaceAdapter"),
    FACEBOOK("facebook", "Facebook", "com.fyber.facebook.cache.FacebookAdapter"),
    VUNGLE("vungle", "Vungle", "com.fyber.vungle.adapter.VungleAdapter");

    private final String canonicalName;
    public final String marketingName;
    public final String adapterClassName;

    Network(String canonicalName, String marketingName, String adapterClassName) {
        this.canonicalName = canonicalName;
        this.marketingName = marketingName;
        this.adapterClassName = adapterClassName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }
}

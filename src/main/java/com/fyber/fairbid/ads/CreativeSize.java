package com.fyber.fairbid.ads;

/**
 * The size of a banner's creative, as the banner options ask for it.
 */
public class CreativeSize {
}

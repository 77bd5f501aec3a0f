// Stand-in for the AdColony SDK: only the members the adapter calls; not the real SDK.
package com.adcolony.sdk;

/** The zone a request was made for; the adapter reads nothing of it. */
public class AdColonyZone {
}

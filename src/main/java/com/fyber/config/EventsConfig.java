/*
 * Config node with no keys of its own; its lookups come from the parent chain.
 */
package com.fyber.config;

public class EventsConfig extends ConfigNode {
}

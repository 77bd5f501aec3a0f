package com.fyber.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds its own values and falls back along the parent chain for keys it lacks.
 */
public abstract class ConfigNode {
    public ConfigNode parent;
    public final Map<String, Object> values;

    /**
     * Extends Throwable rather than Exception, so catch (Exception) does not catch it.
     */
    public static class CyclicConfigException extends Throwable {
    }

    public ConfigNode() {
        this.values = new HashMap<>();
    }

    /**
     * Rejects a parent whose own ancestor chain already contains this node, since that would make
     * lookup recurse without end. A null parent leaves this node without one.
     */
    public void setParent(ConfigNode parent) throws CyclicConfigException {
        ConfigNode grandparent = parent == null ? null : parent.parent;
        if (grandparent == null ? false : grandparent == this ? true : grandparent.hasAncestor(this)) {
            throw new CyclicConfigException();
        }
        this.parent = parent;
    }

    public final boolean hasAncestor(ConfigNode ancestor) {
        ConfigNode parent = this.parent;
        if (parent != null) {
            return parent == ancestor ? true : parent.hasAncestor(ancestor);
        }
        return false;
    }

    // Looks in this node, then up the parent chain, before falling back to the given default
    @SuppressWarnings("unchecked")
    public <T> T lookup(String key, T defaultValue) {
        Object value = this.values.get(key);
        // A stored null counts as absent and falls through to the parent.
        if (value != null) {
            return (T) value;
        }
        ConfigNode parent = this.parent;
        if (parent != null) {
            // Parents are asked with a null default, so the caller's default applies only after
            // the whole chain misses.
            Object inherited = parent.lookup(key, null);
            if (inherited != null) {
                return (T) inherited;
            }
        }
        return defaultValue;
    }

    public void put(String key, Object value) {
        this.values.put(key, value);
    }
}

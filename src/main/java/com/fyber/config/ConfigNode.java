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
    public void setParent(ConfigNode configNode) throws CyclicConfigException {
        ConfigNode configNode2 = configNode == null ? null : configNode.parent;
        if (configNode2 == null ? false : configNode2 == this ? true : configNode2.hasAncestor(this)) {
            throw new CyclicConfigException();
        }
        this.parent = configNode;
    }

    public final boolean hasAncestor(ConfigNode configNode) {
        ConfigNode configNode2 = this.parent;
        if (configNode2 != null) {
            return configNode2 == configNode ? true : configNode2.hasAncestor(configNode);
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
        ConfigNode configNode = this.parent;
        if (configNode != null) {
            // Parents are asked with a null default, so the caller's default applies only after
            // the whole chain misses.
            Object lookup = configNode.lookup(key, null);
            if (lookup != null) {
                return (T) lookup;
            }
        }
        return defaultValue;
    }

    public void put(String key, Object obj) {
        this.values.put(key, obj);
    }
}

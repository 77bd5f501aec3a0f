/*
 * Describes the engine an app is built on for audit events: the framework type, its version and
 * the plugin version become three attributes. The nested enum maps each type's name string,
 * "unity3d" for UNITY, back to its constant through a static lookup table.
 */
package com.fyber.events.params;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine the app is built with, when it is not a native app.
 */
public final class FrameworkInfo implements EventParams {
    public enum FrameworkType {
        UNITY("unity3d");

        /** The types by the name Framework.framework holds. */
        public static final Map<String, FrameworkType> frameworks = new HashMap<>();

        static {
            // Runs when the enum class is initialised, after every constant exists, so the map
            // holds each constant under its name.
            for (FrameworkType type : values()) {
                frameworks.put(type.name, type);
            }
        }

        public final String name;

        FrameworkType(String name) {
            this.name = name;
        }
    }

    public final FrameworkType frameworkType;
    public final String frameworkVersion;
    public final String pluginVersion;

    public FrameworkInfo(FrameworkType frameworkType, String frameworkVersion, String pluginVersion) {
        this.frameworkType = frameworkType;
        this.frameworkVersion = frameworkVersion;
        this.pluginVersion = pluginVersion;
    }

    @Override
    public Map<String, ?> getAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("framework", frameworkType.name);
        attributes.put("framework_version", frameworkVersion);
        attributes.put("plugin_version", pluginVersion);
        return attributes;
    }
}

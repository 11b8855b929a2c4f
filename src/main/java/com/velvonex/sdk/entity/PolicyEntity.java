/*
 * A read-only holder of a policy's name, display name and url; none of its fields has a setter.
 */
package com.velvonex.sdk.entity;

public class PolicyEntity {

    private String name;

    private String displayName;

    private String url;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Maps type name strings to constants. fromString compares case-insensitively and falls back to
 * UNKNOWN, so "Remote_Network_Quality" gives REMOTE_NETWORK_QUALITY, and null or unmatched input
 * gives UNKNOWN.
 */
package com.brarotro.webrtc.sdk.impl.call;

public enum InfoType {

    REMOTE_NETWORK_QUALITY("remote_network_quality"),
    UNKNOWN("unknown");

    private final String typeName;

    InfoType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public static InfoType fromString(String typeName){
        for (InfoType type : InfoType.values()){
            if (type.getTypeName().equalsIgnoreCase(typeName))
                return type;
        }
        return InfoType.UNKNOWN;
    }
}

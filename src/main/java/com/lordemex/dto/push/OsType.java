/*
 * Operating system tag whose string value equals each constant's own name.
 */
package com.lordemex.dto.push;

public enum OsType {
    ANDROID("ANDROID"), IOS("IOS");

    final String osType;

    OsType(String osType) {
        this.osType = osType;
    }

    public String getOsType() {
        return osType;
    }
}

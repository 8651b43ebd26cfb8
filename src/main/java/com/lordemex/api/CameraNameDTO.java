/*
 * Immutable body; the name goes out through getName without any check.
 */
package com.lordemex.api;

/**
 * Body of a camera rename, JSON {"name":"..."}.
 */
public class CameraNameDTO {

    private String name;

    public CameraNameDTO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

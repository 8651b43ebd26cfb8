/*
 * Fixed set of integration types, each with the numeric id the server uses for it and a display
 * label, plus a lookup from id back to type.
 */
package com.lordemex.worksWith.menu;

import java.util.HashMap;
import java.util.Map;

public enum IntegrationType {
    PHILIPS(2, "Philips Hue"),
    ENECO_TOON(7, "Toon"),
    VEILIGEBUURT(8, "Veilligebuurt"), // the server id of its row (menu case 8); was 0, so a delete went to partner/0
    OLISTO(4, "Olisto"),
    CONRAD(1, "Conrad Connect"),
    OSRAM(5, "Osram Lightify"),
    GOOGLE_ASSISTANT(8, "Google Assistant"),
    HOMEY(3, "Homey");

    private final int id;
    private final String label;
    private final static Map<Integer, IntegrationType> typeById = new HashMap<>();

    static {
        for (IntegrationType integrationType : IntegrationType.values()) {
            typeById.put(integrationType.getId(), integrationType);
        }
    }

    IntegrationType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public static IntegrationType fromId(int id) {
        // Returns null for an id that no constant carries, for example 6.
        return typeById.get(id);
    }
}

/*
 * Actions a plug can take, each tied to a lowercase wire string.
 */
package com.lordemex.dto.smatplug;

public enum  SmartPlugAction {

    TURN_ON ("turn_on"),
    TURN_OFF ("turn_off"),
    NO_ACTION ("no_action");

    private final String name;

    private SmartPlugAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Exact, case-sensitive match: "turn_on" gives TURN_ON, while "TURN_ON", an unknown string or
     * null gives null.
     */
    public static SmartPlugAction getAction (String name) {
        for (SmartPlugAction action: SmartPlugAction.values()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }

        return null;
    }

}

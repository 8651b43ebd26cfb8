/*
 * Plug states, each with an enabled flag, a lowercase name and a numeric state code, plus three
 * lookups by those values.
 */
package com.lordemex.dto.smatplug;

public enum SmartPlugState {

    ON (true, "alarm", 1),
    OFF (false, "clear", 0),
    UNKNOWN (false, "unknown", -1);

    public final boolean enabled;
    /**
     * This field is separate from Enum.name(): ON.getName() is "alarm" while ON.name() is "ON".
     */
    public final String name;
    public final int cpeState;

    private SmartPlugState(boolean enabled, String name, int cpeState) {
        this.enabled = enabled;
        this.name = name;
        this.cpeState = cpeState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public int getCpeState() {
        return cpeState;
    }

    /**
     * An unmatched or null name gives UNKNOWN instead of null.
     */
    public static SmartPlugState getByName (String stateName) {
        for (SmartPlugState smartPlugState : SmartPlugState.values()) {
            if (smartPlugState.getName().equals(stateName)) {
              return smartPlugState;
            }
        }

        return UNKNOWN;
    }

    /**
     * Returns the first match in declaration order, so true gives ON and false gives OFF, never
     * UNKNOWN.
     */
    public static SmartPlugState getByEnabled(boolean enabled) {
        for (SmartPlugState smartPlugState : SmartPlugState.values()) {
            if (smartPlugState.enabled == enabled) {
                return smartPlugState;
            }
        }

        return null;
    }

    /**
     * @throws java.lang.NumberFormatException if unexpected cpeStateInt provided
     */
    public static SmartPlugState getByCpeState(int cpeStateInt) {
        // 1 gives ON, 0 gives OFF and -1 gives UNKNOWN. Any other value, such as 2, falls through
        // to the exception.
        for (SmartPlugState smartPlugState : SmartPlugState.values()) {
            if (smartPlugState.getCpeState() == cpeStateInt) {
                return smartPlugState;
            }
        }

        throw new NumberFormatException("invalid cpeState " + cpeStateInt);
    }

}

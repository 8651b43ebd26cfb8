/*
 * Immutable request body; Jackson writes it through isEnabled, so its key is "enabled".
 */
package com.lordemex.api;

/**
 * Body that switches the automatic arming on or off, JSON {"enabled":true}.
 */
public class AutoArmDto {

    private boolean enabled;

    public AutoArmDto(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

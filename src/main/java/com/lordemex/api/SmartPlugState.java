/*
 * Maps a smart plug's on/off state between three forms: a boolean, a string name, and an integer
 * code. Each of the three static lookups scans the constants in declaration order, and they handle
 * an unmatched input differently.
 */
package com.lordemex.api;

public enum SmartPlugState {
    /**
     * Name and code pairs: ON is "alarm" and 1, OFF is "clear" and 0, UNKNOWN is "unknown" and -1.
     */
    ON(true,"alarm",1), OFF(false, "clear", 0),UNKNOWN(false,"unknown",-1);

    public final boolean enabled;
    public final String name;
    public final int cpeState;

    SmartPlugState(boolean enabled, String name, int cpeState) {
        this.enabled=enabled;
        this.name = name;
        this.cpeState = cpeState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }
    public int getCpeState(){
        return cpeState;
    }

    /**
     * An unmatched name falls back to UNKNOWN. A null name also gives UNKNOWN, because
     * equals(null) is false.
     */
    public static SmartPlugState getByName(String name){
        for(SmartPlugState enumState: SmartPlugState.values()){
            if(enumState.getName().equals(name)){
                return enumState;
            }
        }
        return UNKNOWN;
    }

    /**
     * OFF is declared before UNKNOWN, so false gives OFF and true gives ON. The null return is
     * never reached.
     */
    public static SmartPlugState getByEnabled(boolean enabled){
        for(SmartPlugState enumState: SmartPlugState.values()){
            if(enumState.isEnabled()==enabled){
                return enumState;
            }
        }
        return null;
    }

    /**
     * Only 1, 0 and -1 match. Any other code, for example 2, throws NumberFormatException.
     */
    public static SmartPlugState getByCpeState(int cpeState){
        for(SmartPlugState enumState: SmartPlugState.values()){
            if(enumState.getCpeState()==cpeState){
                return enumState;
            }
        }
        throw new NumberFormatException("invalid cpeState "+cpeState);
    }
}

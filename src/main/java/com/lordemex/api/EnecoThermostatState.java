/*
 * Holds one thermostat state read from JSON by Jackson, which skips unknown fields, and turns its
 * integer temperature into a decimal value.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnecoThermostatState {

    private Integer id;
    private Integer tempValue;
    private Integer dhw;

    public EnecoThermostatState() {
    }

    public EnecoThermostatState(Integer id, Integer tempValue, Integer dhw) {
        this.id = id;
        this.tempValue = tempValue;
        this.dhw = dhw;
    }

    /**
     * A positive tempValue is read as hundredths, so 2150 gives 21.5. Zero or negative values pass
     * through unchanged, so -1 gives -1.0. A null tempValue throws NullPointerException on
     * unboxing.
     */
    public double getFloatTemperature() {
        double temperature;
        if (tempValue > 0) {
            temperature = ((double)tempValue) / 100;
        } else {
            temperature = tempValue;
        }
        return temperature;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTempValue() {
        return tempValue;
    }

    public void setTempValue(Integer tempValue) {
        this.tempValue = tempValue;
    }

    public Integer getDhw() {
        return dhw;
    }

    public void setDhw(Integer dhw) {
        this.dhw = dhw;
    }
}

/*
 * Wraps a single total count of alarm log entries as a Jackson-mapped, serializable bean.
 */
package com.lordemex.dto.alarmLog;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AlarmLogAmount implements Serializable {
    
	private static final long serialVersionUID = -4822721953759732095L;

    /**
     * Primitive int, so it reads 0 when the JSON omits it or before it is set.
     */
    private int totalLogAmount;

    public AlarmLogAmount(){
    }

    public AlarmLogAmount(int totalLogAmount) {
        this.totalLogAmount = totalLogAmount;
    }

    public int getTotalLogAmount() {
        return totalLogAmount;
    }

    public void setTotalLogAmount(int totalLogAmount) {
        this.totalLogAmount = totalLogAmount;
    }

    @Override
    public String toString() {
        return "AlarmLogAmount{" +
                "totalLogAmount=" + totalLogAmount +
                '}';
    }
}

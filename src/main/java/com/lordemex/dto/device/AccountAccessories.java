/*
 * Wraps a list of DeviceInformation entries as one serializable object for Jackson, which ignores
 * unknown JSON properties when reading it.
 */
package com.lordemex.dto.device;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Represents accessories object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountAccessories implements Serializable {

	private static final long serialVersionUID = -5524470075681402406L;

	/**
	 * Package-private and stored by reference: the constructor and setter keep the caller's list,
	 * and the getter returns that same list, which is null until set.
	 */
	List<DeviceInformation> accessories;

    public AccountAccessories() {
    }

    public AccountAccessories(List<DeviceInformation> accessories) {
        this.accessories = accessories;
    }

    public List<DeviceInformation> getAccessories() {
        return accessories;
    }

    public void setAccessories(List<DeviceInformation> accessories) {
        this.accessories = accessories;
    }

    @Override
    public String toString() {
        return "AccountAccessories {" +
                "accessories = " + accessories +
                '}';
    }
}

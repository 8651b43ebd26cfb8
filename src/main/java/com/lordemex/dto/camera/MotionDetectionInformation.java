/*
 * Carries only a motion sensitivity level, the value AdvancedMotionDetectionInformation also holds
 * next to its rectangles, as a Jackson-mapped, serializable bean that ignores unknown JSON fields.
 */
package com.lordemex.dto.camera;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MotionDetectionInformation implements Serializable {

	private static final long serialVersionUID = 6742948989098760320L;
	/**
	 * No range check is applied; the level is 0 when absent from the JSON.
	 */
	private int sensitivityLevel;

	public MotionDetectionInformation() {
	}

	public MotionDetectionInformation(int sensitivityLevel) {
		this.sensitivityLevel = sensitivityLevel;
	}

	public int getSensitivityLevel() {
		return sensitivityLevel;
	}

	public void setSensitivityLevel(int sensitivityLevel) {
		this.sensitivityLevel = sensitivityLevel;
	}

	@Override
	public String toString() {
		return "MotionDetectionInformation{" + "sensitivityLevel=" + sensitivityLevel + '}';
	}
}

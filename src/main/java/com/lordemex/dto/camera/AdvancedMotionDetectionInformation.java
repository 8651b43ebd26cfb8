/*
 * Holds a motion sensitivity level with four rectangle values kept as strings, as a
 * Jackson-mapped, serializable bean that ignores unknown JSON properties. The four rect fields are
 * independent and each has an identical getter and setter pair.
 */
package com.lordemex.dto.camera;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvancedMotionDetectionInformation implements Serializable {

	/**
	 * Fixed stream version; changing it breaks deserialization of stored instances.
	 */
	private static final long serialVersionUID = -7525863188063331264L;
	/**
	 * No range is enforced; any int supplied or deserialized is stored, and it is 0 when absent.
	 */
	private int sensitivityLevel;
	/**
	 * Opaque text: no coordinates are parsed from it and its format is not checked here; the same
	 * holds for rect2 to rect4.
	 */
	private String rect1;
	private String rect2;
	private String rect3;
	private String rect4;

	public AdvancedMotionDetectionInformation() {
	}

	public AdvancedMotionDetectionInformation(int sensitivityLevel, String rect1, String rect2, String rect3, String rect4) {
		this.sensitivityLevel = sensitivityLevel;
		this.rect1 = rect1;
		this.rect2 = rect2;
		this.rect3 = rect3;
		this.rect4 = rect4;
	}

	public int getSensitivityLevel() {
		return sensitivityLevel;
	}

	public void setSensitivityLevel(int sensitivityLevel) {
		this.sensitivityLevel = sensitivityLevel;
	}

	public String getRect1() {
		return rect1;
	}

	public void setRect1(String rect1) {
		this.rect1 = rect1;
	}

	public String getRect2() {
		return rect2;
	}

	public void setRect2(String rect2) {
		this.rect2 = rect2;
	}

	public String getRect3() {
		return rect3;
	}

	public void setRect3(String rect3) {
		this.rect3 = rect3;
	}

	public String getRect4() {
		return rect4;
	}

	public void setRect4(String rect4) {
		this.rect4 = rect4;
	}

	@Override
	public String toString() {
		// Each rect is wrapped in single quotes, so a null value prints as rect1='null'.
		return "AdvancedMotionDetectionInformation{" + "sensitivityLevel=" + sensitivityLevel + ", rect1='" + rect1 + '\'' + ", rect2='" + rect2 + '\'' + ", rect3='" + rect3 + '\'' + ", rect4='"
				+ rect4 + '\'' + '}';
	}
}

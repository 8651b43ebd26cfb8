/*
 * Immutable holder filled once by its constructor; imgResId is an int resource id and the two
 * strings are kept as given, with no null checks.
 */
package com.lordemex.residents.details;

/**
 * One row of the resident details list: an icon, the value (title) and its label (subtitle).
 */
public class ResidentDetails {

	private final int imgResId;
	private final String title;
	private final String subtitle;

	public ResidentDetails(int imgResId, String title, String subtitle) {
		this.imgResId = imgResId;
		this.title = title;
		this.subtitle = subtitle;
	}

	public int getImgResId() {
		return imgResId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
}

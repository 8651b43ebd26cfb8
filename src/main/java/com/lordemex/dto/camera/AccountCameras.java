/*
 * Wraps the list of BasicCameraInformation entries for an account, for JSON mapping and Java
 * serialization, and ignores unknown JSON fields.
 */
package com.lordemex.dto.camera;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountCameras implements Serializable {

	private static final long serialVersionUID = -6816999526034615246L;
	
	/**
	 * Package-private, so classes in this package can read or replace it directly besides the
	 * accessors; the list is kept by reference.
	 */
	List<BasicCameraInformation> cameras;

	public AccountCameras() {
	}

	public AccountCameras(List<BasicCameraInformation> cameras) {
		this.cameras = cameras;
	}

	public List<BasicCameraInformation> getCameras() {
		return cameras;
	}

	public void setCameras(List<BasicCameraInformation> cameras) {
		this.cameras = cameras;
	}

	@Override
	public String toString() {
		return "AccountCameras{cameras=" + cameras + "}";
	}

}

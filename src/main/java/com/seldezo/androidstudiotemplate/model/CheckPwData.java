package com.seldezo.androidstudiotemplate.model;

/**
 * Payload of CheckPwModel; no field of it is read.
 */
public class CheckPwData {
	/**
	 * Fixed text, since the class has no fields to show.
	 */
	public String toVerboseString() {
		return "CheckPwData []";
	}
}

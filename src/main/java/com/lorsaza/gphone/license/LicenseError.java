package com.lorsaza.gphone.license;

/**
 * Errors that stop the license check before it starts.
 */
public enum LicenseError {
	/**
	 * The only value, so a switch over LicenseError needs one case.
	 */
	ILLEGAL_PACKAGE
}

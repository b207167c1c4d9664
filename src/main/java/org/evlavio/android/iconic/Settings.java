/*
 * Holds the analytics tracking identifier as one shared constant.
 */
package org.evlavio.android.iconic;

class Settings {
	public static final String Analytics_ID = "UA-0000000-0";
}

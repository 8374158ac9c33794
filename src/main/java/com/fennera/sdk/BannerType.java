package com.fennera.sdk;

/**
 * String constants naming banner sizes; each value equals its constant's name, e.g.
 * "BANNER_320x50".
 */
public class BannerType {
	public static final String BANNER_320x50 = "BANNER_320x50";
	public static final String BANNER_300x250 = "BANNER_300x250";
	public static final String BANNER_320x100 = "BANNER_320x100";
	public static final String BANNER_600x600 = "BANNER_600x600";
	public static final String BANNER_CUSTOM = "BANNER_CUSTOM";
}

package com.alvarel.offerwallplugin;

/**
 * The <code>BuildConfig</code> class provides constant build properties related to the Offer Wall plugin.
 * <p>
 * This class is auto-generated and contains constants such as {@link #DEBUG}, {@link #LIBRARY_PACKAGE_NAME}, and
 * {@link #BUILD_TYPE} that are used to configure the library behavior and identify build-specific properties.
 * <ul>
 *   <li>{@code DEBUG} - A constant that indicates whether the build is a debug build.</li>
 *   <li>{@code LIBRARY_PACKAGE_NAME} - The package name of the Offer Wall plugin library.</li>
 *   <li>{@code BUILD_TYPE} - The type of build, such as {@code release} or {@code debug}.</li>
 * </ul>
 * </p>
 * <p>
 * <b>Note:</b> This class is auto-generated and should not be modified manually. Changes may be overwritten during the build process.
 * </p>
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.alvarel.offerwallplugin";
  public static final String BUILD_TYPE = "debug";
}

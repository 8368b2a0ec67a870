package com.quadetia.themestore;

public final class AppBuildInfo {

    /**
     * Whether the build type is debuggable.
     */
    public static final boolean DEBUGGABLE = Boolean.parseBoolean("true");

    /**
     * The application id.
     */
    public static final String APPLICATION_ID = "com.quadetia.themestore";

    /**
     * The build type, such as "debug" or "release".
     */
    public static final String BUILD_TYPE = "debug";

    /**
     * The product flavor of this build.
     */
    public static final String FLAVOR = "alphago";

    /**
     * The version name of the app.
     */
    public static final String VERSION_NAME = "2.1.07";

    /**
     * The version code of the app.
     */
    public static final int VERSION_CODE = 2107;

}

package com.valratro.music;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valratro.music";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 136;
    public static final String VERSION_NAME = "1.3.6";
    public static final String API_BASE_URL = backend("https://api.app-backend.example/api/app/");
    public static final String API_BOOTSTRAP_URL = backend("https://api.app-backend.example/api/app/minor/session");
    public static final String API_ORIGIN = backend("https://api.app-backend.example/");
    public static final String FACE_SIGN_BASE_URL = "https://face-sign.invalid/";
    public static final String FILE_PREFIX = backend("https://api.app-backend.example/api/app/");
    public static final String YUNJI_FACE_LICENSE_ID = "";
    public static final String YUNJI_FACE_LICENSE_KEY = "";

    /**
     * The one backend setting: the system property "music.api.origin" (for example
     * https://127.0.0.1:8443/) takes the place of the scheme, host and port of a URL that names the
     * backend; without it the URL stays as written.
     */
    public static String backend(String url) {
        String origin = System.getProperty("music.api.origin", "");
        if (origin.isEmpty()) return url;
        java.net.URI uri = java.net.URI.create(url);
        String rest = url.substring((uri.getScheme() + "://" + uri.getRawAuthority()).length());
        return origin.replaceAll("/+$", "") + rest;
    }
}

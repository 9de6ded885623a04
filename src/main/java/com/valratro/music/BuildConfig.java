package com.valratro.music;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valratro.music";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 136;
    public static final String VERSION_NAME = "1.3.6";
    public static final String API_BASE_URL = "https://api.app-backend.example/api/app/";
    public static final String API_BOOTSTRAP_URL = "https://api.app-backend.example/api/app/minor/session";
    public static final String API_ORIGIN = "https://api.app-backend.example/";
    public static final String FACE_SIGN_BASE_URL = "https://face-sign.invalid/";
    public static final String FILE_PREFIX = "https://api.app-backend.example/api/app/";
    public static final String YUNJI_FACE_LICENSE_ID = "";
    public static final String YUNJI_FACE_LICENSE_KEY = "";
}

package com.zendaro.download;

public final class R {
    private R() {}
}

package com.zendaro.download

/**
 * Shared timeout value; its unit is set wherever it gets applied.
 */
private const val TIME_OUT = 20

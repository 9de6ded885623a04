/*
 * Contract that initThirdPartyLibraries calls, in order, for its two SDK setups.
 */
package com.valratro.music.utils

interface ThirdPartyInitializer {
    fun initializeUmeng()
    fun initializeWechat()
}

/*
 * Exposes KeyModule's constant true as a Factory. create returns one shared instance kept in a
 * nested holder class, which Java initializes on first access. get reaches KeyModule.provide by
 * way of the static provide.
 */
package com.valratro.music.wxapi;

import dagger.internal.Factory;

public final class WXEntryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        return provide();
    }

    public static WXEntryViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return WXEntryViewModel_HiltModules.KeyModule.provide();
    }

    private static final class InstanceHolder {
        static final WXEntryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WXEntryViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}

/*
 * Supplies MinorNavigationSignal, which needs no dependencies. get() calls the no-argument
 * constructor each time, so every call returns a new signal. create() returns a single shared
 * factory, since the factory itself has no state.
 */
package com.valratro.music.minor.ui;

import dagger.internal.Factory;

public final class MinorNavigationSignal_Factory implements Factory<MinorNavigationSignal> {
  @Override
  public MinorNavigationSignal get() {
    return newInstance();
  }

  public static MinorNavigationSignal_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MinorNavigationSignal newInstance() {
    return new MinorNavigationSignal();
  }

  private static final class InstanceHolder {
    static final MinorNavigationSignal_Factory INSTANCE = new MinorNavigationSignal_Factory();
  }
}

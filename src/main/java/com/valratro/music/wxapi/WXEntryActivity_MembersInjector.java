/*
 * Sets the protectionGate field of a WXEntryActivity from a MinorProtectionGate provider. create
 * wraps the provider in an injector, and injectMembers passes the provider's value to the static
 * injectProtectionGate, which can also be called directly with a gate already in hand.
 */
package com.valratro.music.wxapi;

import com.valratro.music.minor.system.MinorProtectionGate;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WXEntryActivity_MembersInjector implements MembersInjector<WXEntryActivity> {
  private final Provider<MinorProtectionGate> protectionGateProvider;

  private WXEntryActivity_MembersInjector(Provider<MinorProtectionGate> protectionGateProvider) {
    this.protectionGateProvider = protectionGateProvider;
  }

  @Override
  public void injectMembers(WXEntryActivity instance) {
    // The provider is asked on every call, so whether instances share a gate depends on the
    // provider's scope.
    injectProtectionGate(instance, protectionGateProvider.get());
  }

  public static MembersInjector<WXEntryActivity> create(
      Provider<MinorProtectionGate> protectionGateProvider) {
    return new WXEntryActivity_MembersInjector(protectionGateProvider);
  }

  public static void injectProtectionGate(WXEntryActivity instance,
      MinorProtectionGate protectionGate) {
    instance.protectionGate = protectionGate;
  }
}

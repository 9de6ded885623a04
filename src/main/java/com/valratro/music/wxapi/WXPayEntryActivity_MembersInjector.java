/*
 * Sets the protectionGate field of a WXPayEntryActivity from a MinorProtectionGate provider.
 * create builds the injector around the provider. injectMembers fetches a gate on every call and
 * hands it to the static injectProtectionGate, which other code can call directly with its own
 * gate.
 */
package com.valratro.music.wxapi;

import com.valratro.music.minor.system.MinorProtectionGate;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WXPayEntryActivity_MembersInjector implements MembersInjector<WXPayEntryActivity> {
  private final Provider<MinorProtectionGate> protectionGateProvider;

  private WXPayEntryActivity_MembersInjector(
      Provider<MinorProtectionGate> protectionGateProvider) {
    this.protectionGateProvider = protectionGateProvider;
  }

  @Override
  public void injectMembers(WXPayEntryActivity instance) {
    injectProtectionGate(instance, protectionGateProvider.get());
  }

  public static MembersInjector<WXPayEntryActivity> create(
      Provider<MinorProtectionGate> protectionGateProvider) {
    return new WXPayEntryActivity_MembersInjector(protectionGateProvider);
  }

  public static void injectProtectionGate(WXPayEntryActivity instance,
      MinorProtectionGate protectionGate) {
    // Direct field assignment, so the field must be visible from this package, and a null gate is
    // stored unchanged.
    instance.protectionGate = protectionGate;
  }
}

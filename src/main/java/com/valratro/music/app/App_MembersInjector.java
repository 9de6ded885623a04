/*
 * Fills three fields of an App instance from Dagger providers. create is the only way to build an
 * injector, since the constructor is private. injectMembers calls get on each provider once and
 * writes the result through one of the static inject methods. Those methods assign the fields
 * directly, so the fields must stay reachable from this package.
 */
package com.valratro.music.app;

import com.valratro.music.minor.data.MinorSessionStartupCoordinator;
import com.valratro.music.minor.usage.MinorEnforcementCoordinator;

import dagger.MembersInjector;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<OkHttpClient> apiIdentityClientProvider;

  private final Provider<MinorSessionStartupCoordinator> minorSessionStartupProvider;

  private final Provider<MinorEnforcementCoordinator> minorEnforcementProvider;

  private App_MembersInjector(Provider<OkHttpClient> apiIdentityClientProvider,
      Provider<MinorSessionStartupCoordinator> minorSessionStartupProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider) {
    this.apiIdentityClientProvider = apiIdentityClientProvider;
    this.minorSessionStartupProvider = minorSessionStartupProvider;
    this.minorEnforcementProvider = minorEnforcementProvider;
  }

  /**
   * Runs in a fixed order: HTTP client, then startup coordinator, then enforcement coordinator.
   * Each get runs once per call, so an unscoped binding yields a fresh object each time App is
   * injected.
   */
  @Override
  public void injectMembers(App instance) {
    injectApiIdentityClient(instance, apiIdentityClientProvider.get());
    injectMinorSessionStartup(instance, minorSessionStartupProvider.get());
    injectMinorEnforcement(instance, minorEnforcementProvider.get());
  }

  public static MembersInjector<App> create(
      Provider<OkHttpClient> apiIdentityClientProvider,
      Provider<MinorSessionStartupCoordinator> minorSessionStartupProvider,
      Provider<MinorEnforcementCoordinator> minorEnforcementProvider) {
    return new App_MembersInjector(apiIdentityClientProvider, minorSessionStartupProvider, minorEnforcementProvider);
  }

  /**
   * Static so that generated component code can set the field with an already-obtained value,
   * without building an injector.
   */
  public static void injectApiIdentityClient(App instance, OkHttpClient apiIdentityClient) {
    instance.apiIdentityClient = apiIdentityClient;
  }

  public static void injectMinorSessionStartup(App instance,
      MinorSessionStartupCoordinator minorSessionStartup) {
    instance.minorSessionStartup = minorSessionStartup;
  }

  public static void injectMinorEnforcement(App instance,
      MinorEnforcementCoordinator minorEnforcement) {
    instance.minorEnforcement = minorEnforcement;
  }
}

/*
 * Gives MusicService its Hilt wiring: onCreate injects the service through a
 * ServiceComponentManager created lazily, and generatedComponent() exposes that service component.
 */
package com.valratro.music.mediaplayer.service;

import androidx.annotation.CallSuper;
import androidx.media3.session.MediaSessionService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of MusicService, in the form Hilt generates for an @AndroidEntryPoint service: the fields
 * are injected from the service component in onCreate, before MediaSessionService.onCreate runs.
 */
public abstract class Hilt_MusicService extends MediaSessionService implements GeneratedComponentManagerHolder {
  /**
   * Volatile for the double-checked creation in componentManager(), so another thread never sees a
   * half-built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_MusicService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Subclass onCreate overrides must call this (@CallSuper), or both the injection and the media
    // session service setup are skipped.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Overridable factory for the manager; componentManager() calls it at most once.
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag turns any later inject() call into a no-op.
    if (!injected) {
      injected = true;
      ((MusicService_GeneratedInjector) this.generatedComponent()).injectMusicService(UnsafeCasts.<MusicService>unsafeCast(this));
    }
  }
}

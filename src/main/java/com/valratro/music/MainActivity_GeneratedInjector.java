/*
 * Declares the hook that injects dependencies into a MainActivity instance.
 */
package com.valratro.music;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity activity);
}

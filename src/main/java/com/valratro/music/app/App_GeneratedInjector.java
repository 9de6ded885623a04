/*
 * Declares injectApp, which the SingletonC component below implements.
 */
package com.valratro.music.app;

public interface App_GeneratedInjector {
  void injectApp(App app);
}

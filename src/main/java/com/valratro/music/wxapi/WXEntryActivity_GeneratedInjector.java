/*
 * Declares a single method that takes a WXEntryActivity instance to inject it.
 */
package com.valratro.music.wxapi;

public interface WXEntryActivity_GeneratedInjector {
  void injectWXEntryActivity(WXEntryActivity wXEntryActivity);
}

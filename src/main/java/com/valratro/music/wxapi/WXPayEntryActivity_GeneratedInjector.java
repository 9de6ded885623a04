/*
 * Declares a single method that receives a WXPayEntryActivity instance for injection.
 */
package com.valratro.music.wxapi;

public interface WXPayEntryActivity_GeneratedInjector {
  void injectWXPayEntryActivity(WXPayEntryActivity wXPayEntryActivity);
}

/*
 * Declares the single method a component calls to fill a MusicService's fields.
 */
package com.valratro.music.mediaplayer.service;

public interface MusicService_GeneratedInjector {
    void injectMusicService(MusicService musicService);
}

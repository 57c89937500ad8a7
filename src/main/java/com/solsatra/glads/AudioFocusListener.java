package com.solsatra.glads;

import android.media.AudioManager;

import com.solsatra.android.wrapper.AppContextProvider;

/**
 * Holds the music focus that an ad takes; once another app takes it for good, the request is given
 * up.
 */
final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int change) {
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            ((AudioManager) AppContextProvider.getContext().getSystemService("audio")).abandonAudioFocus(this);
        }
    }
}

/*
 * Exercises AndroidAudio's sound pool under Robolectric: loading by absolute path or by asset
 * name, playing, stopping and unloading, with -1 as the id of a failed load.
 */
package com.evvelio.realvegas9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioTest {
    @Test
    public void loadsFromPathOrAssetPlaysStopsAndUnloads() {
        AndroidAudio audio = new AndroidAudio();
        audio.start(Robolectric.buildActivity(Activity.class).setup().get());

        int fromPath = audio.loadSound("/sdcard/sounds/win.ogg");
        assertNotEquals(-1, fromPath);
        // Loading alone plays nothing; the shadow sound pool records the path only once playSound
        // runs.
        assertFalse(shadowOf(audio.soundPool).wasPathPlayed("/sdcard/sounds/win.ogg"));
        // playSound returns a stream id, which stopSound takes, while unloadSound takes the sound
        // id from loadSound.
        int stream = audio.playSound(fromPath, 0.5f, false);
        assertTrue(shadowOf(audio.soundPool).wasPathPlayed("/sdcard/sounds/win.ogg"));
        audio.stopSound(stream);
        audio.unloadSound(fromPath);

        // chip.wav ships in the test app's assets (src/test/assets); a missing asset gives -1.
        int fromAsset = audio.loadSound("chip.wav");
        assertNotEquals(-1, fromAsset);
        audio.playSound(fromAsset, 1f, false);
        audio.unloadSound(fromAsset);
        assertEquals(-1, audio.loadSound("missing.wav"));
    }
}

/*
 * Plays short sound effects through a SoundPool, loading them from file paths or from app assets.
 * start creates the pool, with up to 10 streams at once on the music stream, and the asset
 * manager, so it must run before any other call. loadSound returns the pool's sound id, which the
 * other methods take.
 */
package com.evvelio.realvegas9;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class AndroidAudio
{
    void log(String message)
    {
    }

    SoundPool soundPool;
    AssetManager assetManager;

    public void start(Activity activity)
    {
        log("start");
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        assetManager = activity.getAssets();
    }

    public int loadSound(String path)
    {
        log("loadSound");
        // Stays -1 when the asset can't be opened.
        int result = -1;

        // A path with a slash is loaded as a file path; a bare name such as "click.ogg" is opened
        // from assets.
        if (path.contains("/"))
        {
            result = soundPool.load(path, 1);
        }
        else
        {
            // SoundPool keeps its own copy of the descriptor, so this one is closed after loading.
            try (AssetFileDescriptor descriptor = assetManager.openFd(path))
            {
                result = soundPool.load(descriptor, 1);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void unloadSound(int soundId)
    {
        log("unloadSound");
        soundPool.unload(soundId);
    }

    public int playSound(int soundId, float volume, boolean looping)
    {
        log("playSound");
        // The same volume goes to left and right, with priority 0 and rate 1; the result is the
        // stream id from SoundPool, or 0 if playback did not start.
        return soundPool.play(soundId, volume, volume, 0, 0, 1);
    }

    public void stopSound(int soundId)
    {
        log("stopSound");
        soundPool.stop(soundId);
    }
}

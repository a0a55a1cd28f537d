/*
 * Plays the raw kids_bg sound on a loop as a started, unbound service: onCreate prepares the
 * player, onStart plays it, onDestroy stops and releases it.
 */
package com.zallavio.wordsinapic.kids.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zallavio.wordsinapic.kids.R;

public class BackgroundSoundService extends Service {
    private static final String TAG = "MyService";
    MediaPlayer player;
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate()
    {
        try {

            // MediaPlayer.create returns null on failure, so later calls on player throw, and each
            // catch swallows that.
            player = MediaPlayer.create(this, R.raw.kids_bg);
            player.setLooping(true); // Set looping
        }
        catch (Exception e){}
    }

    public void onDestroy() {

        try {
            player.stop();
            player.release();
        } catch (Exception e) {
        }
    }
    public void onStart(Intent intent, int startId)
    {
        try{
            player.start();
        }
        catch (Exception e){}
    }
}

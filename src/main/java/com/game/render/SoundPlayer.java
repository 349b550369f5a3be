/*
 * Plays short effects from a SoundPool that holds up to five streams. load must run before play or
 * release, since it creates the pool. It also maps the game keys 1, 3 and 4 to the ids SoundPool
 * returns.
 */
package com.game.render;

import android.media.AudioManager;
import android.media.SoundPool;

import com.BrideDex.GameMidlet;
import com.BrideDexAD.R;

import java.util.HashMap;

// 音效播放类
public final class SoundPlayer {

	private SoundPool soundPool;
	private HashMap soundIds;
	private GameMidlet midlet;

	public SoundPlayer(GameMidlet midlet) {
		this.midlet = midlet;
	}

	// 加载音效
	public final void load() {
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap();
		soundIds.put(1, soundPool.load(midlet, R.raw.peng, 1));
		soundIds.put(3, soundPool.load(midlet, R.raw.send, 3));
		soundIds.put(4, soundPool.load(midlet, R.raw.win, 4));
	}

	// 播放音效
	public final void play(int soundId) {
		float vol = ((AudioManager) midlet
				.getSystemService(GameMidlet.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A key that was not loaded makes get return null, and unboxing it throws
		// NullPointerException.
		soundPool.play((Integer) soundIds.get(soundId), vol, vol, 1, 0, 1.0f);
	}

	// 释放资源
	public final void release() {
		soundPool.release();
		soundIds = null;
	}
}

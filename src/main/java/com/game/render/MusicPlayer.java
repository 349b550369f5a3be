/*
 * Loops one bundled background track through a MediaPlayer. stop leaves the player prepared, so
 * start plays it again from the beginning. release frees the player and clears the field, after
 * which every method does nothing.
 */
package com.game.render;

import android.media.MediaPlayer;

import com.BrideDex.GameMidlet;
import com.BrideDexAD.R;

// 背景音乐播放类
public final class MusicPlayer {

	private MediaPlayer player;

	// 创建播放器
	public MusicPlayer(GameMidlet midlet) {
		// MediaPlayer.create returns null on failure, hence the null checks.
		player = MediaPlayer.create(midlet, R.raw.bg);
	}

	// 开始播放
	public final void start() {
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	// 停止播放
	public final void stop() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
				// A stopped player must be prepared again before start can play it.
				try {
					player.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	// 释放资源
	public final void release() {
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
	}
}

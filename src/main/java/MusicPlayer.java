/*
 * Wraps one MIDP media Player that is built from a JAR resource and loops forever once started.
 * createPlayer realizes and prefetches it, start restarts it, stop rewinds it to 0, and close
 * releases it. Every method returns without acting when no player was created.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements Runnable, PlayerListener {
	/** 播放器播放的媒体 */
	public Player player;
	
	public boolean loop;
	public boolean enabled;
	
	static byte state;
	Thread thread;
	
	public static boolean muted;
	{
		loop = false;
		enabled = true;
	}

	public MusicPlayer(String file, String type) {
		player = createPlayer(file, type);
		if (player != null) {
			player.addPlayerListener(this);
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {}
	
	/**
	 * 创建循环播放的播放器
	 * @param file String
	 * @param type String
	 */
	public Player createPlayer(String file, String type) {
		Player player = null;
		try {
			// If any step throws, the player built so far is returned, or null when creation
			// itself failed.
			InputStream is = "0".getClass().getResourceAsStream(file);
			player = Manager.createPlayer(is, type);
			player.realize();
			player.setLoopCount(-1);
			player.prefetch();
		} catch (Exception ex) {}
		return player;
	}
	
	public void setPlaying(boolean value) {
		if (value) {
			// state is static, so every MusicPlayer instance shares it.
			MusicPlayer.state = 1;
			start(true);
		} else {
			MusicPlayer.state = 0;
			stop();
		}
	}
	
	/**
	 * 开始播放
	 */
	public void start(boolean restart) {
		if (player == null) {
			return;
		}
		try {
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
			player.start();
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	public void run() {
		start(loop);
	}
	
	public void stop() {
		try {
			if (player == null) {
				return;
			}
			player.stop();
			player.setMediaTime(0);
		} catch (MediaException ex1) { }
	}

	public void close() {
		if (player == null) {
			return;
		}
		this.player.deallocate();
		this.player.close();
	}
	public void setVolume(int level) {
		if (player == null) {
			return;
		}
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		// VolumeControl levels run from 0 to 100.
		control.setLevel(level);
	}
}

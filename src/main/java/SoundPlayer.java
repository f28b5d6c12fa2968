/*
 * Wraps one MMAPI Player read from a class resource. The constructor realizes and prefetches it,
 * sets it to loop indefinitely and sets volume 100 through its VolumeControl. Any exception during
 * construction is swallowed; if player is left null, start, stop and release return without
 * effect. release stops a started player before deallocating and closing it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	private Player player;
	private VolumeControl volumeControl;

	public SoundPlayer(String resource, String type, boolean releaseFlag) {
		try {
			InputStream stream = this.getClass().getResourceAsStream(resource);
			this.player = Manager.createPlayer(stream, type);
			this.player.realize();
			this.player.prefetch();
			this.player.setLoopCount(-1);
			// getControl may return null when volume control is unsupported, and setVolume checks
			// for that.
			this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
			this.setVolume(100);
		} catch (Exception ex) {
		}
	}

	public final void setVolume(int level) {
		if (volumeControl != null) {
			volumeControl.setLevel(level);
		}
	}

	public final void start() {
		if (this.player == null) {
			return;
		}
		try {
			this.player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("声音Start错误");
		}
	}

	public final void stop() {
		if (this.player == null) {
			return;
		}
		try {
			this.player.stop();
		} catch (Exception ex) {
		}
	}

	public final void release() {
		if (this.player == null) {
			return;
		}
		try {
			// A started player is stopped before deallocate and close; a closed player cannot be
			// restarted.
			if (this.player.getState() == Player.STARTED) {
				this.player.stop();
			}
			this.player.deallocate();
			this.player.close();
		} catch (Exception ex) {
		}
	}

	public final void playerUpdate(Player player, String event, Object data) {
		if (event == "volumeChanged") {
			System.out.println("Volume Changed : " + this.volumeControl.getLevel());
		}
	}

}

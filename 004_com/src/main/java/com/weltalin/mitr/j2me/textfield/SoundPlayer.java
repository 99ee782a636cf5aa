/*
 * Wraps a media Player built from in-memory bytes in a widget that draws and lays out nothing, and
 * registers itself as the player's listener. activate realizes and prefetches when needed, applies
 * the loop count and volume, resets the play counter and starts playback. playerUpdate counts
 * end-of-media events and rewinds once the count reaches the loop count. If creation throws,
 * player stays null and activate returns at once.
 */
package com.weltalin.mitr.j2me.textfield;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.screen.ui.widget.Widget;

public final class SoundPlayer extends Widget implements PlayerListener {
	private Player player;
	private int volume = 70;
	private int loopCount = 1;
	private int playCount = 0;

	public SoundPlayer(byte[] data, String type) {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), type);
			if (null != player) {
				player.addPlayerListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void paintContent(GraphicsWrapper g) {
	}

	protected final void layoutContent() {
	}

	public final void activate() {
		try {
			if (player == null)
				return;

			// A prefetched player skips both steps, and a realized one skips only realize.
			if (player.getState() != Player.PREFETCHED) {
				if (player.getState() != Player.REALIZED) {
					player.realize();
				}
				player.prefetch();
			}
			player.setLoopCount(loopCount);

			// The volume control is optional for a player; when present, its level is set on the 0
			// to 100 scale.
			VolumeControl vc = (VolumeControl) (((Controllable) player)
					.getControl("VolumeControl"));
			if (vc != null) {
				vc.setLevel(volume);
			}

			playCount = 0;
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void playerUpdate(Player p, String event, Object data) {
		if (p == null)
			return;

		if (event.equals(PlayerListener.END_OF_MEDIA)
				|| event.equals(PlayerListener.END_OF_MEDIA)) {
			playCount = playCount + 1;
			// With the default loop count of 1, the first end of media rewinds to time 0, so the
			// next activate plays from the start.
			if (playCount >= loopCount) { // Rewind for the next time
				try {
					p.setMediaTime(0);
				} catch (Exception e) {
				}
			}
		}
	}
}

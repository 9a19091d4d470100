/*
 * Keeps one lazily created, realised Player per CricketData.names entry, with at most one of them
 * current. play loads the player on first use, stops the current sound, then starts the requested
 * one with a loop count. Disabling stops playback and turns later play calls into no-ops until it
 * is re-enabled.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	protected static Player[] players = new Player[CricketData.names.length];
	protected static Player current;
	protected static boolean enabled;

	public static void setEnabled(boolean flag) {
		SoundPlayer.enabled = flag;
		if (!SoundPlayer.enabled && current != null)
			stop();
	}

	public static boolean loadPlayer(int i) {
		try {
			try {
				// A WAV resource is tried first, then MIDI under the same name if that throws. If
				// both fail, the slot stays null and play retries the load next time.
				players[i] = Manager.createPlayer(players.getClass().getResourceAsStream(
						"/Res/" + CricketData.names[i] + ".wav"), "audio/x-wav");
			} catch (Exception e) {
				players[i] = Manager.createPlayer(players.getClass().getResourceAsStream(
						"/Res/" + CricketData.names[i] + ".mid"), "audio/midi");
			}
			players[i].realize();
			return true;
		} catch (Exception e) {
			players[i] = null;
			return false;
		}
	}

	public static void play(int i, int times) {
		if (!enabled)
			return;
		if ((players[i] == null) && !loadPlayer(i))
			return;
		stop();
		try {
			current = players[i];
			current.prefetch();
			current.setLoopCount(times);
			current.start();
		} catch (Exception e) {
			current = null;
		}
	}

	public static void stop() {
		if (current == null)
			return;
		try {
			current.stop();
			current.deallocate();
		} catch (Exception e) {
		}
		current = null;
	}
}

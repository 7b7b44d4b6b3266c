package unnamed;

import javax.microedition.media.Manager;

// Button click sound (GameCanvas.sound). clip is the sample being played, if
// any; a click is only started when no sample is still playing.
public final class Sound {
	public Clip clip;

	public final void playClick() {
		try {
			Manager.playTone(84, 30, 60);
		} catch (Exception e) {
		}
	}

	public static final class Clip {
		public int position;
		public byte[] data;
	}
}

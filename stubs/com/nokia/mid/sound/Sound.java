/*
 * Stand-in for the Nokia UI API's Sound class (the phone's sound device), which no registry
 * serves. It only holds the data it was given and whether it is playing; it makes no noise.
 */
package com.nokia.mid.sound;

public class Sound {
	public byte[] data;

	public boolean playing = false;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
		playing = false;
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}

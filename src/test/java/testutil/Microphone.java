/*
 * Feeds ShadowAudioRecord a sine tone at hz: 16-bit little-endian samples at 8000 per second, with
 * peak 8000. sample carries the phase across reads.
 */
package testutil;

import org.robolectric.shadows.ShadowAudioRecord;

/** The device's microphone: a tone, delivered in real time. */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
	private final int hz;
	private long sample;

	public Microphone(int hz) {
		this.hz = hz;
	}

	@Override
	public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
		for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / 8000));
			data[i] = (byte) s;
			data[i + 1] = (byte) (s >> 8);
		}
		try {
			// 8000 samples of 2 bytes each come to 16 bytes per ms, so the sleep paces the reads
			// at real time.
			Thread.sleep(size / 16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}
}

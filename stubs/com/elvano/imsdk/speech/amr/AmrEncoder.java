/*
 * Stand-in for the native AMR-NB encoder (a real codec would outgrow its one caller, FileManager.pcmToAmr).
 * encode turns 160 samples (20 ms at 8000 Hz) into one frame of the size AMR-NB gives the mode: the frame
 * header byte (mode << 3 | quality bit), then the payload, which carries what the samples say about the
 * voice (zero crossings and the RMS level) and zeros for the rest. The stand-in speech server reads these.
 */
package com.elvano.imsdk.speech.amr;

public class AmrEncoder {

	public enum Mode {
		MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
	}

	/** Bytes of one frame per mode, header byte included (AMR-NB storage format). */
	private static final int[] FRAME_SIZE = {13, 14, 16, 18, 20, 21, 27, 32, 6};

	/** The stand-in keeps no codec state between frames. */
	public static void init(int dtx) {
	}

	public static void exit() {
	}

	/** Encodes one 160-sample frame into out; returns the frame's size in bytes. */
	public static int encode(int mode, short[] in, byte[] out) {
		int size = FRAME_SIZE[mode];
		int crossings = 0;
		long sum = 0;
		for (int i = 0; i < 160; i++) {
			sum += (long) in[i] * in[i];
			if (i > 0 && (in[i - 1] < 0) != (in[i] < 0)) {
				crossings++;
			}
		}
		int rms = (int) Math.sqrt(sum / 160.0);
		java.util.Arrays.fill(out, 0, size, (byte) 0);
		out[0] = (byte) (mode << 3 | 0x04);
		out[1] = (byte) crossings;
		out[2] = (byte) (rms >> 8);
		out[3] = (byte) rms;
		return size;
	}
}

/*
 * Stand-in for the speech server behind /file: upload.json and uploadAndTrans.json store the multipart
 * part "file" under a new fileId ("voice/<hex>.amr"); download?fileId= serves it back. uploadAndTrans
 * also transcribes the upload: it reads the AMR frames (the stand-in AmrEncoder's payload carries each
 * frame's zero crossings and RMS level), takes each run of voiced frames as one word written as its
 * pitch ("440Hz"), and answers code "00" with the words, or "10" (stored, not recognised) when the
 * upload is no AMR or holds no voice.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SpeechServer {
	private static final int[] FRAME_SIZE = {13, 14, 16, 18, 20, 21, 27, 32, 6};
	private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

	static void register(HttpServer server) {
		server.createContext("/file", SpeechServer::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/download")) {
			byte[] file = FILES.get(String.valueOf(StandInServer.parseForm(exchange.getRequestURI().getRawQuery()).get("fileId")));
			if (file == null) {
				StandInServer.reply(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			} else {
				StandInServer.reply(exchange, 200, "audio/amr", file);
			}
			return;
		}
		byte[] file = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), StandInServer.readBody(exchange));
		if (file == null || !(path.endsWith("/upload.json") || path.endsWith("/uploadAndTrans.json"))) {
			StandInServer.reply(exchange, 400, "text/plain", "expected a file upload".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String fileId = "voice/" + UUID.randomUUID().toString().replace("-", "") + ".amr";
		FILES.put(fileId, file);
		String text = path.endsWith("/uploadAndTrans.json") ? transcribe(file) : "";
		// fileId and the words are plain ASCII: no escaping needed
		StandInServer.replyJson(exchange, "{\"code\":\"" + (text == null ? "10" : "00") + "\",\"fileId\":\"" + fileId + "\""
				+ (text == null || text.isEmpty() ? "" : ",\"content\":\"" + text + "\"") + "}");
	}

	/** The bytes of the multipart part named "file", or null. */
	private static byte[] filePart(String contentType, byte[] body) {
		if (contentType == null || !contentType.contains("boundary=")) {
			return null;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("name=\"file\"");
		int start = name < 0 ? -1 : text.indexOf("\r\n\r\n", name);
		int end = start < 0 ? -1 : text.indexOf("\r\n--" + boundary, start + 4);
		return end < 0 ? null : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String transcribe(byte[] amr) {
		if (!new String(amr, StandardCharsets.ISO_8859_1).startsWith("#!AMR\n")) {
			return null;
		}
		StringBuilder words = new StringBuilder();
		long runCrossings = 0;
		int runFrames = 0;
		for (int at = 6; at < amr.length;) {
			int mode = (amr[at] >> 3) & 0x0F;
			boolean whole = mode < FRAME_SIZE.length && at + FRAME_SIZE[mode] <= amr.length;
			int rms = whole ? ((amr[at + 2] & 0xFF) << 8) | (amr[at + 3] & 0xFF) : 0;
			if (rms >= 500) {
				runCrossings += amr[at + 1] & 0xFF;
				runFrames++;
			}
			at = whole ? at + FRAME_SIZE[mode] : amr.length;
			if (runFrames > 0 && (rms < 500 || at >= amr.length)) {
				words.append(words.length() > 0 ? " " : "").append(Math.round(runCrossings * 8000 / (2.0 * 159 * runFrames) / 10) * 10).append("Hz");
				runCrossings = 0;
				runFrames = 0;
			}
		}
		return words.length() > 0 ? words.toString() : null;
	}
}

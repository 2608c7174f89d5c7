// Stand-in for the JxBrowser 7 API: a request of a browser, and the form body a submitted form sends.
package com.teamdev.jxbrowser.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.FormData;
import com.teamdev.jxbrowser.net.MultipartFormData;
import com.teamdev.jxbrowser.net.TextData;
import com.teamdev.jxbrowser.net.UrlRequest;

public record Request(Optional<Browser> browser, Object id, String method, String url) implements UrlRequest {
	public record Form(List<FormData.Pair> data) implements FormData {
	}

	public record Pair(String key, String value) implements FormData.Pair {
	}

	/** The body of a form with enctype multipart/form-data: its fields, then its chosen files (name, path). */
	public record Multipart(byte[] bytes, List<MultipartFormData.Pair> data) implements MultipartFormData {
		/**
		 * Every body uses this one fixed boundary, whereas a browser picks a new random boundary
		 * for each form it submits.
		 */
		static final String BOUNDARY = "----StandInBoundary";

		static Multipart of(List<FormData.Pair> fields, List<String[]> files) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			List<MultipartFormData.Pair> parts = new ArrayList<>();
			for (FormData.Pair p : fields) {
				out.writeBytes(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.key() + "\"\r\n\r\n" + p.value() + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
				parts.add(Optional::empty);
			}
			for (String[] f : files) {
				// Every file part is labelled application/octet-stream here, whereas a browser
				// chooses the type from the file, for example text/plain for a .txt file.
				out.writeBytes(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + Path.of(f[1]).getFileName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.writeBytes(Files.readAllBytes(Path.of(f[1])));
				out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
				com.teamdev.jxbrowser.net.File file = () -> Optional.of(f[1]);
				parts.add(() -> Optional.of(file));
			}
			out.writeBytes(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return new Multipart(out.toByteArray(), parts);
		}
	}

	/** The body of a form with enctype text/plain. */
	public record Text(String data) implements TextData {
	}
}

/*
 * Records a WebJava(HTTP/HTML) run in which the link to /secure first gets a 401 from HttpSite.
 * The recorder's password dialog is filled with ann and pw, and the retried request succeeds. A
 * multipart form with a file input is then submitted, followed by a text/plain form. The checks
 * read flow.java, the copied upload body file and the site's request log.
 */
package com.ixrorio.chromium.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.teamdev.jxbrowser.dom.InputElement;

import org.junit.jupiter.api.Test;

/** WebJava(HTTP/HTML): a 401 asks for credentials, then multipart and text bodies reach flow.java. */
class HttpWebJavaTest {

	@Test
	void credentialsMultipartAndTextBodies() throws Exception {
		HttpSite site = new HttpSite();
		site.pages.put("/", "<html><body><a id='s' href='/secure'>s</a></body></html>");
		site.pages.put("/secure", "<html><body><form method='post' enctype='multipart/form-data' action='/upload'>"
				+ "<input name='note' id='note'><input type='file' name='doc' id='doc'><input type='submit' id='go'></form></body></html>");
		site.pages.put("/upload", "<html><body><form method='post' enctype='text/plain' action='/text'>"
				+ "<input name='t' id='t'><input type='submit' id='go'></form></body></html>");
		site.pages.put("/text", "<html><body>done</body></html>");
		// The temp file's content is expected later both inside the multipart body and in
		// http_request_body, under the file's own name.
		Path doc = Files.writeString(Files.createTempFile("upload", ".txt"), "file-content");
		Recorder.start("WebJava(HTTP/HTML)", site.url("/"), Map.of());

		Recorder.answerDialogs(JOptionPane.CLOSED_OPTION);
		Recorder.click(Recorder.element("a", "s"));
		String title = "Enter your password:";
		// The dialog is found by its title and waited on through its password field, since it only
		// appears after the 401 arrives.
		Recorder.waitFor(() -> Recorder.inWindow(title, JPasswordField.class) != null);
		// Setting the option pane's value to OK_OPTION closes it as pressing OK would; all three
		// edits run on the Swing thread.
		SwingUtilities.invokeAndWait(() -> {
			Recorder.inWindow(title, JTextField.class).setText("ann");
			Recorder.inWindow(title, JPasswordField.class).setText("pw");
			Recorder.inWindow(title, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
		});
		Recorder.answerDialogs(JOptionPane.YES_OPTION);
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/secure"));

		Recorder.type(Recorder.element("input", "note"), "hi");
		((InputElement) Recorder.element("input", "doc")).value(doc.toString());
		Recorder.click(Recorder.element("input", "go"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/upload"));
		Recorder.type(Recorder.element("input", "t"), "plain");
		Recorder.click(Recorder.element("input", "go"));
		Recorder.waitFor(() -> !Recorder.browser().navigation().isLoading() && Recorder.browser().url().endsWith("/text"));
		Recorder.stop();
		String flow = Recorder.read("flow.java"), u = site.url("");
		// There are two GETs of /secure: the first, without the Authorization header, gets 401,
		// and the second carries the credentials.
		assertTrue(site.requests.stream().filter(r -> r.startsWith("GET /secure")).count() == 2, site.requests.toString());
		assertTrue(flow.contains("status = nsApi.ns_web_url(\"secure\",\n    \"URL=" + u + "/secure\","), flow);
		// The escaped quotes and \r\n show the multipart body written as a Java string literal,
		// with the file part named by its file name and given an octet-stream type.
		assertTrue(flow.contains("\"HEADER=Content-Type:multipart/form-data; boundary=----StandInBoundary\",") && flow.contains(
				"name=\\\"doc\\\"; filename=\\\"" + doc.getFileName() + "\\\"\\r\\nContent-Type: application/octet-stream\\r\\n\\r\\nfile-content\\r\\n"), flow);
		assertTrue(Files.readString(Recorder.scriptDir().resolve("http_request_body/" + doc.getFileName())).equals("file-content"));
		// A text/plain form body is name=value followed by CRLF, so it reads t=plain\r\n.
		assertTrue(flow.contains("\"HEADER=Content-Type:text/plain\",\n      \"COOKIE=sid\",\n      \"BODY=t=plain\\r\\n\""), flow);
		assertTrue(Recorder.read(".script.type").contains("SCRIPT_TYPE=JAVA"));
	}
}

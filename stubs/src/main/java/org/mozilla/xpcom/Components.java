/* Stand-in for the JavaXPCOM API: the XPCOM components the project creates (streams, files, persist) and URIs. */
package org.mozilla.xpcom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import org.mozilla.interfaces.*;

public class Components {
	/** Makes the component for an interface, as its contract would. */
	public static nsISupports create(Class<?> type) {
		if (type == nsIStorageStream.class) {
			return new StorageStream();
		}
		if (type == nsILocalFile.class) {
			return new LocalFile();
		}
		if (type == nsIWebBrowserPersist.class) {
			return new Persist();
		}
		return new BinaryStream();
	}

	abstract static class Supports implements nsISupports {
		/**
		 * Any iid returns this object in this stub; XPCOM fails with NS_ERROR_NO_INTERFACE for an
		 * unsupported one.
		 */
		public nsISupports queryInterface(String iid) {
			return this;
		}
	}

	/** Bytes read from a position that can be told and set. */
	static class ByteStream extends Supports implements nsIInputStream, nsISeekableStream {
		final byte[] data;
		int pos;

		ByteStream(byte[] data) {
			this.data = data;
		}

		public long available() {
			return data.length - pos;
		}

		public long tell() {
			return pos;
		}

		public void seek(int whence, long offset) {
			pos = (int) (whence == 0 ? offset : whence == 1 ? pos + offset : data.length + offset);
		}

		byte[] read(long length) {
			int end = (int) Math.min(data.length, pos + length);
			byte[] bytes = Arrays.copyOfRange(data, pos, end);
			pos = end;
			return bytes;
		}
	}

	static class BinaryStream extends Supports implements nsIBinaryInputStream, nsIBinaryOutputStream {
		private ByteStream in;
		private StorageStream out;

		public void setInputStream(nsIInputStream stream) {
			in = (ByteStream) stream;
		}

		public byte[] readByteArray(long length) {
			return in.read(length);
		}

		public void close() {
		}

		public void setOutputStream(nsIOutputStream stream) {
			out = (StorageStream) stream;
		}

		public void writeByteArray(byte[] bytes, long length) {
			out.bytes.write(bytes, 0, (int) length);
		}
	}

	/** A memory buffer; it is its own output stream. */
	static class StorageStream extends Supports implements nsIStorageStream, nsIOutputStream {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		/**
		 * Sizes are ignored here, so the buffer has no limit, unlike Mozilla, which caps it at
		 * maxSize.
		 */
		public void init(long segmentSize, long maxSize, nsISupports allocator) {
			bytes.reset();
		}

		public nsIOutputStream getOutputStream(int position) {
			return this;
		}

		public nsIInputStream newInputStream(int position) {
			ByteStream stream = new ByteStream(bytes.toByteArray());
			stream.pos = position;
			return stream;
		}
	}

	static class LocalFile extends Supports implements nsILocalFile {
		File file;

		public void initWithPath(String path) {
			file = new File(path);
		}

		public boolean exists() {
			return file.exists();
		}

		/**
		 * Type and permissions are ignored: this always makes a file, while XPCOM makes a
		 * directory for DIRECTORY_TYPE.
		 */
		public void create(long type, long permissions) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				throw new XPCOMException(e.getMessage());
			}
		}
	}

	/** Downloads a URI into a local file. */
	static class Persist extends Supports implements nsIWebBrowserPersist {
		/**
		 * Copies at once, ignoring referrer, post data and headers; Mozilla's persist saves
		 * asynchronously.
		 */
		public void saveURI(nsIURI source, nsISupports cacheKey, nsIURI referrer, nsIInputStream postData, String extraHeaders, nsISupports file) {
			try (InputStream in = ((URI) source).url.openStream()) {
				Files.copy(in, ((LocalFile) file).file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new XPCOMException(e.getMessage());
			}
		}
	}

	static class URI extends Supports implements nsIURI {
		final URL url;

		URI(URL url) {
			this.url = url;
		}

		/** The path with its query, as Mozilla gives it. */
		public String getPath() {
			return url.getFile().isEmpty() ? "/" : url.getFile();
		}

		public String getScheme() {
			return url.getProtocol();
		}

		public String getHostPort() {
			return url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
		}

		public String getHost() {
			return url.getHost();
		}

		public int getPort() {
			return url.getPort();
		}
	}
}

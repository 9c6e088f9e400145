/*
 * Reads a UsbEntry sequentially as an InputStream, starting at a given offset. The length is
 * captured once at construction, and each read clamps the request to the bytes remaining before
 * advancing position.
 */
package usb;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import usbfs.UsbEntry;

public class UsbInputStream extends InputStream {
	private UsbEntry file;
	private long length = 0;
	private long position = 0;

	public UsbInputStream(UsbEntry file, long offset) {
		this.file = file;
		length = file.getLength();
		position = offset;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (count == 0) {
			return 0;
		}
		try {
			// never read past the end of the file
			int needSize = (int) ((position + count > length) ? length - position : count);
			if (needSize <= 0) {
				return -1;
			}
			ByteBuffer outBuffer = ByteBuffer.wrap(buffer, offset, needSize);
			file.read(position, outBuffer);
			position += needSize;
			return needSize;

		} catch (Exception e) {
			e.printStackTrace();
			// The original cause is only printed; callers see a bare IOException.
			throw new IOException();
		}
	}

	@Override
	public int read(byte[] buff) throws IOException {
		return read(buff, 0, buff.length);
	}

	@Override
	public int read() throws IOException {
		byte[] buff = new byte[1];
		int len = read(buff);
		if (len > 0) {
			// Masking turns the signed byte into the 0 to 255 range, keeping -1 free to mean end
			// of stream.
			return buff[0] & 0xFF;
		}

		return len;
	}

	@Override
	public void close() {
	}
}

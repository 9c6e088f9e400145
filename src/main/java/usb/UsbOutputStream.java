/*
 * Writes to a UsbEntry sequentially as an OutputStream, starting at a given offset. startOffset is
 * the next write position, and flushedOffset marks where the last flush happened.
 */
package usb;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import usbfs.UsbEntry;

public class UsbOutputStream extends OutputStream {
	private UsbEntry file;
	private long startOffset;
	private long flushedOffset;


	public UsbOutputStream(UsbEntry file, long offset) {
		this.file = file;
		this.startOffset = offset;
		this.flushedOffset = offset;
	}

	@Override
	public void close() throws IOException {
		if (file != null)
			file.close();
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		try {
			// Only the count bytes from offset are written, at the current position.
			ByteBuffer inBuffer = ByteBuffer.wrap(buffer, offset, count);
			file.write(startOffset, inBuffer);
			startOffset += count;
			// flush after every 5 MB written
			if ((startOffset - flushedOffset) > 5 * 1024 * 1024) {
				file.flush();
				flushedOffset = startOffset;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException();
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		byte[] buff = new byte[1];
		// Only the low eight bits of oneByte are kept.
		buff[0] = (byte) oneByte;
		write(buff, 0, 1);
	}
}

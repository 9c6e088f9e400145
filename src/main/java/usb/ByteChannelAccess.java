/*
 * Declares byte-array reads and writes, either over a slice given by offset and length or at an
 * index.
 */
package usb;

import java.io.IOException;

public interface ByteChannelAccess {

	int read(byte[] data, int offset, int length) throws IOException;

	int write(byte[] data, int offset, int length) throws IOException;

	int readAt(byte[] data, int index) throws IOException;

	int writeAt(byte[] data, int index) throws IOException;

}

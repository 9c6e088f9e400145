/*
 * Checked IOException subtype for storage failures, with no added state.
 */
package app.vfs;

import java.io.IOException;

public class StorageIoException extends IOException {
}

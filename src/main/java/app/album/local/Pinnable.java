/*
 * Marks entries that can report whether they are pinned.
 */
package app.album.local;

public interface Pinnable {
    boolean isPinned();
}

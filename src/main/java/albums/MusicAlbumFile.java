package albums;

import java.io.File;

import app.vfs2.LocalFile;

/** A track of a music album: a local audio file with the album, artist and duration of its tags. */
public class MusicAlbumFile extends LocalFile {
    public String album;
    public String artist;
    public long duration = -1;

    public MusicAlbumFile(String path) {
        super(path, false, new File(path).lastModified());
    }
}

/*
 * Immutable card data: the constructor sets every field once, and the getters only read them. The
 * callers shown pass the same path as both file and thumbnail source, and pass the size already
 * formatted as text.
 */
package it.gardatro.fvh.classes;

/** A video shown as a card: its title, its file, the file Glide takes the thumbnail from and its size text. */
public class Video {

    private final String title;
    private final String filePath;
    private final String thumb;
    private final String size;

    public Video(String title, String filePath, String thumb, String size) {
        this.title = title;
        this.filePath = filePath;
        this.thumb = thumb;
        this.size = size;
    }

    public String getTitle() { return title; }

    public String getFilePath() { return filePath; }

    public String getThumb() { return thumb; }

    public String getSize() { return size; }
}

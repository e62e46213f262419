package com.dalderex.pub.jcplayer;

/**
 * One track of the player's playlist: a title for the list and the asset it plays from.
 */
public class JcAudio {
    private static long nextId = 1;
    private final long id;
    private final String title;
    private final String path;

    private JcAudio(String title, String path) {
        this.id = nextId++;
        this.title = title;
        this.path = path;
    }

    /**
     * path is the asset's name under the app's assets folder.
     */
    public static JcAudio createFromAssets(String title, String path) {
        return new JcAudio(title, path);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}

package bratelix.setcallertunefree;

/**
 * One bundled ring: its file name (ending in ".mp3"), raw resource id, length as mm:ss,
 * background, and whether it is the one being previewed.
 */
public class MyRing {
    private final String name;
    private final int id;
    private final String time;
    private final String bg;
    /**
     * Starts false, and only setPlaying changes it, so every new ring begins not previewing.
     */
    private boolean playing;

    public MyRing(String name, int id, String time, String bg) {
        this.name = name;
        this.id = id;
        this.time = time;
        this.bg = bg;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}

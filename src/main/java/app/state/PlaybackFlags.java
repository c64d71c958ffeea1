/*
 * Plain mutable record of a player's loading, ended, buffering and playing flags plus an int
 * position, each with a getter and setter. Nothing links the fields, so several flags can be true
 * together and callers keep them consistent; all start as false and 0.
 */
package app.state;

public class PlaybackFlags {
    private boolean loading;
    private boolean ended;
    private boolean buffering;
    private boolean playing;

    private int position;

    public int getPosition() {
        return position;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

// Stand-in for ja.burhanrashid52:photoeditor (not served by Maven Central): not the real library.
package ja.burhanrashid52.photoeditor;

public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}

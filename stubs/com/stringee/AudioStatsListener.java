// Stand-in for the Stringee call SDK (com.stringee): not the real SDK; it has no media engine.
package com.stringee;

public interface AudioStatsListener {
    void onAudioStats(StringeeStream.StringeeAudioStats stats);
}

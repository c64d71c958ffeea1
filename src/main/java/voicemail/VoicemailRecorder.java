/*
 * Records mono AAC audio from the device's default source into a new timestamped file in a hidden
 * Voicemails folder under the app's storage root. startRecording creates the file and starts a
 * MediaRecorder, and stopRecording stops and releases it. Any failure while starting, stopping or
 * reported by the recorder's error listener sets recordingOk to false. Nothing sets it back to
 * true, so once false it stays false for this instance. Callers read isRecordingOk and getFile
 * after stopping.
 */
package voicemail;

import android.media.MediaRecorder;

import app.helper.AppConstants;
import app.util3.LogHelper;

import java.io.File;
import java.io.IOException;

public class VoicemailRecorder {
    private static final String TAG = "VoicemailRecorder";
    private MediaRecorder mediaRecorder = null;
    private File outputFile = null;
    private boolean recordingOk = true;
    private final MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder recorder, int what, int extra) {
            LogHelper.logError("VoicemailRecorder", "error recording voicemail");
            recordingOk = false;
        }
    };
    private String filePath;

    private String getFilePath() {
        return filePath;
    }

    public File getFile() {
        return outputFile;
    }

    public boolean isRecordingOk() {
        return recordingOk;
    }

    /**
     * Creates the folder if it is missing and names the file vpvm followed by the current time in
     * milliseconds and the given suffix, so ".aac" gives vpvm<millis>.aac.
     */
    public void createOutputFile(String format) {
        File innerFile = new File(AppConstants.StoragePaths.rootDir + "/.Voicemails");
        if (!innerFile.exists()) {
            innerFile.mkdirs();
        }
        outputFile =
                new File(AppConstants.StoragePaths.rootDir + "/.Voicemails/vpvm" + System.currentTimeMillis() + format);
        filePath = outputFile.getAbsolutePath();
    }

    public void startRecording() {
        try {
            // A new recorder is built on each start; the output format is set before the encoder,
            // as MediaRecorder requires.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 44,100 Hz at 128,000 bits per second, which is about 16 KB of audio per second.
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(128000);
            // The output path must exist before setOutputFile, so the file is named here rather
            // than earlier.
            createOutputFile(".aac");
            mediaRecorder.setOutputFile(getFilePath());
            mediaRecorder.setOnErrorListener(errorListener);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            // Each failure path releases the recorder, which makes a later stopRecording return at
            // once.
            recordingOk = false;
            releaseRecorder();
            LogHelper.logInfo(TAG, "IllegalStateException", e);
        } catch (IOException e) {
            recordingOk = false;
            releaseRecorder();
            LogHelper.logInfo(TAG, "IOException", e);
        } catch (Exception e) {
            recordingOk = false;
            releaseRecorder();
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * Clears the field after release, so calling this again does nothing.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void stopRecording() {
        // Returns when recording never started, failed to start or was already stopped.
        if (mediaRecorder == null) {
            return;
        }
        try {
            // stop throws when no valid audio was captured, for example on a very short recording;
            // the recorder is still released and cleared.
            mediaRecorder.stop();
        } catch (IllegalStateException e) {
            recordingOk = false;
            LogHelper.logInfo(TAG, "IllegalStateException", e);
        } catch (Exception e) {
            recordingOk = false;
            LogHelper.logInfo(TAG, "Exception", e);
        } finally {
            releaseRecorder();
        }
    }
}

/*
 * Re-encodes a video to a smaller stream, or copies it unchanged when the estimate shows no gain.
 * convert first calls needsCompression, which reads the metadata and stores durationMs. It then
 * either starts a ConvertTask, an AsyncTask around MediaConverter that holds a wake lock and
 * reports through Callback, or copies the file. fitsSizeLimit is a separate static size check.
 */
package video.convert;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import com.dstukalov.videoconverter.BadMediaException;
import com.dstukalov.videoconverter.MediaConversionException;
import com.dstukalov.videoconverter.MediaConverter;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.helper.FileUtils;

/**
 * Compress video
 */
public class VideoCompressor {
  private static final String TAG = "VideoCompressor";
  /**
   * Bitrates are in bits per second: the size estimates add video and audio and divide by 8 to get
   * bytes per second.
   */
  private static final VideoProfile PROFILE_240 = new VideoProfile(240, MediaFormat.MIMETYPE_VIDEO_AVC, 1333 * 1000, 64 * 1000);
  private static final VideoProfile PROFILE_360 = new VideoProfile(360, MediaFormat.MIMETYPE_VIDEO_AVC, 2 * 1000 * 1000, 96 * 1000);
  private static final VideoProfile PROFILE_480 = new VideoProfile(480, MediaFormat.MIMETYPE_VIDEO_AVC, 2666 * 1000, 128 * 1000);
  private static final VideoProfile PROFILE_720 = new VideoProfile(720, MediaFormat.MIMETYPE_VIDEO_AVC, 4 * 1000 * 1000, 192 * 1000);
  private static final VideoProfile PROFILE_720_HEVC = new VideoProfile(720, MediaFormat.MIMETYPE_VIDEO_HEVC, 2 * 1000 * 1000, 192 * 1000);
  private static final VideoProfile PROFILE_1080 = new VideoProfile(1080, MediaFormat.MIMETYPE_VIDEO_AVC, 6 * 1000 * 1000, 192 * 1000);
  private static final VideoProfile PROFILE_720_HEVC_HIGH = new VideoProfile(720, MediaFormat.MIMETYPE_VIDEO_HEVC, 3 * 1000 * 1000, 192 * 1000);

  /**
   * Every conversion and estimate in an instance uses this profile, and nothing in the class
   * reassigns it.
   */
  private VideoProfile profile = PROFILE_480;
  /**
   * Written by needsCompression and then used as the end of the conversion range, so
   * needsCompression must run first for each input.
   */
  private long durationMs;
  private ApplicationController context;
  private ConvertTask converterTask;
  private String outputPath;

  public VideoCompressor(ApplicationController context) {
    this.context = context;
  }

  /**
   * Returns true when the file is larger than an encode at the profile's bitrates would be. For
   * the 480 profile, 2,794,000 bits/s over 60 s gives 20,955,000 bytes, so a 30 MB file is
   * compressed and a 15 MB file is copied. Any metadata or parse failure, including a zero width
   * or height, returns false.
   */
  private boolean needsCompression(File inputFile) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    int width, height;
    try {
      retriever.setDataSource(inputFile.getAbsolutePath());
      String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      width = Integer.parseInt(widthStr);
      height = Integer.parseInt(heightStr);
      retriever.release();

      long size = inputFile.length();
      int targetHeight;
      int targetWidth;

      // Calculate target height and width based on orientation of video
      if (width <= height) {
        targetHeight = profile.height;
        targetWidth = height * targetHeight / width;
      } else {
        targetWidth = profile.height;
        targetHeight = width * targetWidth / height;
      }

      // Estimate the target file size in bytes
      long size1 = (profile.videoBitrate + profile.audioBitrate) * (durationMs / 1000) / 8;
      // Compare with the original file size
      if (size > size1) {
        return true;
      } else {
        return false;
      }
    } catch (Exception ex) {
    }
    return false;
  }

  /**
   * Accepts a file when 90% of its 480-profile estimate is at most 314,572,800 bytes. At 349,250
   * bytes/s, that allows 314,325 bytes per second of video, so 1000 whole seconds pass and 1001
   * fail. If the metadata cannot be read, the raw file length must be under the limit instead.
   */
  public static boolean fitsSizeLimit(File inputFile) {
    final long SIZE_LIMIT = 300 * 1024 * 1024;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    long durationMs;
    try {
      retriever.setDataSource(inputFile.getAbsolutePath());
      durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      retriever.release();
      long estimatedSize = (PROFILE_480.videoBitrate + PROFILE_480.audioBitrate) * (durationMs / 1000) / 8;
      new StringBuilder().append("estimatedSize: ").append(FileUtils.bytesToMegabytes(estimatedSize));
      return (estimatedSize * 9 / 10) <= SIZE_LIMIT;
    } catch (Exception ex) {
      return !(inputFile.length() >= SIZE_LIMIT);
    }
  }

  public interface Callback {

    void onSuccess(File outputFile);

    void onError(String error);

    void onProgress(int progress);
  }

  /**
   * Callbacks can fire before this returns. Identical existing paths succeed at once, a missing
   * input gets onError(""), and the copy path runs on the calling thread. Only the compressed path
   * reports later.
   */
  public void convert(File inputFile, File outputFile, Callback callback) {
    if (inputFile.getAbsolutePath().equals(outputFile.getAbsolutePath())
        && inputFile.exists()) {
      callback.onSuccess(outputFile);
      return;
    }

    if (!inputFile.exists()) {
      callback.onError("");
      return;
    }

    if (needsCompression(inputFile)) {
      try {
        this.outputPath = outputFile.getAbsolutePath();
        // The range from 0 to the stored duration covers the whole clip. converterTask keeps only
        // the latest task.
        converterTask = new ConvertTask(inputFile, outputFile, 0, durationMs, profile, callback);
        converterTask.execute();
      } catch (FileNotFoundException e) {
        callback.onError(e.toString());
      }
    } else {
      FileUtils.copyFile(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
      callback.onSuccess(outputFile);
    }
  }

  private class ConvertTask extends AsyncTask<Void, Integer, Boolean> {
    final MediaConverter converter;
    File outputFile;
    long startTimeMs;
    PowerManager.WakeLock wakeLock;
    Callback callback;

    ConvertTask(@NonNull File inputFile, @NonNull File outputFile,
                long startMs, long endMs,
                @NonNull VideoProfile profile,
                Callback callback) throws FileNotFoundException {
      this.outputFile = outputFile;
      this.callback = callback;
      converter = new MediaConverter();
      converter.setInput(inputFile);
      converter.setOutput(outputFile);
      converter.setTimeRange(startMs, endMs);
      converter.setVideoResolution(profile.height);
      converter.setVideoCodec(profile.mimeType);
      converter.setVideoBitrate(profile.videoBitrate);
      converter.setAudioBitrate(profile.audioBitrate);
      // Progress is republished to the main thread, and the listener returns isCancelled() so the
      // converter learns that the task was cancelled.
      converter.setListener(progress -> reportProgress(callback, progress));

      wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE))
          .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VideoConverter:convert");
    }

    private boolean reportProgress(Callback callback, int progress) {
      publishProgress(progress);
      return isCancelled();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        converter.convert();
      } catch (BadMediaException | IOException | MediaConversionException e) {
        new StringBuilder().append("failed to convert: ").append(e.toString());
        return false;
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      // The retriever is released before onSuccess; an IOException from release is rethrown as a
      // RuntimeException, which leaves the method before the callback runs.
      if (Boolean.TRUE.equals(success)) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(outputFile.getAbsolutePath());
        retriever.extractMetadata(9);
        retriever.extractMetadata(18);
        retriever.extractMetadata(19);

        try {
          retriever.release();
        } catch (IOException e) {
          throw new RuntimeException(e);
        }

        callback.onSuccess(outputFile);
      } else {
        callback.onError("");
      }
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      callback.onProgress(values[0]);
    }

    @Override
    protected void onCancelled() {
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }
    }

    @Override
    protected void onPreExecute() {
      startTimeMs = System.currentTimeMillis();
      // A partial wake lock keeps the CPU running with the screen off, and the 600,000 ms timeout
      // lets it expire on its own.
      wakeLock.acquire(10 * 60 * 1000L);
    }
  }
}

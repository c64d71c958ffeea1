/*
 * Immutable target height, video mime type, and video and audio bitrates that VideoCompressor
 * hands to MediaConverter.
 */
package video.convert;

/**
 * Lưu thông tin prọfile của vid
 */
class VideoProfile {

  final int height;
  final String mimeType;
  final int videoBitrate;
  final int audioBitrate;

  VideoProfile(int height,
               String mimeType,
               int videoBitrate,
               int audioBitrate) {
    this.height = height;
    this.mimeType = mimeType;
    this.videoBitrate = videoBitrate;
    this.audioBitrate = audioBitrate;
  }
}

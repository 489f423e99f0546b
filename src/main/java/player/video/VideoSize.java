/*
 * Immutable description of video dimensions with rotation and pixel aspect ratio, restorable from
 * a Bundle through CREATOR and compared field by field.
 */
package player.video;

import androidx.media3.common.Bundleable;

public final class VideoSize implements Bundleable {

  /**
   * All-zero size built with the two-argument defaults, so its ratio is 1.0.
   */
  public static final VideoSize ZERO = new VideoSize(0, 0);

  public final int width;

  public final int height;

  public final int unappliedRotationDegrees;

  public final float pixelWidthHeightRatio;


  public VideoSize(int width, int height) {
    this(width, height, /* unappliedRotationDegrees= */ 0, /* pixelWidthHeightRatio= */ 1.0f);
  }

  public VideoSize(
      int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    this.width = width;
    this.height = height;
    this.unappliedRotationDegrees = unappliedRotationDegrees;
    this.pixelWidthHeightRatio = pixelWidthHeightRatio;
  }

  /**
   * Keys are "0" to "3", because indexes below 10 written in base 36 are just their digit.
   */
  private static final String FIELD_WIDTH = keyForField(0);
  private static final String FIELD_HEIGHT = keyForField(1);
  private static final String FIELD_UNAPPLIED_ROTATION_DEGREES = keyForField(2);
  private static final String FIELD_PIXEL_WIDTH_HEIGHT_RATIO = keyForField(3);

  /**
   * A missing key falls back to 0 for the integers and 1 for the ratio, so an empty Bundle yields
   * a size equal to ZERO.
   */
  public static final Bundleable.Creator<VideoSize> CREATOR =
      bundle -> {
        int width = bundle.getInt(FIELD_WIDTH, /* defaultValue= */ 0);
        int height = bundle.getInt(FIELD_HEIGHT, /* defaultValue= */ 0);
        int unappliedRotationDegrees =
            bundle.getInt(FIELD_UNAPPLIED_ROTATION_DEGREES, /* defaultValue= */ 0);
        float pixelWidthHeightRatio =
            bundle.getFloat(FIELD_PIXEL_WIDTH_HEIGHT_RATIO, /* defaultValue= */ 1f);
        return new VideoSize(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
      };

  /** Bundle keys are the field index written in base 36. */
  private static String keyForField(int field) {
    return Integer.toString(field, 36);
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof VideoSize) {
      VideoSize other = (VideoSize) obj;
      return width == other.width
          && height == other.height
          && unappliedRotationDegrees == other.unappliedRotationDegrees
          && pixelWidthHeightRatio == other.pixelWidthHeightRatio;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeded with 7 and folded with 31 over the same four fields that equals compares; the ratio
    // enters through its raw bits. For ZERO the value goes 7, 217, 6727, 208537, then 6464647 plus
    // 1065353216 for 1.0f, giving 1071817863.
    int result = 7;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + unappliedRotationDegrees;
    result = 31 * result + Float.floatToRawIntBits(pixelWidthHeightRatio);
    return result;
  }
}

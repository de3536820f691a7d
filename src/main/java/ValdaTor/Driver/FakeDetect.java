package ValdaTor.Driver;

/**
 * Fake finger and image checks for the smart capture: the gray quality of an image, the
 * brightness for the next capture, lined (two-tone) frames, and a live finger told from a flat
 * fake by the ridge contrast of an image the sensor takes.
 */
public class FakeDetect {

    private static final int TARGET_GRAY_QUALITY = 50;
    private static final int DEFAULT_LINE_DIFF = 20;

    private final ISensor m_pFDU;
    private final long m_nDeviceId;
    private final int m_iFakeBrightness;
    private final int m_nWidth, m_nHeight;

    public FakeDetect(ISensor fdu, long deviceId, int fakeBrightness, int width, int height) {
        m_pFDU = fdu;
        m_nDeviceId = deviceId;
        m_iFakeBrightness = fakeBrightness;
        m_nWidth = width;
        m_nHeight = height;
    }

    public ISensor GetFDU() {
        return m_pFDU;
    }

    public int GetFakeBrightness() {
        return m_iFakeBrightness;
    }

    public long GetDeviceId() {
        return m_nDeviceId;
    }

    /** How dark the image is, 0 (white) to 100 (black); a finger darkens the image. */
    public int GetGrayQuality(int width, int height, byte[] image, boolean invert) {
        long sum = 0;
        int pixels = width * height;
        for (int i = 0; i < pixels; i++) {
            int gray = image[i] & 0xff;
            sum += invert ? gray : 255 - gray;
        }
        return pixels == 0 ? 0 : (int) (sum * 100 / (255L * pixels));
    }

    /**
     * The brightness for the next capture, moved towards the gray quality that a good image has;
     * -1 when the image needs no change.
     */
    public int GetSmartBrightness(int grayQuality, int lastBrightness, int initBrightness, boolean irStatus) {
        int difference = grayQuality - TARGET_GRAY_QUALITY;
        if (Math.abs(difference) <= 5) {
            return -1;
        }
        int base = lastBrightness > 0 ? lastBrightness : initBrightness;
        int brightness = base + difference * (irStatus ? 1 : 2);
        return Math.max(0, Math.min(255, brightness));
    }

    public boolean IsLinedImage(int width, int height, byte[] image) {
        return IsLinedImage(width, height, image, DEFAULT_LINE_DIFF, new int[1]);
    }

    /**
     * A frame read out while the exposure changed has a step between two neighbouring rows: true
     * when the largest difference of neighbouring row means, kept in lineDiffMax, passes
     * forceRejectDiff.
     */
    public boolean IsLinedImage(int width, int height, byte[] image, int forceRejectDiff, int[] lineDiffMax) {
        int previous = -1;
        lineDiffMax[0] = 0;
        for (int y = 0; y < height; y++) {
            long sum = 0;
            for (int x = 0; x < width; x++) {
                sum += image[y * width + x] & 0xff;
            }
            int mean = width == 0 ? 0 : (int) (sum / width);
            if (previous >= 0) {
                lineDiffMax[0] = Math.max(lineDiffMax[0], Math.abs(mean - previous));
            }
            previous = mean;
        }
        return lineDiffMax[0] > forceRejectDiff;
    }

    /**
     * Takes an image with the LED on and measures its ridge contrast (delta, the mean difference of
     * neighbouring pixels), quality and gray quality; a flat image is a fake. The threshold rises
     * with the level.
     */
    public boolean IsFake(int level, int brightness, int[] delta, int[] quality, int[] grayQuality) {
        byte[] image = new byte[m_nWidth * m_nHeight];
        if (m_pFDU.getImage(image) != 0) {
            return true;
        }
        long sum = 0;
        for (int i = 1; i < image.length; i++) {
            if (i % m_nWidth != 0) {
                sum += Math.abs((image[i] & 0xff) - (image[i - 1] & 0xff));
            }
        }
        delta[0] = (int) (sum / Math.max(1, image.length - m_nHeight));
        grayQuality[0] = GetGrayQuality(m_nWidth, m_nHeight, image, false);
        quality[0] = Math.min(100, delta[0] * 4);
        return delta[0] < 4 + 4 * level;
    }
}

package ValdaTor.Driver;

import java.lang.reflect.Array;

public class Fdu05FwData {
    public static final int BACKGROUND_IMAGE_HEIGHT = 0x64;
    public static final int BACKGROUND_IMAGE_WIDTH = 0x96;
    private static final int BLC_NUM_OF_REGIONS = 0x10;
    private static final int FWDATA_DEAULT_GAIN_VALUE = 0x8;
    private static final int FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_LEVEL = 0x5;
    private static final int FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_POS = 0xc8;
    private static final int FWDATA_DEFAULT_SHARPNESS_LEVEL = 0x6;
    private static final int FWDATA_DEFAULT_SHARPNESS_MAX = 0x1e;
    private static final int FWDATA_DEFAULT_SHARPNESS_MIN = 0xa;
    private static final int FW_DATA_VERSION = 0x3;
    private static final int SGDEV_SN_LEN = 0xf;
    private static final int SIZE_OF_BLEND_CURVE = 0x100;
    private static final int XBOX = 0x1e;
    private static final int XPOINT = 0x1f;
    private static final int YBOX = 0x28;
    private static final int YPOINT = 0x29;
    byte[] buffer;
    private ISensor m_device;
    private FW_DATA m_fwData;
    byte[] m_deviceSN;

    /**
     * Fixed-point value holding a 2-byte integer part and a 1-byte fraction in hundredths, 3 bytes
     * on the wire.
     */
    private static class DECIMAL_
    {
        byte fraction;
        short integer;

        public static int length() {
            return DataConversion.shortLength + DataConversion.byteLength;
        }
    }

    private static class DECIMAL_POINT
    {
        DECIMAL_ x = new DECIMAL_();
        DECIMAL_ y = new DECIMAL_();

        public static int length() {
            return DECIMAL_.length() * 2;
        }
    }

    public class FW_DATA
    {
        short checksum;
        short exposure_time;
        short gain_value;
        LOWER_PART_ENHANCEMENT lower_part_enhancement;
        short mean_value_blend;
        int reserved;
        short version;
        SENSOR_WINDOW window = new SENSOR_WINDOW();
        short[] offset_values = new short[16];
        Point_[][] cross_points;
        byte[][] background_image;
        byte[] blend_curve;
        SHARPNESS sharpness;

        /**
         * Public-side size, with cross points as two floats each. It differs from
         * FW_DATA_INTERNAL.length(), which is the size actually read from the device.
         */
        public int length() {
            return DataConversion.shortLength + DataConversion.intLength + SENSOR_WINDOW.length() + (DataConversion.shortLength * 16) + (Point_.length() * 41 * 31) + (DataConversion.byteLength * Fdu05FwData.BACKGROUND_IMAGE_WIDTH * Fdu05FwData.BACKGROUND_IMAGE_HEIGHT) + DataConversion.shortLength + DataConversion.shortLength + (DataConversion.byteLength * 256) + SHARPNESS.length() + LOWER_PART_ENHANCEMENT.length() + DataConversion.shortLength + DataConversion.shortLength;
        }

        public FW_DATA() {
            int[] pointDims = new int[2];
            pointDims[0] = 41;
            pointDims[1] = 31;
            // Cross points form a 41 by 31 grid with every cell filled in, so ConvertToPoint can
            // write into it without null checks.
            this.cross_points = (Point_[][]) Array.newInstance(Point_.class, pointDims);
            for (int i = 0; i < 41; i++) {
                for (int j = 0; j < 31; j++) {
                    this.cross_points[i][j] = new Point_();
                }
            }
            int[] imageDims = new int[2];
            imageDims[0] = Fdu05FwData.BACKGROUND_IMAGE_WIDTH;
            imageDims[1] = Fdu05FwData.BACKGROUND_IMAGE_HEIGHT;
            this.background_image = (byte[][]) Array.newInstance(Byte.TYPE, imageDims);
            this.blend_curve = new byte[256];
            this.sharpness = new SHARPNESS();
            this.lower_part_enhancement = new LOWER_PART_ENHANCEMENT();
        }
    }

    private class FW_DATA_INTERNAL
    {
        short checksum;
        short exposure_time;
        short gain_value;
        LOWER_PART_ENHANCEMENT lower_part_enhancement;
        short mean_value_blend;
        int reserved;
        short version;
        SENSOR_WINDOW window;
        short[] offset_values;
        DECIMAL_POINT[][] cross_points;
        byte[][] background_image;
        byte[] blend_curve;
        SHARPNESS sharpness;

        private FW_DATA_INTERNAL() {
            this.window = new SENSOR_WINDOW();
            this.offset_values = new short[16];
            int[] pointDims = new int[2];
            pointDims[0] = 41;
            pointDims[1] = 31;
            // Each cell is created up front because Read(FW_DATA_INTERNAL) writes into the
            // existing DECIMAL_ objects rather than replacing them.
            this.cross_points = (DECIMAL_POINT[][]) Array.newInstance(DECIMAL_POINT.class, pointDims);
            for (int i = 0; i < 41; i++) {
                for (int j = 0; j < 31; j++) {
                    this.cross_points[i][j] = new DECIMAL_POINT();
                }
            }
            int[] imageDims = new int[2];
            imageDims[0] = Fdu05FwData.BACKGROUND_IMAGE_WIDTH;
            imageDims[1] = Fdu05FwData.BACKGROUND_IMAGE_HEIGHT;
            this.background_image = (byte[][]) Array.newInstance(Byte.TYPE, imageDims);
            this.blend_curve = new byte[256];
            this.sharpness = new SHARPNESS();
            this.lower_part_enhancement = new LOWER_PART_ENHANCEMENT();
        }

        /**
         * This length always includes the version 2 and version 3 fields, so older data is read
         * into a full-size buffer and its trailing bytes are ignored.
         */
        public int length() {
            return DataConversion.shortLength + DataConversion.intLength + SENSOR_WINDOW.length() + (DataConversion.shortLength * 16) + (DECIMAL_POINT.length() * 41 * 31) + (DataConversion.byteLength * Fdu05FwData.BACKGROUND_IMAGE_WIDTH * Fdu05FwData.BACKGROUND_IMAGE_HEIGHT) + DataConversion.shortLength + DataConversion.shortLength + (DataConversion.byteLength * 256) + SHARPNESS.length() + LOWER_PART_ENHANCEMENT.length() + DataConversion.shortLength + DataConversion.shortLength;
        }
    }

    /**
     * Wire layout is the 2-byte pos followed by the 1-byte level, the reverse of the field
     * declaration order.
     */
    private static class LOWER_PART_ENHANCEMENT
    {
        byte level;
        short pos;

        public static int length() {
            return DataConversion.byteLength + DataConversion.shortLength;
        }
    }

    private static class Point_
    {
        float x;
        float y;

        public static int length() {
            return DataConversion.floatLength * 2;
        }
    }

    public static class SENSOR_WINDOW
    {
        short height;
        short width;
        short x;
        short y;

        public static int length() {
            return DataConversion.shortLength * 4;
        }
    }

    private static class SHARPNESS
    {
        byte level;
        byte max;
        byte min;

        public static int length() {
            return DataConversion.byteLength * 3;
        }
    }

    /**
     * pSn must hold at least 16 bytes or an ArrayIndexOutOfBoundsException is thrown; only the
     * first 16 are copied.
     */
    public Fdu05FwData(ISensor device, byte[] pSn) {
        this.m_device = device;
        this.m_deviceSN = new byte[16];
        for (int i = 0; i < 16; i++) {
            this.m_deviceSN[i] = pSn[i];
        }
        setM_fwData(new FW_DATA());
    }

    private void ConvertToPoint(DECIMAL_POINT[][] in, Point_[][] out) {
        for (int i = 0; i < 41; i++) {
            for (int j = 0; j < 31; j++) {
                // The fraction byte counts hundredths, so integer 12 with fraction 34 gives
                // 12.34f; a negative fraction byte lowers the value.
                out[i][j].x = ((float) in[i][j].x.integer) + (((float) in[i][j].x.fraction) / 100.0f);
                out[i][j].y = ((float) in[i][j].y.integer) + (((float) in[i][j].y.fraction) / 100.0f);
            }
        }
    }

    public boolean Read(boolean[] pbChecksum) {
        // Reading goes into a fresh FW_DATA, so m_fwData is changed only when the read succeeds.
        FW_DATA fwData = new FW_DATA();
        boolean bSuccess = Read(fwData, pbChecksum);
        if (bSuccess) {
            getM_fwData().version = fwData.version;
            getM_fwData().reserved = fwData.reserved;
            // Assigns references instead of copying, so m_fwData takes ownership of the objects in
            // the temporary fwData.
            getM_fwData().window = fwData.window;
            getM_fwData().offset_values = fwData.offset_values;
            getM_fwData().cross_points = fwData.cross_points;
            getM_fwData().background_image = fwData.background_image;
            getM_fwData().exposure_time = fwData.exposure_time;
            getM_fwData().mean_value_blend = fwData.mean_value_blend;
            getM_fwData().blend_curve = fwData.blend_curve;
            getM_fwData().sharpness = fwData.sharpness;
            getM_fwData().lower_part_enhancement = fwData.lower_part_enhancement;
            // gain_value is not copied here, so m_fwData keeps its earlier gain even after a
            // successful read.
            getM_fwData().checksum = fwData.checksum;
        }
        return bSuccess;
    }

    public boolean Read(FW_DATA data, boolean[] pbChecksum) {
        FW_DATA_INTERNAL fwData = new FW_DATA_INTERNAL();
        boolean bSuccess = Read(fwData);
        data.version = fwData.version;
        data.window.x = fwData.window.x;
        data.window.y = fwData.window.y;
        data.window.width = fwData.window.width;
        data.window.height = fwData.window.height;
        for (int i = 0; i < 16; i++) {
            data.offset_values[i] = fwData.offset_values[i];
        }
        ConvertToPoint(fwData.cross_points, data.cross_points);
        // Copies row references, so data and fwData share the same row arrays.
        for (int i = 0; i < fwData.background_image.length; i++) {
            data.background_image[i] = fwData.background_image[i];
        }
        data.exposure_time = fwData.exposure_time;
        data.mean_value_blend = fwData.mean_value_blend;
        data.checksum = fwData.checksum;
        for (int i = 0; i < fwData.blend_curve.length; i++) {
            data.blend_curve[i] = fwData.blend_curve[i];
        }
        if (fwData.version >= 3) {
            data.sharpness.level = fwData.sharpness.level;
            data.sharpness.min = fwData.sharpness.min;
            data.sharpness.max = fwData.sharpness.max;
            data.lower_part_enhancement.pos = fwData.lower_part_enhancement.pos;
            data.lower_part_enhancement.level = fwData.lower_part_enhancement.level;
            data.gain_value = fwData.gain_value;
        } else if (fwData.version >= 2) {
            data.sharpness.level = fwData.sharpness.level;
            data.sharpness.min = fwData.sharpness.min;
            data.sharpness.max = fwData.sharpness.max;
            data.lower_part_enhancement.pos = fwData.lower_part_enhancement.pos;
            data.lower_part_enhancement.level = fwData.lower_part_enhancement.level;
            // Version 2 data has no gain field, so the default gain of 8 is used.
            data.gain_value = 8;
        } else {
            // Version 0 and 1 data has none of these fields, so the constants from the
            // FWDATA_DEFAULT_ names are filled in.
            data.sharpness.level = 6;
            data.sharpness.min = 10;
            data.sharpness.max = 30;
            // -56 is the short value of the byte pattern 0xffc8, not the 200 held by
            // FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_POS.
            data.lower_part_enhancement.pos = -56;
            data.lower_part_enhancement.level = 5;
            data.gain_value = 8;
        }
        // pbChecksum is only ever set to false, and only on success; it may be null.
        if (bSuccess && pbChecksum != null) {
            pbChecksum[0] = false;
        }
        return bSuccess;
    }

    // Fetches the raw firmware data block from the device and parses it field by field.
    boolean Read(FW_DATA_INTERNAL data) {
        int offset = 0;
        FW_DATA_INTERNAL fwData = new FW_DATA_INTERNAL();
        int length = fwData.length();
        this.buffer = new byte[length];
        // A non-zero return from WriteFWData is treated as failure, leaving data unchanged and
        // returning false; the buffer is allocated before the call, so GetFwDataInternalBuffer
        // then still returns a buffer of that length.
        if (this.m_device.WriteFWData(this.buffer, length, false) != 0) {
            return false;
        }
        // Multi-byte fields are stored low byte first, so the bytes are handed to DataConversion
        // in reversed order, most significant first.
        data.version = DataConversion.toShort(new byte[]{this.buffer[1], this.buffer[0]});
        int offset2 = offset + DataConversion.shortLength;
        data.reserved = DataConversion.toInt(new byte[]{this.buffer[offset2 + 3], this.buffer[offset2 + 2], this.buffer[offset2 + 1], this.buffer[offset2]});
        int offset3 = offset2 + DataConversion.intLength;
        data.window.x = DataConversion.toShort(new byte[]{this.buffer[offset3 + 1], this.buffer[offset3]});
        data.window.y = DataConversion.toShort(new byte[]{this.buffer[offset3 + 3], this.buffer[offset3 + 2]});
        data.window.width = DataConversion.toShort(new byte[]{this.buffer[offset3 + 5], this.buffer[offset3 + 4]});
        data.window.height = DataConversion.toShort(new byte[]{this.buffer[offset3 + 7], this.buffer[offset3 + 6]});
        int offset4 = offset3 + SENSOR_WINDOW.length();
        for (int i = 0; i < 16; i++) {
            data.offset_values[i] = DataConversion.toShort(new byte[]{this.buffer[i * 2 + 1 + offset4], this.buffer[i * 2 + offset4]});
        }
        int offset5 = offset4 + (data.offset_values.length * DataConversion.shortLength);
        for (int i = 0; i < 41; i++) {
            for (int j = 0; j < 31; j++) {
                data.cross_points[i][j].x.integer = DataConversion.toShort(new byte[]{this.buffer[offset5 + 1], this.buffer[offset5]});
                data.cross_points[i][j].x.fraction = this.buffer[offset5 + 2];
                data.cross_points[i][j].y.integer = DataConversion.toShort(new byte[]{this.buffer[offset5 + 4], this.buffer[offset5 + 3]});
                data.cross_points[i][j].y.fraction = this.buffer[offset5 + 5];
                // Each cross point takes 6 bytes (DECIMAL_POINT.length()): 2-byte x integer,
                // 1-byte x fraction, 2-byte y integer, 1-byte y fraction.
                offset5 += 6;
            }
        }
        // 150 and 100 are BACKGROUND_IMAGE_WIDTH and BACKGROUND_IMAGE_HEIGHT; the image is stored
        // width-major, one byte per pixel.
        for (int i = 0; i < 150; i++) {
            for (int j = 0; j < 100; j++) {
                data.background_image[i][j] = this.buffer[offset5];
                offset5++;
            }
        }
        data.exposure_time = DataConversion.toShort(new byte[]{this.buffer[offset5 + 1], this.buffer[offset5]});
        int offset6 = offset5 + DataConversion.shortLength;
        data.mean_value_blend = DataConversion.toShort(new byte[]{this.buffer[offset6 + 1], this.buffer[offset6]});
        int offset7 = offset6 + DataConversion.shortLength;
        for (int i = 0; i < 256; i++) {
            data.blend_curve[i] = this.buffer[offset7];
            offset7++;
        }
        // Sharpness and lower-part enhancement are parsed only for version 2 and above, and gain
        // and checksum only for version 3 and above; for older versions these fields keep their
        // constructor defaults.
        if (data.version >= 2) {
            data.sharpness.level = this.buffer[offset7];
            data.sharpness.min = this.buffer[offset7 + 1];
            data.sharpness.max = this.buffer[offset7 + 2];
            int offset8 = offset7 + SHARPNESS.length();
            // A stored value with its high bit set reads back as negative, so 200 (0x00c8) fits
            // but 0xffc8 would read as -56.
            data.lower_part_enhancement.pos = DataConversion.toShort(new byte[]{this.buffer[offset8 + 1], this.buffer[offset8]});
            data.lower_part_enhancement.level = this.buffer[offset8 + 2];
            offset7 = offset8 + LOWER_PART_ENHANCEMENT.length();
        }
        if (data.version >= 3) {
            data.gain_value = DataConversion.toShort(new byte[]{this.buffer[offset7 + 1], this.buffer[offset7]});
            int offset9 = offset7 + DataConversion.shortLength;
            data.checksum = DataConversion.toShort(new byte[]{this.buffer[offset9 + 1], this.buffer[offset9]});
            int endOffset = offset9 + DataConversion.shortLength;
        }
        return true;
    }

    public FW_DATA GetFwData() {
        return getM_fwData();
    }

    public byte[] GetFwDataInternalBuffer() {
        return this.buffer;
    }

    public FW_DATA getM_fwData() {
        return this.m_fwData;
    }

    public void setM_fwData(FW_DATA m_fwData) {
        this.m_fwData = m_fwData;
    }
}

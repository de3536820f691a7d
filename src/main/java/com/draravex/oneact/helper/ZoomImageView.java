/*
 * Activity that shows one stored identity photo stretched over a window without a title. The
 * "type" extra from the launching intent, compared ignoring case, selects one of five compressed
 * JPEG files in the kyc_tempfile folder at the root of external storage. That file is decoded into
 * the ImageView. An unknown type leaves the view without an image.
 */
package com.draravex.oneact.helper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;

import com.draravex.oneact.R;

import java.io.File;

public class ZoomImageView extends Activity {
    private ImageView imageView;
    private String EKYC_TEMPFOLDER = "kyc_tempfile";
    private String USER_AVTAR_COMPRESSED_FILE_NAME = "user_avtar_compressed.jpg";
    private String PASSPORT_FIRST_COMPRESSED_FILE_NAME = "passport_first_compressed.jpg";
    private String PASSPORT_SECOND_COMPRESSED_FILE_NAME = "passport_second_compressed.jpg";
    private String VISA_FIRST_COMPRESSED_FILE_NAME = "visa_first_compressed.jpg";
    private String VISA_SECOND_COMPRESSED_FILE_NAME = "visa_second_compressed.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws an exception.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom_image_view);
        init();
    }

    private void init() {
        imageView = (ImageView) findViewById(R.id.img);
        String mFrom = getIntent().getStringExtra("type");
        if (mFrom.equalsIgnoreCase("userAvtar")) {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // which leaves the view empty rather than failing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER + File.separator + USER_AVTAR_COMPRESSED_FILE_NAME));
        } else if (mFrom.equalsIgnoreCase("passportfirst")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER + File.separator + PASSPORT_FIRST_COMPRESSED_FILE_NAME));
        } else if (mFrom.equalsIgnoreCase("passportsecond")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER + File.separator + PASSPORT_SECOND_COMPRESSED_FILE_NAME));
        } else if (mFrom.equalsIgnoreCase("visaFirst")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER + File.separator + VISA_FIRST_COMPRESSED_FILE_NAME));
        } else if (mFrom.equalsIgnoreCase("visaSecond")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER + File.separator + VISA_SECOND_COMPRESSED_FILE_NAME));
        }
        // FIT_XY scales the image to fill the view exactly, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}

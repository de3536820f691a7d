/*
 * Collects five images for a foreign-customer flow: slot 1 is a camera-only user picture, and
 * slots 2 to 5 are passport and visa pages taken from the camera or the gallery. Each image is
 * compressed into a temp folder on external storage and shown in its ImageView. A request code
 * travels from openChooserDialog or the avatar listener, through onActivityResult, into
 * compressAndSetfile, which updates the preview and the slot's flag on the UI thread; isForCamera
 * records which source the pending result came from. Submit requires slots 1, 2 and 4, records in
 * the incoming bundle whether slots 3 and 5 were filled, and forwards that bundle.
 */
package com.draravex.oneact.forign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.R;
import com.draravex.oneact.helper.Compressor;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.ZoomImageView;

import java.io.File;
import java.io.IOException;

public class ForignDocumentCaptureActivity extends NavigationDrawerbaseActivtityFourMenu {

    /**
     * Each request code also identifies a slot. deleteFiles and onActivityResult switch on these
     * codes, and compressAndSetfile uses the same numbers 1 to 5 as its imageType, so the three
     * must stay aligned.
     */
    private static final int CAMERA_REQUEST = 1, PASSPORT_REQUEST_1 = 2, PASSPORT_REQUEST_2 = 3, VISA_REQUEST_1 = 4, VISA_REQUEST_2 = 5;

    private ImageView userAvtar, passportImageOne, passport_image_two, visaImageOne, visaImageTwo, cancelAvtar, cancelPassportOne, cancelPassportTwo, cancelVisaOne, cancelVisaTwo;
    private Button submit;
    /**
     * A flag becomes true only on the UI thread, after its compressed image is displayed, and
     * becomes false only when its cancel icon is tapped. Each flag decides whether a tap on the
     * slot zooms or captures, and the flags gate submit.
     */
    private boolean isAvtar = false, isPassportOne = false, isPassportTwo = false, isVisaOne = false, isVisaTwo = false;

    private ListAdapter adapter;

    private Bundle bundle;


    /**
     * Order matters because openChooserDialog maps position 0 to the gallery and 1 to the camera.
     * Position 2 matches no case there, so choosing it just closes the dialog.
     */
    final Item[] items = {
            new Item("Gallery", R.drawable.ic_collections_black_24dp),
            new Item("Camera", R.drawable.ic_photo_camera_black_24dp),
            new Item("Cancel", R.drawable.ic_cancel_black_24dp)
    };

    /**
     * Set just before each capture intent starts, so it describes the most recently started
     * request. onActivityResult reads it to choose between the fixed temp file and a gallery URI.
     */
    private boolean isForCamera = false;
    /**
     * Written by the compression worker thread and read by the runnable that thread posts to the
     * UI thread.
     */
    private File compressedImage = null;
    /**
     * Folder under the external storage root. Each slot has a raw name, which the camera writes,
     * and a compressed name, which the Compressor writes. Gallery picks only ever produce the
     * compressed file here.
     */
    private String EKYC_TEMPFOLDER = "kyc_tempfile";
    private String USER_AVTAR_FILE_NAME = "user_avtar.jpg";
    private String USER_AVTAR_COMPRESSED_FILE_NAME = "user_avtar_compressed.jpg";
    private String PASSPORT_FIRST_FILE_NAME = "passport_first.jpg";
    private String PASSPORT_FIRST_COMPRESSED_FILE_NAME = "passport_first_compressed.jpg";
    private String PASSPORT_SECOND_FILE_NAME = "passport_second.jpg";
    private String PASSPORT_SECOND_COMPRESSED_FILE_NAME = "passport_second_compressed.jpg";
    private String VISA_FIRST_FILE_NAME = "visa_first.jpg";
    private String VISA_FIRST_COMPRESSED_FILE_NAME = "visa_first_compressed.jpg";
    private String VISA_SECOND_FILE_NAME = "visa_second.jpg";
    private String VISA_SECOND_COMPRESSED_FILE_NAME = "visa_second_compressed.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onCreateDrawer and initViews look up views.
        setContentView(R.layout.activity_forign_document_capture);
        onCreateDrawer();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The starting intent must carry a Bundle under "bundle". Submit adds keys to this same
        // object and passes it on.
        bundle = getIntent().getExtras().getBundle("bundle");
        // The folder must exist before the camera or the Compressor writes into it.
        createFolderIfNotExist();
        initViews();

        userAvtar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The avatar slot has no chooser: with no image it always opens the camera under
                // CAMERA_REQUEST.
                if (isAvtar) {
                    Intent intent = new Intent(ForignDocumentCaptureActivity.this, ZoomImageView.class);
                    intent.putExtra("type", "userAvtar");
                    startActivity(intent);
                } else {
                    // Removes the previous raw and compressed avatar files before the camera
                    // writes the new one.
                    deleteFiles(CAMERA_REQUEST);
                    isForCamera = true;
                    Intent cameraIntent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // This fixed path is the one the CAMERA_REQUEST case in onActivityResult reads
                    // back after capture.
                    File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, USER_AVTAR_FILE_NAME);
                    cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(tempFile.toString())));
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
            }
        });


        // Passport, visa and avatar taps all follow one pattern. A filled slot opens ZoomImageView
        // with only a type string naming the slot, and an empty slot opens the chooser with that
        // slot's request code.
        passportImageOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPassportOne) {
                    Intent intent = new Intent(ForignDocumentCaptureActivity.this, ZoomImageView.class);
                    intent.putExtra("type", "passportfirst");
                    startActivity(intent);
                } else {
                    openChooserDialog(PASSPORT_REQUEST_1);
                }
            }
        });

        passport_image_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPassportTwo) {
                    Intent intent = new Intent(ForignDocumentCaptureActivity.this, ZoomImageView.class);
                    intent.putExtra("type", "passportsecond");
                    startActivity(intent);
                } else {
                    openChooserDialog(PASSPORT_REQUEST_2);
                }
            }
        });

        visaImageOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isVisaOne) {
                    Intent intent = new Intent(ForignDocumentCaptureActivity.this, ZoomImageView.class);
                    intent.putExtra("type", "visaFirst");
                    startActivity(intent);
                } else {
                    openChooserDialog(VISA_REQUEST_1);
                }
            }
        });

        visaImageTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isVisaTwo) {
                    Intent intent = new Intent(ForignDocumentCaptureActivity.this, ZoomImageView.class);
                    intent.putExtra("type", "visaSecond");
                    startActivity(intent);
                } else {
                    openChooserDialog(VISA_REQUEST_2);
                }
            }
        });

        // Each cancel listener returns its slot to the starting state: default drawable, cancel
        // icon hidden, flag cleared and both files deleted. The next tap on the slot then captures
        // again.
        cancelAvtar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAvtar.setVisibility(View.GONE);
                userAvtar.setImageDrawable(getResources().getDrawable(R.drawable.default_avtar));
                isAvtar = false;
                deleteFiles(CAMERA_REQUEST);
            }
        });

        cancelPassportOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPassportOne.setVisibility(View.GONE);
                passportImageOne.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
                isPassportOne = false;
                deleteFiles(PASSPORT_REQUEST_1);
            }
        });

        cancelPassportTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPassportTwo.setVisibility(View.GONE);
                passport_image_two.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
                isPassportTwo = false;
                deleteFiles(PASSPORT_REQUEST_2);
            }
        });

        cancelVisaOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelVisaOne.setVisibility(View.GONE);
                visaImageOne.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
                isVisaOne = false;
                deleteFiles(VISA_REQUEST_1);
            }
        });

        cancelVisaTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelVisaTwo.setVisibility(View.GONE);
                visaImageTwo.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
                isVisaTwo = false;
                deleteFiles(VISA_REQUEST_2);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks are nested, so only the first missing required slot is reported. For
                // example, with the avatar and visa one set but no passport one, the passport
                // toast shows.
                if (isAvtar) {
                    if (isPassportOne) {
                        if (isVisaOne) {
                            // The optional second pages are written as booleans, true or false, so
                            // the next screen can tell which of them exist.
                            if (isPassportTwo)
                                bundle.putBoolean("isPassportSecond", true);
                            else
                                bundle.putBoolean("isPassportSecond", false);

                            if (isVisaTwo)
                                bundle.putBoolean("isVisaSecond", true);
                            else
                                bundle.putBoolean("isVisaSecond", false);

                            startActivity(new Intent(ForignDocumentCaptureActivity.this, ForignCustomerDetailActivity.class).putExtra("bundle", bundle));
                        } else
                            Toast.makeText(ForignDocumentCaptureActivity.this, "Please capture atleast one visa photo", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(ForignDocumentCaptureActivity.this, "Please capture atleast one passport photo", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ForignDocumentCaptureActivity.this, "Please capture user pic", Toast.LENGTH_SHORT).show();

            }
        });

        // Built at the end of onCreate. The chooser dialog opens only on a later tap, so the
        // adapter is ready by then.
        adapter = new ArrayAdapter<Item>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            // The super call fills text1 from Item.toString; this override only adds the icon.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v.findViewById(android.R.id.text1);

                // put the icons on the left
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

                // add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };
    }

    /**
     * mkdirs also creates any missing parent directories. Its result is not checked.
     */
    private void createFolderIfNotExist() {

        File file_check = new File(Environment
                .getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER);
        if (!file_check.exists())
            file_check.mkdirs();

    }

    /**
     * Deletes the file only when it exists and logs whether the delete succeeded.
     */
    private void deleteFileIfExist(File filePath) {
        if (filePath.exists()) {
            boolean isFileDeleted = filePath.delete();
            Log.e("is file deleted", "" + isFileDeleted);
        }

    }


    /**
     * Each find must follow setContentView, and all listeners in onCreate rely on these fields
     * being assigned first.
     */
    private void initViews() {
        submit = (Button) findViewById(R.id.submit);

        userAvtar = (ImageView) findViewById(R.id.user_avtar);

        passportImageOne = (ImageView) findViewById(R.id.passport_image_one);

        passport_image_two = (ImageView) findViewById(R.id.passport_image_two);

        visaImageOne = (ImageView) findViewById(R.id.visa_image_one);

        visaImageTwo = (ImageView) findViewById(R.id.visa_image_two);

        cancelAvtar = (ImageView) findViewById(R.id.cancel_avtar);

        cancelPassportOne = (ImageView) findViewById(R.id.cancel_passport_one);

        cancelPassportTwo = (ImageView) findViewById(R.id.cancel_passport_two);

        cancelVisaOne = (ImageView) findViewById(R.id.cancel_visa_one);

        cancelVisaTwo = (ImageView) findViewById(R.id.cancel_visa_two);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. If capture is cancelled, the slot's old files were
        // already deleted before launch and its flag was already false, so the slot stays empty.
        if (resultCode == RESULT_OK) {
            // Camera results are read back from the fixed raw file that the launch code passed as
            // EXTRA_OUTPUT for the same request code.
            if (isForCamera) {
                switch (requestCode) {
                    case CAMERA_REQUEST:
                        // The first argument is the imageType, and it repeats the request code's
                        // number: 1 for the avatar, 2 and 3 for passport, 4 and 5 for visa.
                        compressAndSetfile(1, new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, USER_AVTAR_FILE_NAME), USER_AVTAR_COMPRESSED_FILE_NAME);
                        break;
                    case PASSPORT_REQUEST_1:
                        compressAndSetfile(2, new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_FIRST_FILE_NAME), PASSPORT_FIRST_COMPRESSED_FILE_NAME);
                        break;
                    case PASSPORT_REQUEST_2:
                        compressAndSetfile(3, new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_SECOND_FILE_NAME), PASSPORT_SECOND_COMPRESSED_FILE_NAME);
                        break;
                    case VISA_REQUEST_1:
                        compressAndSetfile(4, new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_FIRST_FILE_NAME), VISA_FIRST_COMPRESSED_FILE_NAME);
                        break;
                    case VISA_REQUEST_2:
                        compressAndSetfile(5, new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_SECOND_FILE_NAME), VISA_SECOND_COMPRESSED_FILE_NAME);
                        break;
                }
            } else {
                // A gallery pick returns a content URI. Its DATA column is queried to get a
                // filesystem path that the Compressor can read.
                Uri selectedImage = data.getData();

                // Get the cursor
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Reads the first row only, since the query targets the single picked image.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();

                // There is no CAMERA_REQUEST case because the avatar is never offered the gallery.
                switch (requestCode) {
                    case PASSPORT_REQUEST_1:
                        compressAndSetfile(2, new File(imgDecodableString), PASSPORT_FIRST_COMPRESSED_FILE_NAME);
                        break;
                    case PASSPORT_REQUEST_2:
                        compressAndSetfile(3, new File(imgDecodableString), PASSPORT_SECOND_COMPRESSED_FILE_NAME);
                        break;
                    case VISA_REQUEST_1:
                        compressAndSetfile(4, new File(imgDecodableString), VISA_FIRST_COMPRESSED_FILE_NAME);
                        break;
                    case VISA_REQUEST_2:
                        compressAndSetfile(5, new File(imgDecodableString), VISA_SECOND_COMPRESSED_FILE_NAME);
                        break;
                }

            }
        }
    }


    /**
     * Clears the shared result, then compresses on a new thread so that decoding and file I/O stay
     * off the UI thread, and posts the preview update back to the UI thread. The output goes to
     * the temp folder under compressedFileName, so it replaces the slot's earlier compressed file.
     */
    private void compressAndSetfile(final int imageType, final File filepath, final String compressedFileName) {

        compressedImage = null;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The avatar is limited to 125x125 at JPEG quality 90. Documents get a larger
                    // 640x480 bound at quality 75.
                    if (imageType == 1) {
                        compressedImage = new Compressor(ForignDocumentCaptureActivity.this).setMaxWidth(125).setMaxHeight(125).setQuality(90).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER).compressToFile(filepath, compressedFileName);
                    } else {
                        compressedImage = new Compressor(ForignDocumentCaptureActivity.this).setMaxWidth(640).setMaxHeight(480).setQuality(75).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER).compressToFile(filepath, compressedFileName);
                    }

                    // Views and flags are only touched here on the UI thread, so the flag turns
                    // true only once the preview is set.
                    ForignDocumentCaptureActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // The compressed file is decoded again for display, so the preview
                            // shows exactly what was saved.
                            Bitmap photo = BitmapFactory.decodeFile(compressedImage.getAbsolutePath());
                            switch (imageType) {
                                case 1:
                                    userAvtar.setImageBitmap(photo);
                                    cancelAvtar.setVisibility(View.VISIBLE);
                                    isAvtar = true;
                                    break;
                                case 2:
                                    passportImageOne.setImageBitmap(photo);
                                    cancelPassportOne.setVisibility(View.VISIBLE);
                                    isPassportOne = true;
                                    break;
                                case 3:
                                    passport_image_two.setImageBitmap(photo);
                                    cancelPassportTwo.setVisibility(View.VISIBLE);
                                    isPassportTwo = true;
                                    break;
                                case 4:
                                    visaImageOne.setImageBitmap(photo);
                                    cancelVisaOne.setVisibility(View.VISIBLE);
                                    isVisaOne = true;
                                    break;
                                case 5:
                                    visaImageTwo.setImageBitmap(photo);
                                    cancelVisaTwo.setVisibility(View.VISIBLE);
                                    isVisaTwo = true;

                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Shows the Gallery/Camera/Cancel list. requestCode is captured by the listener and reused in
     * startActivityForResult, so the result is routed to the same slot.
     */
    private void openChooserDialog(final int requestCode) {
        new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Every call in this class passes one of the four document codes, so the
                        // camera branch assigns fileName before using it.
                        File fileName = null;
                        Intent intent;
                        switch (item) {
                            case 0:
                                // Set before the picker starts so that onActivityResult takes the
                                // URI-query branch.
                                isForCamera = false;
                                // For these four codes, this switch does the same as
                                // deleteFiles(requestCode).
                                switch (requestCode) {
                                    case PASSPORT_REQUEST_1:
                                        deleteFiles(PASSPORT_REQUEST_1);
                                        break;
                                    case PASSPORT_REQUEST_2:
                                        deleteFiles(PASSPORT_REQUEST_2);
                                        break;
                                    case VISA_REQUEST_1:
                                        deleteFiles(VISA_REQUEST_1);
                                        break;
                                    case VISA_REQUEST_2:
                                        deleteFiles(VISA_REQUEST_2);
                                }
                                intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, requestCode);
                                break;
                            case 1:
                                // Set before launching so that onActivityResult reads the fixed
                                // raw file for this slot.
                                isForCamera = true;
                                switch (requestCode) {
                                    case PASSPORT_REQUEST_1:
                                        deleteFiles(PASSPORT_REQUEST_1);
                                        // Each path chosen here must match the one
                                        // onActivityResult builds for the same request code.
                                        fileName = new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_FIRST_FILE_NAME);
                                        break;
                                    case PASSPORT_REQUEST_2:
                                        deleteFiles(PASSPORT_REQUEST_2);
                                        fileName = new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_SECOND_FILE_NAME);
                                        break;
                                    case VISA_REQUEST_1:
                                        deleteFiles(VISA_REQUEST_1);
                                        fileName = new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_FIRST_FILE_NAME);
                                        break;
                                    case VISA_REQUEST_2:
                                        deleteFiles(VISA_REQUEST_2);
                                        fileName = new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_SECOND_FILE_NAME);
                                        break;
                                }
                                Intent cameraIntent = new Intent(
                                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(fileName));
                                startActivityForResult(cameraIntent, requestCode);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Maps a slot code to its raw and compressed file pair and removes both. Any other code
     * deletes nothing.
     */
    private void deleteFiles(int type) {
        switch (type) {
            case CAMERA_REQUEST:
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, USER_AVTAR_FILE_NAME));
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, USER_AVTAR_COMPRESSED_FILE_NAME));
                break;
            case PASSPORT_REQUEST_1:
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_FIRST_FILE_NAME));
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_FIRST_COMPRESSED_FILE_NAME));
                break;
            case PASSPORT_REQUEST_2:
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_SECOND_FILE_NAME));
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, PASSPORT_SECOND_COMPRESSED_FILE_NAME));
                break;
            case VISA_REQUEST_1:
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_FIRST_FILE_NAME));
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_FIRST_COMPRESSED_FILE_NAME));
                break;
            case VISA_REQUEST_2:
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_SECOND_FILE_NAME));
                deleteFileIfExist(new File(Environment.getExternalStorageDirectory() + File.separator + EKYC_TEMPFOLDER, VISA_SECOND_COMPRESSED_FILE_NAME));
                break;
        }

    }

    /**
     * One chooser row: text is shown through toString, which ArrayAdapter uses for text1, and icon
     * is a drawable resource id drawn left of it.
     */
    public static class Item {
        public final String text;
        public final int icon;

        /**
         * The Integer argument is auto-unboxed into the int field.
         */
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Super is not called, so pressing back neither finishes nor leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }
}

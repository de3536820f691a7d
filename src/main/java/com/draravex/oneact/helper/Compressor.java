package com.draravex.oneact.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image file to fit within a maximum width and height and writes it in the given
 * format and quality into the destination folder.
 */
public class Compressor {

	private int maxWidth = 612, maxHeight = 816, quality = 80;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private String destinationDirectoryPath;

	public Compressor(Context context) {
		destinationDirectoryPath = context.getCacheDir().getPath();
	}

	public Compressor setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		return this;
	}

	public Compressor setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		return this;
	}

	public Compressor setQuality(int quality) {
		this.quality = quality;
		return this;
	}

	public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
		this.compressFormat = compressFormat;
		return this;
	}

	public Compressor setDestinationDirectoryPath(String destinationDirectoryPath) {
		this.destinationDirectoryPath = destinationDirectoryPath;
		return this;
	}

	public File compressToFile(File imageFile, String compressedFileName) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Not an image: " + imageFile);
		}
		float scale = Math.min(1f, Math.min((float) maxWidth / options.outWidth,
				(float) maxHeight / options.outHeight));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(options.outWidth * scale)),
				Math.max(1, Math.round(options.outHeight * scale)), true);
		File folder = new File(destinationDirectoryPath);
		folder.mkdirs();
		File compressed = new File(folder, compressedFileName);
		FileOutputStream out = new FileOutputStream(compressed);
		try {
			scaled.compress(compressFormat, quality, out);
		} finally {
			out.close();
		}
		return compressed;
	}
}

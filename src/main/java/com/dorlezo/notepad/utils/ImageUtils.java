/*
 * Static helpers rewrite an image file in place as a JPEG whose quality falls as the file grows,
 * copy a file byte for byte, and pick a JPEG quality for an in-memory bitmap. The instance method
 * rotateImageIfNeeded decodes an image downsampled toward the display width, turns it a quarter
 * for matching device models, turns it again by the pose that getScreenOrientation derives from
 * the x, y and z fields, and writes the result through a content resolver stream. Each stage of
 * that rotation is appended as text to the public report field, which keeps growing across calls
 * on the same instance.
 */
package com.dorlezo.notepad.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

	/**
	 * Threshold in bytes of pixel memory (row bytes times height) at or below which compressBitmap
	 * keeps quality 100.
	 */
	private static final int BITMAP_STANDARD_SIZE = 5000000;
	/**
	 * File-length threshold in bytes at or below which compressAndSaveImageFile rewrites at
	 * quality 100.
	 */
	private static int BITMAP_FILE_STANDARD_SIZE = 500000;
	private Camera camera;
	private boolean previewing = false;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;

	/**
	 * Read only by getScreenOrientation to pick a pose; all three start at 0.
	 */
	private float x;
	private float y;
	private float z;

	/**
	 * Pose codes returned by getScreenOrientation and used as the cases of the switch in
	 * rotateImageIfNeeded.
	 */
	private final int NORMAL_PORTRET = 0;
	private final int REV_PORTRET = 1;
	private final int LANDSCAPE_LEFT = 2;
	private final int LANDSCAPE_RIGHT = 3;

	/**
	 * Diagnostic text appended to by rotateImageIfNeeded; nothing here clears it, so each call
	 * adds to what earlier calls left.
	 */
	public String report = "";

	/**
	 * Re-encodes fileUrl as JPEG over itself, with quality chosen from the original file length,
	 * which is read before the file is opened for writing.
	 */
	public static void compressAndSaveImageFile(String fileUrl) {
		File f = new File(fileUrl);
		long fileSize = f.length();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Used only by the retry: a sample size of 4 decodes a quarter of the width and height,
		// about a sixteenth of the pixels.
		options.inSampleSize = 4;

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(fileUrl);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Requests collection before the smaller retry so memory from the failed full-size
			// attempt can be reclaimed.
			System.gc();
			try {
				bitmap = BitmapFactory.decodeFile(fileUrl, options);
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
			}
		}
		// A file that does not decode is left as it is.
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Opening the output truncates the source, so the bitmap must already be fully decoded
			// at this point.
			out = new FileOutputStream(fileUrl);
			bitmap.compress(Bitmap.CompressFormat.JPEG, getFileCompressRatio(fileSize), out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Frees pixel memory whether or not the write succeeded.
		bitmap.recycle();

	}

	/**
	 * Copies srcUrl to dstUrl in 1 KB chunks; any failure, including a missing source, is printed
	 * and the copy stops where it failed.
	 */
	public static void copyImageFile(String srcUrl, String dstUrl) {
		File src = new File(srcUrl);
		File dst = new File(dstUrl);
		try {
			dst.createNewFile();
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes the bitmap as JPEG into a local in-memory stream, with quality from
	 * getBitmapCompressRatio applied to its pixel byte count.
	 */
	public static void compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int size = bitmap.getRowBytes() * bitmap.getHeight();
		int compressRatio = getBitmapCompressRatio(size);
		bitmap.compress(Bitmap.CompressFormat.JPEG, compressRatio, stream);
	}

	/**
	 * Quality is 100 up to the threshold, else threshold over size as a percent with a floor of
	 * 70; e.g. 10,000,000 bytes gives 0.5, so 50, raised to 70, and 6,000,000 gives 83.
	 */
	private static int getBitmapCompressRatio(int size) {
		int compressRatio;
		if (size <= BITMAP_STANDARD_SIZE) {
			compressRatio = 100;
		} else {
			double ratio = (double) Math.min(size, BITMAP_STANDARD_SIZE)
					/ (double) Math.max(size, BITMAP_STANDARD_SIZE);
			compressRatio = Math.max((int) (ratio * 100), 70);
		}

		return compressRatio;
	}

	/**
	 * Same rule on file length with a floor of 60: 1,000,000 bytes gives 50, raised to 60; 800,000
	 * gives 62; 400,000 gives 100.
	 */
	private static int getFileCompressRatio(long size) {
		int compressRatio;
		if (size <= BITMAP_FILE_STANDARD_SIZE) {
			compressRatio = 100;
		} else {
			// Size exceeds the threshold in this branch, so min over max is threshold divided by
			// size, always below 1.
			double ratio = (double) Math.min(size, BITMAP_FILE_STANDARD_SIZE)
					/ (double) Math.max(size, BITMAP_FILE_STANDARD_SIZE);
			compressRatio = Math.max((int) (ratio * 100), 60);
		}

		return compressRatio;
	}

	@SuppressWarnings("deprecation")
	public void rotateImageIfNeeded(Activity context, String fileUrl) {

		File file = new File(fileUrl);

		try {
			Bitmap orginalBitmap = null;
		OutputStream imageFileOS = null;

		imageFileOS = context.getContentResolver().
				 openOutputStream(Uri.parse(fileUrl));


			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only decode fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), o);
			Display display = context.getWindowManager().getDefaultDisplay();
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			report = report + "  company\n";
			// Halves the width until another halving would fall below the display width; e.g. 3264
			// wide on a 720-wide display gives 1632 (scale 2), then 816 (scale 4), then stops
			// because 408 < 720. Height plays no part in the test.
			while (true) {
				if (width_tmp / 2 < display.getWidth()) {
					break;
				}
				width_tmp /= 2;
				scale *= 2;
			
			report =  report + scale + " scale\n";
 			report = report + width_tmp + " width\n";
			}
		report = report +	"break\n" ;
		report = report +	 scale + " scale\n";
		report = report +	 width_tmp + " width\n";
		report = report +	 display.getWidth() + " display.getWidth()\n";
		report = report +	 height_tmp + " height\n";
		report = report +	 display.getHeight() + " display.getHeight()\n";

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The power-of-two scale makes the decoder keep one pixel in every scale pixels along
			// each axis.
			o2.inSampleSize = scale;
			o2.inPurgeable=true;
			o2.inTempStorage=new byte[1024];
			o2.inDither=false;
		    o2.inInputShareable = true;
			orginalBitmap = BitmapFactory.decodeFile(file.getPath(), o2);


		    report = report+ Build.MODEL + " MODEL name\n";
		    report = report+  Build.BRAND + " BRAND name\n";
		    Log.d("MODEL name", Build.MODEL);
		    Log.d("BRAND name", Build.BRAND);

			// A fixed list of model prefixes and substrings, plus one manufacturer substring,
			// selects devices whose image gets an extra 90 degree clockwise turn before the
			// pose-based rotation below.
			if (Build.MODEL.toUpperCase().startsWith("GALAXY NEXUS") ||
				Build.MODEL.toUpperCase().startsWith("NEXUS S") ||
				Build.MODEL.toUpperCase().startsWith("SO-02D") ||
				Build.MODEL.toUpperCase().startsWith("MK16") ||
				Build.MODEL.toUpperCase().startsWith("LT18") ||
				Build.MODEL.toUpperCase().startsWith("E15") ||
				Build.MODEL.toUpperCase().startsWith("MT11") ||
				Build.MODEL.toUpperCase().startsWith("MT15") ||
				Build.MODEL.toUpperCase().startsWith("MT27") ||
				Build.MODEL.toUpperCase().startsWith("R800") ||
				Build.MODEL.toUpperCase().startsWith("SK17") ||
				Build.MODEL.toUpperCase().startsWith("ST15") ||
				Build.MODEL.toUpperCase().startsWith("ST17") ||
				Build.MODEL.toUpperCase().startsWith("ST18") ||
				Build.MODEL.toUpperCase().startsWith("ST23") ||
				Build.MODEL.toUpperCase().startsWith("U20") ||
				Build.MODEL.toUpperCase().startsWith("WT19") ||
				Build.MODEL.toUpperCase().startsWith("X10") ||
				Build.MODEL.toUpperCase().startsWith("LT15") ||
				Build.MODEL.toUpperCase().startsWith("LT26") ||
				Build.MODEL.toUpperCase().startsWith("LT22") ||
				Build.MODEL.toUpperCase().startsWith("X8") ||
				Build.MODEL.toUpperCase().contains("Z1000") ||
				Build.MODEL.toUpperCase().contains("SONY TABLET P") ||
				Build.MODEL.toUpperCase().contains("SONY TABLET S") ||
				Build.MODEL.toUpperCase().contains("SO-02D") ||
				Build.MODEL.toUpperCase().contains("GT-I9100") ||
				Build.MODEL.toUpperCase().contains("GT-S5830") ||
				Build.MODEL.toUpperCase().contains("GT-N7000") ||
				Build.MANUFACTURER.toUpperCase().contains("SAMSUNG"))
				{

				Log.e("Device name",Build.MODEL);
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// rotate 90 degree cw
				orginalBitmap = Bitmap.createBitmap(orginalBitmap, 0, 0,
						orginalBitmap.getWidth(), orginalBitmap.getHeight(),
						matrix, true);
			} 




			// The EXIF orientation tag, defaulting to 1 when absent, is only recorded into report;
			// it does not choose the rotation.
			ExifInterface exifInterface = new ExifInterface(file.getPath());

			// compress and rotate to degree according to orientation

			report = report+ "exifInterface "
					+ exifInterface.getAttributeDouble(ExifInterface.TAG_ORIENTATION,
							1) + "\n";
			report = report+ getScreenOrientation()
					+ " getScreenOrientation()\n";

			Bitmap orientedBitmap = null;
			Matrix matrix = new Matrix();
			// Each pose maps to a clockwise angle: normal portrait 0, reverse portrait 180,
			// landscape left 270, landscape right 90; the default case writes the bitmap
			// unrotated.
			switch (getScreenOrientation()) {
			case NORMAL_PORTRET:
				orginalBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						imageFileOS);

				break;
			case REV_PORTRET:
				 matrix.postRotate(180);
				 orientedBitmap = Bitmap.createBitmap(orginalBitmap, 0, 0,
				 orginalBitmap.getWidth(), orginalBitmap.getHeight(),
				 matrix, true);
				 orientedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
				 imageFileOS);
				 
				break;
			case LANDSCAPE_LEFT:
				 matrix.postRotate(270);
				 orientedBitmap = Bitmap.createBitmap(orginalBitmap, 0, 0,
				 orginalBitmap.getWidth(), orginalBitmap.getHeight(),
				 matrix, true);
				 orientedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
				 imageFileOS);
				  
				break;
			case LANDSCAPE_RIGHT:
				 matrix.postRotate(90);
				 orientedBitmap = Bitmap.createBitmap(orginalBitmap, 0, 0,
				 orginalBitmap.getWidth(), orginalBitmap.getHeight(),
				 matrix, true);
				 orientedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
				 imageFileOS);
				
				break;
			default:
				orginalBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						imageFileOS);
				break;
			}
			// Flushing before close pushes any buffered JPEG bytes to the target; both bitmaps are
			// recycled only after the write.
			imageFileOS.flush();
			imageFileOS.close();
			if (orginalBitmap != null)
				orginalBitmap.recycle();
			if (orientedBitmap != null)
				orientedBitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First match wins; z must lie within ±20 in every branch. x within ±5 with y from 0 to 20 is
	 * normal portrait, with y from -20 to 0 reverse portrait; otherwise y within ±5 with x from 0
	 * to 20 is landscape left, with x from -20 to 0 landscape right. Anything else falls back to
	 * normal portrait. E.g. x=0, y=9.8, z=0 gives normal portrait; x=9.8, y=0 gives landscape
	 * left.
	 */
	private int getScreenOrientation() {
		int orientation = NORMAL_PORTRET;
		if (x >= -5 && x <= 5 && y <= 20 && y >= 0 && z >= -20 && z <= 20) {// normal
																				// portret
			orientation = NORMAL_PORTRET;

		} else if (x >= -5 && x <= 5 && y <= 0 && y >= -20 && z >= -20
				&& z <= 20) {// revers portret
			orientation = REV_PORTRET;
		} else if (x >= 0 && x <= 20 && y <= 5 && y >= -5 && z >= -20 && z <= 20) {
			orientation = LANDSCAPE_LEFT;
		} else if (x >= -20 && x <= 0 && y <= 5 && y >= -5 && z >= -20 && z <= 20) {
			orientation = LANDSCAPE_RIGHT;
		}
		return orientation;
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and returns every byte; the stream is left open
	 * for the caller.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}
}

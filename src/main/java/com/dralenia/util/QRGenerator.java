/*
 * Encodes a string as a QR code with ZXing and turns the resulting bit matrix into one black or
 * white ARGB pixel per module. The static generate then narrows those pixels to bytes.
 */
package com.dralenia.util;

import com.dralenia.common.log.Log;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class QRGenerator {
	private int width;
	private int height;
	private int rgb[];

	private QRGenerator() {
	}

	public static byte[] generate(String data) {
		try {
			QRGenerator gen = new QRGenerator();
			// Always uses the fixed 400 size, which encode takes as both width and height.
			gen.generate(data, size);

			int[] arr = gen.getRgb();
			byte[] b = new byte[arr.length];
			// The cast keeps only the low byte, so black becomes 0 and white becomes 0xFF, which
			// is -1.
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) arr[i];
			return b;
		} catch (Exception e) {
			// If encoding failed, rgb stays null, so getRgb's array access throws and lands here.
			return null;
		}
	}

	public void generate(String data, int qrSize) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE,
					qrSize, qrSize);
			height = matrix.getHeight();
			width = matrix.getWidth();
			rgb = toBitmap(matrix);
		} catch (WriterException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Fills the array column by column at index x*height+y; for a 2x2 matrix the order is (0,0),
	 * (0,1), (1,0), (1,1).
	 */
	private int[] toBitmap(BitMatrix matrix) {
		int[] tmp = new int[height * width];
		int i = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (matrix.get(x, y))
					tmp[i] = 0xFF000000;
				else
					tmp[i] = 0xFFFFFFFF;
				i++;
			}
		}
		return tmp;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int[] getRgb() {
		return rgb;
	}

	private static final String TAG = "QRGenerator";

	private static int size = 400;
}

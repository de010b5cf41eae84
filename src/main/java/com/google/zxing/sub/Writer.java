package com.google.zxing.sub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * The base class for all objects which encode/generate a barcode image.
 */
public interface Writer {

	BitMatrix encode(String contents,
			BarcodeFormat format,
			int width,
			int height) throws WriterException;

	/**
	 * Same as the four-argument form plus hints. Keys are EncodeHintType constants, and value
	 * types depend on the key.
	 */
	BitMatrix encode(String contents,
			BarcodeFormat format,
			int width,
			int height,
			Map<EncodeHintType,?> hints) throws WriterException;

}

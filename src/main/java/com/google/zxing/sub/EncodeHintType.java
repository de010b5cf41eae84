package com.google.zxing.sub;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 * 
 */
public enum EncodeHintType {

	/**
	 * Specifies what degree of error correction to use, for example in QR Codes.
	 * Type depends on the encoder. For example for QR codes it's type
	 * {@link ErrorCorrectionLevel}. For Aztec it is of type {@link Integer}, representing
	 * the minimal percentage of error correction words.
	 * For PDF417 it is of type {@link Integer}, valid values being 0 to 8.
	 * In all cases, it can also be a {@link String} representation of the desired value as well.
	 * Note: an Aztec symbol should have a minimum of 25% EC words.
	 */
	ERROR_CORRECTION, // Integer, String

	/**
	 * Specifies what character encoding to use where applicable (type {@link String})
	 */
	CHARACTER_SET, // String

	/**
	 * Specifies the matrix shape for Data Matrix (type {@link com.google.zxing.sub.datamatrix.encoder.SymbolShapeHint})
	 */
	DATA_MATRIX_SHAPE,

	/**
	 * Specifies a minimum barcode size (type {@link Dimension}). Only applicable to Data Matrix now.
	 */
	MIN_SIZE, // Dimension

	/**
	 * Specifies a maximum barcode size (type {@link Dimension}). Only applicable to Data Matrix now.
	 */
	MAX_SIZE, // Dimension
	
	/**
	 * Specifies margin, in pixels, to use when generating the barcode. The meaning can vary
	 * by format; for example it controls margin before and after the barcode horizontally for
	 * most 1D formats. (Type {@link Integer}.)
	 */
	MARGIN, // Integer, String

	/**
	 * Trailing comments give the accepted value types, as the documented hints above do.
	 */
	PDF417_COMPACT, // Boolean, String

	PDF417_COMPACTION, // String

	/**
	 * Its comment names Dimensions, not the Dimension named for MIN_SIZE and MAX_SIZE.
	 */
	PDF417_DIMENSIONS, // Dimensions

	/**
	 * Integer only. No String form is listed, unlike ERROR_CORRECTION and MARGIN.
	 */
	AZTEC_LAYERS // Integer

}

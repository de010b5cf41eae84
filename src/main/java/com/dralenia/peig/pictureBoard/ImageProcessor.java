package com.dralenia.peig.pictureBoard;

public interface ImageProcessor<I> {
	/**
	 * Loads the image from the storage.
	 * 
	 * @param path
	 */
	public I loadStorageImage(String path);
	/**
	 * Loads the image from the system resources.
	 * 
	 * @param path
	 */
	public I loadSystemImage(String path);
	/**
	 * Saves the image to the storage.
	 * 
	 * @param path
	 * @return True if the image was saved.
	 */
	public boolean saveStorageImage(String path, I image);
	/**
	 * Gets a personal picture of the given dimension.
	 * 
	 * @param dimension
	 */
	I getPersonal(int dimension);
	/**
	 * Picks up random images for personal mode.
	 * 
	 * @param count
	 * @param dimension
	 */
	public I[] getRandomPersonal(int count, int dimension);
	/**
	 * Gets data of the image.
	 * 
	 * @param image
	 */
	public byte[] getImageData(I image);
	/**
	 * Creates image from data.
	 * 
	 * @param rawImage
	 */
	public I createImage(byte[] rawImage, int dimension);
}

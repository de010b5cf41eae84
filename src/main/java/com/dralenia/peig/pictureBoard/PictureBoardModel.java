package com.dralenia.peig.pictureBoard;

import com.dralenia.env.PEIG_buildParams;
import com.dralenia.env.PeigCoreIOEnv;
import com.dralenia.env.PeigCoreStore;
import com.dralenia.env.PeigCryptoServices;
import com.dralenia.env.PeigStoreDisc;
import com.dralenia.env.PeigStoreUtils;
import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMemRecord;
import com.dralenia.peig_core.local_factor.PeigLocalSecurityProfile;
import com.dralenia.util.CoreUtils;
import com.dralenia.util.serial.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Board of count pictures kept in slots, each with a path, an image and a hash. A position on
 * screen maps to a slot through shuffler. Files and the id list are written twice, plain and with
 * the ".sec" suffix, and a missing plain copy is rebuilt from the backup.
 */
public class PictureBoardModel<I> implements Cloneable, Mapable {
	private static final String TAG = "PictureBoardModel";
	
	private String PIC_BOARD_MODEL_PREFIX = null;
	private String PIC_BOARD_MODEL_BACKUP_SUFFIX = ".sec";
	private String PIC_BOARDS_LIST_TXT;
	private String PIC_PATH;
	/**
	 * Shared by all instances and loaded once, so every board reads and writes the same list.
	 */
	public static List<String> ids;
	
	public static final int PIN_MODE = 0;
	public static final int SYSTEM_MODE = 1;
	public static final int USER_MODE = 2;
	private static final String IMAGE_PIN_PREFIX = "pin_";//PIN mode
	private static final String IMAGE_SYSTEM_PREFIX = "pwd_";//Password mode
	private static final String IMAGE_STORAGE_PREFIX = "PBM_IC-";//Personal picture board mode
	private static final String[] PREFIXES = new String[] {IMAGE_PIN_PREFIX, IMAGE_SYSTEM_PREFIX, IMAGE_STORAGE_PREFIX};
	private static final int SYSTEM_PICTURES_COUNT = 16;
	public static final int STORE_DIMENSION = 256;

	//Stores the paths of PIN or system files or the generated storage path for the picture board images.
	protected String[] paths;
	//Stores the images of the picture board.
	protected I[] images;
	//Stores the hashes of the images entered for the paths.
	protected byte[][] hashes;
	//Stores the shuffled order of the paths, images and hashes for this entire board.
	protected int[] shuffler;
	//Stores the indices of the chosen pictures
	protected ArrayList<Integer> chosen;
	protected PEIG_buildParams buildParams;
	protected PeigStoreDisc disc;
	private PeigLocalSecurityProfile localSecurityProfile;
	private int count;
	private String id;
	protected ImageProcessor<I> imProcessor;//Platform specific image handling
	
	@Deprecated
	/**
	 * For deserialization purpose only!
	 * 
	 * @deprecated
	 */
	public PictureBoardModel() {
	}

	/**
	 * @param count
	 */
	public PictureBoardModel(ImageProcessor<I> processor, int count, PeigStoreDisc disc) {
		com.dralenia.common.log.Log.d("PictureBoardUtils", "Create PictureBoardModel");
		this.disc = disc;
		this.buildParams = disc.getPeigParams();
		init(buildParams);
		init(count);
		this.imProcessor = processor;
		PeigLocalSecurityProfile profile = new PeigLocalSecurityProfile();
		// Zero minimum length and zero repeat window: Done is enabled from the start and repeats
		// are never blocked.
		profile.setLocalFactorMinPwdLength(0);
		profile.setLocalFactorPwdRepeatDisabled(0);
		setSecurityProfile(profile);
	}
	
	public PEIG_buildParams getBuildParams() {
		return buildParams;
	}


	/**
	 * Maps the paths, hashes and id of the model.
	 */
	@Override
	public void map(MappedObject mappedObject) {
		// Writes entries in slot order, not screen order, and leaves images out; they are fetched
		// again from their paths.
		List<PictureSaveLoad> list = new ArrayList<PictureSaveLoad>();
		for(int i = 0; i < paths.length; i++) {
			PictureSaveLoad saveLoad = new PictureSaveLoad(paths[i], hashes[i]);
			list.add(saveLoad);
		}
		mappedObject.add("store", list);
		mappedObject.add("id", id);
	}

	/**
	 * Fills the properties from the mapped object.
	 */
	@Override
	public void unmap(MappedObject mappedObject) {
		List<PictureSaveLoad> list = mappedObject.getList("store", PictureSaveLoad.class);
		// Array sizes come from the stored list, so count becomes the stored picture count.
		init(list.size());
		for(int i = 0; i < paths.length; i++) {
			PictureSaveLoad sl = list.get(i);
			paths[i] = sl.path;
			hashes[i] = sl.hash;
		}
		// Without a stored id, getId generates a fresh UUID.
		id = mappedObject.getString("id", getId());
	}


	public void init(PEIG_buildParams buildParams) {
		this.PIC_BOARDS_LIST_TXT = buildParams.getDataPath() + "PBM-LIST";
		this.PIC_PATH = buildParams.getDataPath();
	}
	
	private String getPIC_BOARD_MODEL_PREFIX(PEIG_buildParams buildParams) {
		if(this.PIC_BOARD_MODEL_PREFIX == null) {
			this.PIC_BOARD_MODEL_PREFIX = buildParams.getDataPath() + "PBM-";
		}
		return this.PIC_BOARD_MODEL_PREFIX;
	}
	
	
	public boolean exists(String id, PeigStoreDisc disc) {
		return PeigStoreUtils.exists(getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + id, disc) || PeigStoreUtils.exists(getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + id + PIC_BOARD_MODEL_BACKUP_SUFFIX, disc);
	}

	
	public boolean load(String id) {
		// Reads the plain file first. If it is missing, the backup is read and the plain file is
		// rewritten from it.
		PictureBoardModel<I> ret = PeigStoreUtils.load(getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + id, PictureBoardModel.class, disc);
		if(ret == null) {
			ret = PeigStoreUtils.load(getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + id + PIC_BOARD_MODEL_BACKUP_SUFFIX, PictureBoardModel.class, disc);
			if(ret != null) {
				PeigStoreUtils.store(getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) +  id, ret, disc);
			}
		}
		if(ret != null) {
			// Copies into this board's existing arrays, so the stored board needs at least
			// this.count entries. Images stay null and are fetched lazily.
			com.dralenia.util.System.arraycopy(ret.paths, 0, this.paths, 0, this.paths.length);
			com.dralenia.util.System.arraycopy(ret.hashes, 0, this.hashes, 0, this.hashes.length);	
			// A reloaded board gets a new screen order each time.
			shuffle();			
			return true;
		} else {
			return false;
		}
	}


	public static <I> PictureBoardModel<I> deserialized(ImageProcessor<I> imProcessor, String string) {
		// The image processor is not part of the serialized form and must be set here before any
		// image access.
		PictureBoardModel<I> ret = Serializer.deserialize(string, PictureBoardModel.class);
		if(ret != null) {
			ret.shuffle();
			ret.imProcessor = imProcessor;
		}
		return ret;
	}

	public static <I> String serialized(PictureBoardModel<I> model) {
		return Serializer.serialize(model);
	}

	/**
	 * Sets the id and initializes the board in system mode.
	 * 
	 * @param id
	 */
	public void create(String id) {
		setId(id);
		toggle(SYSTEM_MODE);
	}

	/**
	 * Stores the model if all the necessary properties are set.
	 * 
	 * @throws IOException
	 */
	public boolean store() throws IOException {
		//Final check and commit the last changes to the paths and hashes
		synchronized(this) {
			com.dralenia.common.log.Log.d(TAG, "Model to be stored.");
			// makeStoragable writes each non-storage image to disk before its hash is checked.
			// Nothing is written for the model unless every slot has a storage path and a
			// non-empty hash.
			for(int i = 0; i < paths.length; i++) {
				String path = makeStoragable(i);
				byte[] hash = checkedHash(i);
				if(!isStoragePath(path) || !isStorableHash(hash)) {
					com.dralenia.common.log.Log.d(TAG, "Model is not full filled! Do not store.");
					return false;//Not full filled model should not store
				}
			}
			// Plain and backup copies are written independently; the store counts as successful if
			// either one succeeds.
			boolean ret = PeigStoreUtils.store(getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + getId(), this, disc);
			if(ret) {
				this.addId(getId());
				ret &= this.storeIds();
			}
			boolean ret2 = PeigStoreUtils.store(getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + getId() + PIC_BOARD_MODEL_BACKUP_SUFFIX, this, disc);
			if(ret2) {
				this.addId(getId());
				ret2 &= this.storeIds();
			}
			return ret || ret2;
		}
	}
	
	/**
	 * Loads the list of all picture board ids, falling back to the backup list.
	 */
	public List<String> getAllIds(PeigStoreDisc disc) {
		if(ids == null) {
			if(PeigStoreUtils.exists(PIC_BOARDS_LIST_TXT, disc)) {
				// The backup list is tried only when the plain list did not yield ids. A usable
				// backup also rewrites the plain list.
				IdsSaveLoad loaded = PeigStoreUtils.load(PIC_BOARDS_LIST_TXT, IdsSaveLoad.class, disc);
				ids = loaded != null ? loaded.getIds() : null;
			}
			if(ids != null) {
				return ids;
			}
			if(PeigStoreUtils.exists(PIC_BOARDS_LIST_TXT + PIC_BOARD_MODEL_BACKUP_SUFFIX, disc)) {
				IdsSaveLoad backup = PeigStoreUtils.load(PIC_BOARDS_LIST_TXT + PIC_BOARD_MODEL_BACKUP_SUFFIX, IdsSaveLoad.class, disc);
				ids = backup != null ? backup.getIds() : null;
				if(ids != null) {
					PeigStoreUtils.store(PIC_BOARDS_LIST_TXT, new IdsSaveLoad(ids), disc);
				}
			} else {
				// An empty list is created only when no backup list exists at all.
				ids = new ArrayList<String>();
			}
		}
		return ids;
	}
	
	public boolean addId(String id) {
		getAllIds(disc);
		for(String i: ids) {
			if(i.equals(id))
				return false;//Id is already in list
		}
		ids.add(id);
		return true;
	}
	
	public boolean storeIds() {
		IdsSaveLoad idsSave = new IdsSaveLoad(ids);		
		boolean ret = PeigStoreUtils.store(PIC_BOARDS_LIST_TXT, idsSave, disc);
		// Either copy being written counts as success.
		ret |= PeigStoreUtils.store(PIC_BOARDS_LIST_TXT + PIC_BOARD_MODEL_BACKUP_SUFFIX, idsSave, disc);
		return ret;
	}
	
	public static boolean delete(PictureBoardModel<?> model, PeigStoreDisc disc) throws IOException {
		synchronized(model) {
			boolean ret = true;
			com.dralenia.common.log.Log.d(TAG, "Model to be deleted.");
			for(String r: model.paths) {
				if(model.isStoragePath(r)) {
					// Only generated storage images belong to this board; built-in pin_ and pwd_
					// resources are never deleted.
					ret &= PeigStoreUtils.delete(model.PIC_PATH+r, disc);
				}
			}
			ret &= PeigStoreUtils.delete(model.getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + model.getId(), disc);
			if(ret) {
				model.getAllIds(disc).remove(model.getId());
				return model.storeIds();
			} else {
				// When some earlier deletion failed, the result of deleting the backup model
				// file decides whether the id is dropped.
				boolean ret2 = PeigStoreUtils.delete(model.getPIC_BOARD_MODEL_PREFIX(disc.getPeigParams()) + model.getId() + model.PIC_BOARD_MODEL_BACKUP_SUFFIX, disc);
				if(ret2) {
					model.getAllIds(disc).remove(model.getId());
					return model.storeIds();
				} else {
					return ret;
				}
			}
		}
	}

	public void deleteIds(String id, PeigStoreDisc disc) {
		getAllIds(disc);
		for(String i: ids) {
			if(i.equals(id)) {
				// Returning right after the removal keeps the for-each from continuing over the
				// modified list.
				ids.remove(i);
				storeIds();
				return;
			}
		}
	}

	/**
	 * Creates an image from the raw data and sets it with the hash at the given index.
	 * 
	 * @param rawImage
	 * @param hash
	 * @param index The index of the picture to be set.
	 */
	public void setData(byte[] rawImage, byte[] hash, int index) {
		// Images created from raw data are kept at STORE_DIMENSION with the given hash. Its path
		// stays null until store saves the image.
		I image = imProcessor.createImage(rawImage, STORE_DIMENSION);
		setData(null, image, hash, index);
	}
	
	public ArrayList<I> getImages() {
		ArrayList<I> ret = new ArrayList<I>();
		// Returns pictures in screen order, not slot order.
		for(int index = 0; index < this.count; index++) {
			ret.add(getImageAt(index));
		}
		return ret;
	}

	/**
	 * Gets and returns the image at this index.
	 * 
	 * @param index
	 * @return The image at this index.
	 */
	public I getImageAt(int index) {
		int i = i(index);
		return checkedImage(i);
	}

	/**
	 * Gets and returns the hash at this index.
	 * 
	 * @param index
	 * @return The hash at this index.
	 */
	public byte[] getHashAt(int index) {
		int i = i(index);
		return checkedHash(i);
	}
	
	/**
	 * 
	 * @return The number of the pictures used on the picture board.
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * Shuffles the order of the images on the picture board.
	 */
	public void shuffle() {
		shuffler = CoreUtils.shuffleArray(shuffler);
	}
	
	/**
	 * Updates a picture.
	 * 
	 * @param index
	 */
	public void update(int index) {
		switch(getMode()) {
		case SYSTEM_MODE:
			setRandomFromSystemAt(index);
			break;
		case USER_MODE:
			setPersonalAt(index);
			break;
		}
	}
	
	/**
	 * Updates a picture.
	 * 
	 * @param index
	 * @param image
	 */
	public void update(int index, I image) {
		setData(null, image, null, index);
	}

	public String getId() {
		if(this.id == null) {
			try {
				this.id = PeigCryptoServices.generateUUID();
			} catch (Exception e) {
				com.dralenia.common.log.Log.e(TAG, e.getMessage(), e);
			}
		}
		return this.id;
	}
	
	void setId(String id) {
		this.id = id;
	}
	
	public void randomize() {
		if(isSystemMode()) {
			initRandomFromSystem();
		} else {
			initRandomPersonal();
		}
	}
	
	/**
	 * Sets the mode of the picture board.
	 * 
	 * @param mode Can be one of the following: PIN_MODE, SYSTEM_MODE, USER_MODE
	 */
	public void toggle(int mode) {
		resetChosen();
		switch(mode) {
		case PIN_MODE:
			initPin();
			break;
		case SYSTEM_MODE:
			initRandomFromSystem();
			shuffle();
			break;
		case USER_MODE:
			boolean loaded = loadPersonalFromStorage();
			if(!loaded) {
				initRandomPersonal();
			}
			break;
		default:
			//Do nothing;
		}
	}
	
	/**
	 * 
	 * @param index The index of the picture which have been chosen as a part of the password secret.
	 */
	public void addChosen(int index) {
		// Stores the slot index, so the choice keeps naming the same picture after a reshuffle.
		chosen.add(i(index));
	}
	
	/**
	 * Adds a number to the end of the chosen array without any mapping!
	 * 
	 * @param x 
	 */
	public void addRealChosen(int x) {
		chosen.add(x);
	}

	/**
	 * Remove the last element from the chosen list.
	 */
	public void delLastChosen() {
		if(chosen.size() > 0)
			chosen.remove(chosen.size() - 1);
	}

	/**
	 * 
	 * @return The number of chosen pictures.
	 */
	public int getChosenCount() {
		return chosen.size();
	}

	/**
	 * A button is enabled if it is not already pressed, or it is pressed but its repetition is allowed by the security profile.
	 * 
	 * @param index Of the button on the picture board (in no special order! Its order matches on the GUI!)
	 * @return True if and only if a button is enabled.
	 */
	public boolean isEnabled(int index) {
		if(localSecurityProfile == null) {
			return false;
		}
		int i = i(index);
		boolean ok = true;
		// With repeat window r, a picture is blocked only when each of the last r choices is that
		// same slot. For example, r = 2 and recent choices [5, 5] block slot 5, while [5, 3] allow
		// it. Fewer than r choices never block.
		if(chosen.size() >= this.localSecurityProfile.getLocalFactorPwdRepeatDisabled()) {
			ok = this.localSecurityProfile.getLocalFactorPwdRepeatDisabled() == 0;
			for(int j = chosen.size() - localSecurityProfile.getLocalFactorPwdRepeatDisabled(); j < chosen.size(); j++) {
				if(!chosen.get(j).equals(i)) {//A different recent choice enables it
					ok = true;
					break;
				}
			}
		}
		// A set maximum length disables every picture once reached.
		return ok && chosen.size() < this.localSecurityProfile.getLocalFactorMaxPwdLength();
	}

	public boolean isDoneEnabled() {
		if(localSecurityProfile == null) {
			return false;
		}
		return chosen.size() >= this.localSecurityProfile.getLocalFactorMinPwdLength();
	}

	/**
	 * Sets the chosen array to an empty value.
	 * 
	 * @return The concatenated hashes of the chosen pictures, or null if nothing was chosen.
	 */
	public byte[] resetChosen() {
		// Hashes are concatenated in choice order: three choices of n-byte hashes give 3n bytes.
		// The list is emptied in every case.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for(int i: chosen) {
			byte[] b = checkedHash(i);
			os.write(b, 0, b.length);
		}
		chosen.clear();
		if(os.size() <= 0)
			return null;
		return os.toByteArray();
	}
	
	/**
	 * Sets the local security profile used for hashing and choice checks.
	 * 
	 * @param localSecurityProfile
	 */
	public void setSecurityProfile(PeigLocalSecurityProfile localSecurityProfile) {
		this.localSecurityProfile = localSecurityProfile;
	}

	/**
	 * Initializes the count pin entry images from the system resource directory.
	 */
	private void initPin() {
		// PIN pictures are taken in fixed order pin_01 to pin_count and placed through the
		// shuffler.
		String[] chosenPaths = getPaths(PIN_MODE, count);
		for(int i = 0; i < chosenPaths.length; i++) {
			com.dralenia.common.log.Log.d(TAG, "Loading image of path: " + chosenPaths[i]);
			setData(chosenPaths[i], i);
		}
	}

	/**
	 * Loads randomly chosen system images from the built-in resources.
	 */
	private void initRandomFromSystem() {
		String[] allPaths = getPaths(SYSTEM_MODE, SYSTEM_PICTURES_COUNT);
		// Picks count distinct pictures out of the 16 built-in pwd_ images.
		int[] rndIndices = generateRandomNumbers(count, allPaths.length);

		String[] chosenPaths = new String[rndIndices.length];
		String[] chosenPathsBackup = new String[rndIndices.length];
		for(int i = 0; i < chosenPaths.length; i++) {
			chosenPaths[i] = allPaths[rndIndices[i]];
		}
		for(int i = 0; i < chosenPaths.length; i++) {
			com.dralenia.common.log.Log.d(TAG, "Loading image of path: " + chosenPaths[i]);
			setData(chosenPaths[i], i);
		}
	}

	private void initRandomPersonal() {
		I[] loaded = imProcessor.getRandomPersonal(count, STORE_DIMENSION);
		if(loaded != null) {
			for(int i = 0; i < loaded.length; i++) {
				// Fewer returned images than count leave the remaining slots unchanged.
				setData(null, loaded[i], null, i);
			}
		} else {
			com.dralenia.common.log.Log.d(TAG, "Loaded pictures are null!");
		}
	}
	
	private void setData(String path, int index) {
		I image = fetchImage(path);
		setData(path, image, null, index);
	}
	
	private void setData(String path, I image, byte[] hash, int index) {
		// index is a screen position. A null hash makes the next checkedHash recompute it from the
		// image.
		int i = i(index);
		paths[i]  = path;
		images[i] = image;
		hashes[i] = hash;
	}

	private I fetchImage(String path) {
		if(isPinPath(path) || isSystemImagePath(path)) {
			return imProcessor.loadSystemImage(path);
		} else {
			if(isStoragePath(path)) {
				I im = imProcessor.loadStorageImage(path);
				if(im == null) {
					// A missing plain image falls back to its backup copy, which is then saved
					// back under the plain path.
					im = imProcessor.loadStorageImage(path + PIC_BOARD_MODEL_BACKUP_SUFFIX);
					if(im != null) {
						imProcessor.saveStorageImage(path, im);
					}
				}
				return im;
			} else {
				//Program logic error! Stop execution!
				throw new RuntimeException("Bad path");
			}
		}
	}

	private void init(int count) {
		this.count = count;
		paths = new String[count];
		images = (I[])new Object[count];
		hashes = new byte[count][];
		shuffler = new int[count];
		// Starts as the identity mapping and is shuffled right away. Creating chosen here also
		// clears earlier choices.
		for(int i = 0; i < shuffler.length; i++) {
			shuffler[i] = i;
		}
		shuffle();
		chosen = new ArrayList<Integer>();
	}
	
	public int i(int index) {
		return shuffler[index];
	}

	private void setPersonalAt(int index) {
		I image = imProcessor.getPersonal(STORE_DIMENSION);
		setData(null, image, null, index);
	}
	
	private void setRandomFromSystemAt(int index) {
		String[] allPaths = getPaths(SYSTEM_MODE, SYSTEM_PICTURES_COUNT);
		// When every built-in picture is already on the board, no unused one exists to draw.
		if(allPaths.length == count) {
			return;
		}
		Random rand = new Random();
		Set<String> currSet = new HashSet<String>(2 * paths.length);
		for(int i = 0; i < paths.length; i++) {
			currSet.add(paths[i]);
		}
		int rnd;
		// Draws until it hits a path not on the board; terminates only because fewer than all
		// pictures are in use.
		for(rnd = rand.nextInt(allPaths.length); currSet.contains(allPaths[rnd]); rnd = rand.nextInt(allPaths.length)) {
		}
		String next = allPaths[rnd];
		setData(next, index);
	}

	/**
	 * Returns count distinct values in [0, max). count must not exceed max, or the draw loop never
	 * ends. When max equals count, the result is 0..count-1 in order.
	 */
	private int[] generateRandomNumbers(int count, int max) {
		Random rand = new Random();
		int[] ret = new int[count];
		Set<Integer> numbers = new HashSet<Integer>();
		boolean notRand = max == count;
		for(int k = 0; k < count; k++) {
			if(notRand) {
				ret[k] = k;
			} else {
				int rnd;
				for(rnd = rand.nextInt(max); numbers.contains(rnd); rnd = rand.nextInt(max));
				ret[k] = rnd;
				numbers.add(ret[k]);
			}
		}
		return ret;
	}
	
	/**
	 * Loads the personal images from the storage.
	 * 
	 * @return True if at least one image was loaded.
	 */
	private boolean loadPersonalFromStorage() {
		boolean ret = false;
		for(int i = 0; i < count; i++) {
			// Works on slots directly, without the shuffler. Missing files clear their slot, so a
			// partly loaded board can have empty slots.
			String storagePath = getPath(USER_MODE, i);
			ret |= loadPersonalFromStorage(storagePath, i);
		}
		return ret;
	}

	private boolean loadPersonalFromStorage(String storagePath, int i) {
		I im = imProcessor.loadStorageImage(storagePath);
		if(im != null) {
			paths[i] = storagePath;
			images[i] = im;
			return true;
		} else {
			paths[i] = null;
			images[i] = null;
			return false;
		}
	}

	private String makeStoragable(int i) throws IOException {
		if(!isStoragePath(paths[i])) {//Save images not yet in storage to a storage path
			I im = images[i];
			String outputPath = getPath(USER_MODE, i);
			boolean success = imProcessor.saveStorageImage(outputPath, im);
			// The path is switched to storage if either copy was saved. Otherwise the slot keeps
			// its old path and store refuses to proceed.
			success |= imProcessor.saveStorageImage(outputPath + PIC_BOARD_MODEL_BACKUP_SUFFIX, im);
			com.dralenia.common.log.Log.d(TAG, "Checkd path success: " + success);
			if(success) {
				paths[i] = outputPath;
			}
		}
		return paths[i];
	}
	
	private String[] getPaths(int mode, int count) {
		String[] paths = new String[count];
		for(int i = 0; i < paths.length; i++) {
			paths[i] = getPath(mode, i);
		}
		return paths;
	}
	
	private String getPath(int mode, int i) {
		// One-based, zero-padded to two digits: i = 0 gives "01" and i = 9 gives "10". Examples
		// are pwd_03.png and PBM_IC-<id>-01.png.
		String is = (i < 9 ? "0" : "") + (i + 1);
		if(mode == USER_MODE) {
			return IMAGE_STORAGE_PREFIX + getId() + "-" + is + ".png";
		} else {
			return PREFIXES[mode] + is + ".png";
		}
	}

	private I checkedImage(int i) {
		if(images[i] == null && paths[i] != null) {
			images[i] = fetchImage(paths[i]);
		}
		return images[i];
	}
	
	private byte[] checkedHash(int i) {
		if(hashes[i] == null) {
			I im = checkedImage(i);
			try {
				// The hash depends on localSecurityProfile. On failure it stays null and is
				// retried on the next call.
				hashes[i] = PeigCoreMath.createLocalFactorHash(imProcessor.getImageData(im), localSecurityProfile);
			} catch (Exception e) {
				com.dralenia.common.log.Log.e(TAG, e);
			}
		}
		return hashes[i];
	}
	
	public int getMode() {
		// The mode is decided by slot 0 alone; a null or storage path counts as USER_MODE.
		if(isSystemImagePath(paths[0])) {
			return SYSTEM_MODE;
		} else if(isPinPath(paths[0])) {
			return PIN_MODE;
		} else {
			return USER_MODE;
		}
	}
	
	public boolean isFullFilled() {
		for(int i = 0; i < paths.length; i++) {
			if(paths[i] == null && images[i] == null) {
				return false;
			}
		}
		return true;
	}

	private boolean isSystemMode() {
		return getMode() == SYSTEM_MODE;
	}

	private boolean isPinPath(String path) {
		return path != null && path.startsWith(IMAGE_PIN_PREFIX);
	}

	private boolean isSystemImagePath(String path) {
		return path != null && path.startsWith(IMAGE_SYSTEM_PREFIX);
	}
	
	private boolean isStoragePath(String path) {
		return path != null && path.startsWith(IMAGE_STORAGE_PREFIX);
	}

	private static boolean isStorableHash(byte[] hash) {
		return hash != null && hash.length > 0;
	}

	public void checkUnused(PeigCoreStore store, PeigCoreIOEnv coreIO) {
		try {
			//Creates set of all pbm ids
			HashSet<String> unused = new HashSet<String>(getAllIds(store.getPeigStoreDisc()));
			//Removes all pbm ids, which are in use
			for(PeigLocalFactorMemRecord mem: store.getLf()) {
				for(PeigLocalFactorBaseRecord rec: mem.getLFRecord()) {
					if(rec.getLocalFactorTechnologyIndex() == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD) {
						unused.remove(rec.getLfInternalId());
					}
				}
			}
			//Remove left pbm ids, which are unused
			for(String id: unused) {
				boolean deleted = coreIO.localFactorDeleted(id);
				com.dralenia.common.log.Log.d(TAG, "Picture board with id: " + id + " deleted " + (deleted ? "successfully." : "unsuccessfully."));
			}
			if(unused.size() > 0) {
				this.storeIds();
			}
		} catch(Exception e) {
			//User must not be disturbed
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for(int i = 0; i < paths.length; i++) {
			if(i != 0) {
				sb.append(", ");
			}
			sb.append(paths[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	public static final class PictureSaveLoad implements Mapable {
		private String path;
		private byte[] hash;
		
		public PictureSaveLoad() {
			
		}
		
		private PictureSaveLoad(String path, byte[] hash) {
			this.path = path;
			this.hash = hash;
		}
		
		@Override
		public void map(MappedObject mappedObject) {
			mappedObject.add("path", path);
			mappedObject.add("hash", hash);
		}

		@Override
		public void unmap(MappedObject mappedObject) {
			path = mappedObject.getString("path");
			hash = mappedObject.getByteArray("hash");
		}
	}
	
	
	
	public static final class IdsSaveLoad implements Mapable {
		private List<String> ids = new ArrayList<String>();
		
		public IdsSaveLoad() {
			
		}
		
		public IdsSaveLoad(List<String> ids) {
			this.ids = ids;
		}

		@Override
		public void map(MappedObject mappedObject) {
			mappedObject.add("ids", ids);
		}

		@Override
		public void unmap(MappedObject mappedObject) {
			ids = mappedObject.getList("ids", String.class, ids);
		}
		
		public List<String> getIds() {
			return ids;
		}
	}
}

/*
 * Decodes images from files or byte arrays into reference-counted bitmaps and shrinks oversized
 * images so that neither side exceeds MAX_BITMAP_SIZE. Each decode first reads only the image
 * bounds, then picks a power-of-two sample size. At sample size 1 it decodes into a pooled bitmap
 * of exactly that size; otherwise it decodes into a fresh bitmap and hands it to the pool to wrap.
 * The class also rescales pooled bitmaps, wraps copies of PDF renderings, and forwards memory
 * release to the shared BitmapPool.
 */
package com.jalrevex.elviajero2014.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.content.MemoryManager;
import com.jalrevex.elviajero2014.content.delegates.IContentLifecycle;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.foliomodel.Asset;
import com.jalrevex.elviajero2014.foliomodel.Dimension;
import com.jalrevex.elviajero2014.foliomodel.Overlay;
import com.jalrevex.elviajero2014.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2014.model.Article;
import com.jalrevex.elviajero2014.utils.BitmapUtils;
import com.jalrevex.elviajero2014.utils.DeviceUtils;
import com.jalrevex.elviajero2014.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory {
	
	@Inject
	static DeviceUtils _deviceUtils;
	
	@Inject
	FileUtils _fileUtils;
	
	@Inject
	SettingsService _settingService;
	
	@Inject
	BitmapUtils _bitmapUtils;
	
	@Inject
	BitmapPool _bitmapPool;
	
	@Inject
	FolioViewModel _model;
	
	@Inject
	MemoryManager _memoryManager;
	
	/**
	 * The limit is computed once, when the class loads, from the system display metrics, so it
	 * does not change afterwards.
	 */
	public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();

	@Inject
	public BitmapFactory(){
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Returns the same Options after decoding, with inBitmap set to the new bitmap, or to null on
	 * failure, so that a caller passing it back on the next call can reuse that bitmap. With null
	 * options, it creates mutable options at the minimum sample size. If passed options hold an
	 * inBitmap that is subsampled or differs in size from the asset, that bitmap is recycled and
	 * dropped so the decoder allocates a new one. If options arrive without an inBitmap, the
	 * caller's sample size is kept.
	 */
	public  Options decodeAssetWithoutBitmapPool(Article article, Overlay overlay, IContentLifecycle.LifecycleState lifecycleState, Asset asset, Options options) {
		if(options==null){
			options = new Options();
			options.inMutable = true;
			options.inSampleSize = getMinimumInSampleSize(asset.size);
		}else{
			if(options.inBitmap!=null){
				if(	options.inSampleSize!=1 || !(asset.size.width == options.inBitmap.getWidth() && asset.size.height == options.inBitmap.getHeight())){
					options.inBitmap.recycle();
					options.inBitmap = null;
					options.inSampleSize = getMinimumInSampleSize(asset.size);
				}
			}
		}
		Bitmap result = null;
		String assetPath = asset.uri.getPath();

		try {
			result = android.graphics.BitmapFactory.decodeFile(assetPath, options);
		} catch (OutOfMemoryError oom) {
			// On out-of-memory the memory manager is notified for this overlay and state, and
			// result stays null.
			_memoryManager.onOutOfMemory(overlay, lifecycleState); 
		}
		options.inBitmap = result;
		return options;		
	}
	
	/**
	 * Decodes the image stored at the given file path.
	 */
	public RefCountedBitmap decodeFile(String pathName) {
		RefCountedBitmap result = null;

		// The path is normalized before it is used, both for reading the bounds and for the real
		// decode.
		pathName = _fileUtils.normalizeUnicodeInFilePath(pathName);
		
		Dimension dimension = getDimensions(pathName);
		int inSampleSize = getMinimumInSampleSize(dimension);
		Dimension scaledDimension = getScaledDimensions(dimension, inSampleSize);
		
		// At sample size 1, if the pool has no bitmap of this size, nothing is decoded and the
		// method returns null.
		if (inSampleSize == 1) { 
			// Without sub-sampling the resulting bitmap gets the same size than 'dimensions'; we can try to recycle an available bitmap.
			result = _bitmapPool.getBitmap(scaledDimension, Bitmap.Config.ARGB_8888, false);
			if (result != null) {
				Options options = _bitmapUtils.createOptionsToRecycle(result.getBitmap(), inSampleSize);  
				Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(pathName, options);
				
				// Reuse succeeded only when the decoder wrote into the pooled bitmap itself; a
				// different or null return means the pooled bitmap is released and the call fails.
				if ((bitmap != null) && (bitmap == result.getBitmap())) {
					result.setOptions(options);
				} else {
					result.release();
					result = null;
				}
				
			}
 
		} else {
			// With subsampling, the output size cannot be matched against pooled bitmaps, so a
			// fresh bitmap is decoded and then wrapped by the pool.
			Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);  
			Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(pathName, options);
			result = _bitmapPool.refCountBitmap(bitmap, options);
		}

		if (result == null) {
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
		}
	
		return result;	
	}

	/**
	 * Decodes the image held in the given byte array.
	 */
	public RefCountedBitmap decodeByteArray(byte[] data, int offset, int length) {
		RefCountedBitmap result = null;
		
		Dimension dimension = getDimensions(data, offset, length);
		int inSampleSize = getMinimumInSampleSize(dimension);
		Dimension scaledDimension = getScaledDimensions(dimension, inSampleSize);
		
		if (inSampleSize == 1) { 
			// Without sub-sampling the resulting bitmap gets the same size than 'dimensions'; we can try to recycle an available bitmap.
			result = _bitmapPool.getBitmap(scaledDimension, Bitmap.Config.ARGB_8888, false);
			if (result != null) {
				// The sample size is the literal 1 here because this branch runs only when
				// inSampleSize is 1.
				Options options = _bitmapUtils.createOptionsToRecycle(result.getBitmap(), 1);  
				Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);

				if ((bitmap != null) && (bitmap == result.getBitmap())) {
					result.setOptions(options);
				} else {
					DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
					result.release();
					result = null;
				}
			}

		} else {
			Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);  
			Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
			result = _bitmapPool.refCountBitmap(bitmap, options);
		}

		if (result == null) {
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
		}
	
		return result;	
	}
	
	/**
	 * Compute the inSampleSize, if needed, so that neither side of the decoded bitmap exceeds MAX_BITMAP_SIZE
	 * @param dimension The decoded dimension
	 * @return The sample size
	 */
	public int getMinimumInSampleSize(Dimension dimension) {
		int inSampleSize = 1;
		
		if (	dimension.width > MAX_BITMAP_SIZE 		|| 
				dimension.height > MAX_BITMAP_SIZE		)
		{
			// Divides the longer side by the limit and rounds up. Example with MAX_BITMAP_SIZE
			// 2048 and a 5000x3000 image: ceil(5000/2048) = 3.
			int ratio = (dimension.width > dimension.height) ? (int)Math.ceil((double)dimension.width / MAX_BITMAP_SIZE) :
			(int)Math.ceil((double)dimension.height / MAX_BITMAP_SIZE);

			// Rounds the ratio up to the next power of two, so a ratio of 3 gives 2^ceil(1.58) =
			// 4, and the 5000x3000 image decodes at 1250x750.
			inSampleSize = (int) (Math.pow(2, Math.ceil((Math.log(ratio)) / Math.log(2))));
		}

		return inSampleSize;		
	}
	
	public Dimension getScaledDimensions(Dimension dimension, int inSampleSize) {
		Dimension scaledDimensions = null;

		if (inSampleSize < 1) {
			throw new IllegalArgumentException("inSample size must be greater than 0");
		} else if (inSampleSize == 1) {
			scaledDimensions = dimension;
		} else {
			// Integer division truncates, so a 3001-pixel side at sample size 4 becomes 750.
			scaledDimensions = new Dimension(dimension.width / inSampleSize, 
											 dimension.height / inSampleSize
											);
		}
		return scaledDimensions;
	}
	
	/**
	 * If the requested size differs from the source, draws the source stretched with filtering
	 * into a pooled bitmap of the requested size and returns that. The source is not released
	 * here, so its reference stays with the caller. When the size already matches, the source
	 * itself is returned.
	 */
	public RefCountedBitmap createScaledBitmap(RefCountedBitmap sourceBitmap, int width, int height) {
		Bitmap srcBitmap = sourceBitmap.getBitmap();
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		
		if ((width != srcWidth) || (height != srcHeight)) {
			sourceBitmap = _bitmapPool.getBitmap(new Dimension(width, height), Bitmap.Config.ARGB_8888, false);
			Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.setBitmap(sourceBitmap.getBitmap());
            canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, width, height), paint);
            // Options are cleared because this bitmap was produced by drawing, not by a decode
            // that the options would describe.
            sourceBitmap.setOptions(null);
		}

		return sourceBitmap;
	}
	
	public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {
		RefCountedPdfBitmap result = null; 
		if (bitmap != null) {
			// If the pool reports that a bitmap of this size and config cannot be allocated, it is
			// drained first to make room for the copy.
			if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {
				_bitmapPool.drain();
			}
			
			//Copy bitmap
			bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());

			// The pool wraps the copy, not the caller's bitmap, so the caller keeps ownership of
			// the original; a null input returns null.
			Options options = _bitmapUtils.createOptionsToRecycle(bitmap, 1);
			
			result = _bitmapPool.refCountPdfBitmap(bitmap, options);
		}
		return result;
		
	}
		
	public void releaseResources(boolean isLowMemory){
		_bitmapPool.releaseResources(isLowMemory);
	}

	
	// ********* Private methods *********
	
	private  Dimension getDimensions(String pathName) {
		// inJustDecodeBounds fills only outWidth and outHeight without allocating pixels; if
		// decoding fails, both are -1.
		Options options = new Options();
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(pathName, options);
		return new Dimension(options.outWidth, options.outHeight);
	}
	
	private  Dimension getDimensions(byte[] data, int offset, int length) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
		return new Dimension(options.outWidth, options.outHeight);
	}
	
	
	/**
	 * Picks the limit from the longer screen side: for example, 1920x1080 gives 2048 and 2560x1600
	 * gives 4096. Screens longer than 4096 are logged as unsupported and still get 4096.
	 */
	private static int getMaxBitmapSize() {
		int size = 2048;
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);

		if (screenSize <= 2048) {
			// keeps the default size
		} else if ((screenSize > 2048) && (screenSize <= 4096)) {
			size = 4096;
		} else {
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", screenSize);
			size = 4096;
		}

		DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", size);
		return size;
	}



}

/*
 * Image helpers for an Android app: fitting bitmaps to the display or to a width, sampling large
 * files while decoding, rotating, RenderScript blurring, and saving JPEGs to app-specific or
 * public picture folders. Files are written through writeBitmapToFile and shown through Glide
 * helpers that rebuild the same paths, so each saver and loader pair must agree on folder and
 * name; for example, a frame and its blurred copy both live in FRAMES_FOLDER_NAME. Every method is
 * static and keeps no state, and the folder and file name constants are the contract between
 * savers and loaders. One helper also stores raw recording bytes.
 */
package com.lordemex.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lordemex.api.BasicVideoInformation;
import com.phonegap.lordemex.R;

import logging.core.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils
{

	/**
	 * Factor applied to both sides before blurring; at 1.0 the blur input keeps the source size
	 * (800x600 stays 800x600), while 0.5 would give 400x300 and a cheaper blur.
	 */
	private static final float BITMAP_SCALE = 1.0F;
	/**
	 * Blur radius in pixels handed to ScriptIntrinsicBlur, which accepts values above 0 up to 25.
	 */
	private static final float BLUR_RADIUS = 15F;

	/**
	 * These folder names resolve either under the app's external files directory or under the
	 * public Pictures directory, depending on the isPrivate flag passed to writeBitmapToFile.
	 */
	private static final String GALLERY_FOLDER_NAME = "Lordemex";
	private static final String BACKGROUNDS_FOLDER_NAME = "backgrounds";
	private static final String FRAMES_FOLDER_NAME = "frames";
	private static final String RECORDING_FRAMES_FOLDER_NAME = "recording_frames";
	public static final String RECORDINGS_FOLDER_NAME = "recordings";

	private static final String BACKGROUND_FILE_NAME = "custom_bg.jpg";
	/**
	 * Format for camera snapshot names; getCameraSnapshotFileName("Front Door") yields "Front
	 * Door.jpg".
	 */
	private static final String FRAME_NAME = "%s.jpg";
	/**
	 * Prepended to a frame's file name for its blurred copy, so saveCurrentFrame and
	 * setCurrentFrameBlured must both use it.
	 */
	public static final String BLURRED_FILE_PREFIX = "blurred_";

    private static final String TAG = "PictureUtils";

	/**
	 * Requires an Activity context, because the cast fails with ClassCastException for an
	 * application or service context; the result is in pixels.
	 */
	public static int getDisplayHeight( Context context )
	{
		Point displaySize = new Point();
		( ( Activity )context ).getWindowManager().getDefaultDisplay().getSize( displaySize );
		return displaySize.y;
	}

	/**
	 * Fits the bitmap to the display along its longer side: landscape sources take the display
	 * width, and all others, squares included, take the display height. Example: 2000x1000 on a
	 * 1080-wide display gives aspect 2.0 and 1080x540; 1000x2000 on a 2220-high display gives
	 * 1110x2220.
	 */
	public static Bitmap getScaledBitmap( Bitmap source, Activity activity )
	{
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		int dstWidth = 0;
		int dstHeight = 0;
		float aspectRatio = 0f;

		Point displaySize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize( displaySize );

		if ( srcWidth > srcHeight )
		{
			aspectRatio = ( float )srcWidth / ( float )srcHeight;

			AppLogger.log(
				"getScaledBitmap: aspectRatio = " + srcWidth + " / " + srcHeight + " = " + aspectRatio );

			dstWidth = displaySize.x;
			dstHeight = Math.round( ( float )dstWidth / aspectRatio );
		}
		else
		{
			aspectRatio = ( float )srcHeight / ( float )srcWidth;

			dstHeight = displaySize.y;
			dstWidth = Math.round( ( float )dstHeight / aspectRatio );
		}

		AppLogger.log( "getScaledBitmap1: " + srcWidth + " " + srcHeight );
		AppLogger.log( "getScaledBitmap1: " + displaySize.x + " " + displaySize.y );
		AppLogger.log( "getScaledBitmap1: " + "aspectRatio = " + aspectRatio + " " + dstWidth + " "
			+ dstHeight );

		return Bitmap.createScaledBitmap( source, dstWidth, dstHeight, true );
	}

	/**
	 * Scales to the requested width and keeps proportions by dividing both sides by
	 * srcWidth/dstWidth. Example: 2000x1000 with dstWidth 500 gives ratio 4.0 and 500x250. A
	 * source narrower than dstWidth is enlarged.
	 */
	public static Bitmap getScaledBitmap( Bitmap source, Context context, int dstWidth )
	{
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		int scaledWidth = 0;
		int scaledHeight = 0;
		float aspectRatio = 0f;

		aspectRatio = ( float )srcWidth / ( float )dstWidth;

		scaledWidth = Math.round( ( float )srcWidth / aspectRatio );
		scaledHeight = Math.round( ( float )srcHeight / aspectRatio );

		AppLogger.log( "getScaledBitmap1: " + srcWidth + " " + srcHeight );
		AppLogger.log( "getScaledBitmap1: " + "aspectRatio = " + aspectRatio + " " + scaledWidth + " "
			+ scaledHeight );

		return Bitmap.createScaledBitmap( source, scaledWidth, scaledHeight, true );
	}

	public static Bitmap getScaledBitmap( String path, int destWidth, int destHeight )
	{
		// The first pass decodes only the header, so outWidth and outHeight are filled without
		// allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( path, options );

		float srcWidth = options.outWidth;
		float srcHeight = options.outHeight;

		AppLogger.log( "getScaledBitmap: " + "srcWidth = " + srcWidth + " " + "srcHeight = " + srcHeight );

        int inSampleSize;

		// Height decides the sample size when either side exceeds the target; otherwise width
		// does. Example: 4000x3000 into 1080x1920 gives round(3000/1920) = 2, so each side is
		// halved. When both sides already fit, the ratio is at most 1 and rounds to 0 or 1, which
		// the decoder treats as full size.
		if ( srcHeight > destHeight || srcWidth > destWidth )
		{
			inSampleSize = Math.round( srcHeight / destHeight );
		}
		else
		{
			inSampleSize = Math.round( srcWidth / destWidth );
		}

		// A fresh Options object leaves inJustDecodeBounds false, so the second decode returns
		// real pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;

		return BitmapFactory.decodeFile( path, options );
	}

	/**
	 * Samples the file down toward the display size in pixels; the path-and-size overload chooses
	 * the factor.
	 */
	public static Bitmap getScaledBitmap( String path, Activity activity )
	{
		Point displaySize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize( displaySize );

		return getScaledBitmap( path, displaySize.x, displaySize.y );
	}

	/**
	 * Detaches background drawables throughout the view tree and then empties each container, so
	 * the drawables no longer hold references back to the views.
	 */
	public static void unbindDrawables( View view )
	{
		if ( view.getBackground() != null )
		{
			view.getBackground().setCallback( null );
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
		// Children are unbound before removeAllViews, since after removal the child count is zero.
		if ( view instanceof ViewGroup && !( view instanceof AdapterView ) )
		{
			for ( int i = 0; i < ( ( ViewGroup )view ).getChildCount(); i++ )
			{
				unbindDrawables( ( ( ViewGroup )view ).getChildAt( i ) );
			}
			( ( ViewGroup )view ).removeAllViews();
		}
	}

	/**
	 * Rotates about the origin; createBitmap sizes the result to the rotated bounds, so 90 or 270
	 * degrees swaps width and height, and filtering smooths other angles.
	 */
	public static Bitmap rotate( Bitmap bitmap, int degrees )
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.setRotate( degrees );

		return Bitmap.createBitmap( bitmap, 0, 0, w, h, mtx, true );
	}

	/**
	 * Blur bitmap using RenderScript
	 */
	public static Bitmap blur( Context context, Bitmap bitmap )
	{
		// A scaled copy is made first, so the caller's bitmap is not the blur input; the U8_4
		// element expects 4-byte ARGB_8888 pixels.
		bitmap = Bitmap
				.createScaledBitmap( bitmap, Math.round( bitmap.getWidth() * BITMAP_SCALE ),
						Math.round( bitmap.getHeight() * BITMAP_SCALE ), false );

		// Output target with the same size and config as the input.
		Bitmap outBitmap = Bitmap.createBitmap( bitmap );
		RenderScript rs = RenderScript.create( context );

		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create( rs, Element.U8_4( rs ) );
		Allocation inAllocation = Allocation.createFromBitmap( rs, bitmap );
		Allocation outAllocation = Allocation.createFromBitmap( rs, outBitmap );

		script.setRadius( BLUR_RADIUS );
		script.setInput( inAllocation );
		script.forEach( outAllocation );
		// Results stay in the allocation until copied back, so the copy must come before the
		// allocations are destroyed.
		outAllocation.copyTo( outBitmap );

		// RenderScript objects hold native resources and are released after the copy; each call
		// creates and destroys its own context.
		inAllocation.destroy();
		outAllocation.destroy();
		script.destroy();
		rs.destroy();

		return outBitmap;
	}
	
	private static File getPrivateFile( Context context, String folderName, String fileName )
    {
        return new File( context.getExternalFilesDir( folderName ), fileName );
    } 
    
    private static File getPublicFile( String folderName, String fileName )
    {
        File destDir = getScreenshotPublicDir( folderName );
        return new File( destDir, fileName );
    }
    
    /**
     * Writes a JPEG at quality 90 and overwrites any file of that name. Returns the file, or null
     * when opening or writing throws IOException, for instance when the target directory does not
     * exist.
     */
    public static File writeBitmapToFile( Context context, Bitmap bitmap, String dirName, String fileName, boolean isPrivate )
    {
    	File imageFile = isPrivate ? getPrivateFile( context, dirName, fileName ) : getPublicFile( dirName, fileName );
		try
		{
			FileOutputStream fos = new FileOutputStream( imageFile );
			bitmap.compress( Bitmap.CompressFormat.JPEG, 90, fos );
			fos.close();
			
			return imageFile;
		}
		catch ( IOException e )
		{
			AppLogger.log( "writeBitmapToFile error." );
			return null;
		}
    }
	
	public static void saveCustomBackground( Context context, Bitmap bitmap )
	{
	    // The name is fixed, so each call replaces the previous background; getCustomBgPicture
	    // resolves the same path.
	    writeBitmapToFile( context, bitmap, BACKGROUNDS_FOLDER_NAME, BACKGROUND_FILE_NAME, true );
	}
	
	public static void setCustomBgPicture( Context context, ImageView view )
	{
	    setCustomBackgroundToView( context, view );
	}
	
	public static File getCustomBgPicture( Context context )
    {
        // Must match the path that saveCustomBackground writes.
        return new File( context.getExternalFilesDir( BACKGROUNDS_FOLDER_NAME ), BACKGROUND_FILE_NAME );
    } 

	/**
	 * Uses the current time in milliseconds to keep names distinct, writes to the public gallery
	 * folder and asks the media scanner to index the file so gallery apps list it; nothing is
	 * scanned when the write returned null.
	 */
	public static void saveBitmapToGallery( Context context, Bitmap bitmap )
	{
		String fileName = "camera_" + System.currentTimeMillis() + ".jpg";
		File imageFile = writeBitmapToFile( context, bitmap, GALLERY_FOLDER_NAME, fileName, false );
		if ( imageFile != null )
		{
			MediaScannerConnection.scanFile( context,
				new String[] { imageFile.getAbsolutePath() }, null, null );
		}
	}
	
	public static void saveCurrentFrame( Context context, Bitmap bitmap, String fileName )
	{
		AppLogger.log( "saveCurrentFrame " + fileName );

		// The sharp copy is written first, so it survives even when blurring fails.
		writeBitmapToFile( context, bitmap, FRAMES_FOLDER_NAME, fileName, true );
		
		// Any exception from blurring or from the second write is swallowed, which leaves only the
		// sharp frame on disk.
		try
		{
			Bitmap blurredBitmap = PictureUtils.blur( context, bitmap );
			writeBitmapToFile( context, blurredBitmap, FRAMES_FOLDER_NAME, BLURRED_FILE_PREFIX + fileName, true );
		}
		catch ( Exception e )
		{
			
		}
	}

	/**
	 * Writes only the sharp frame, into the same folder as saveCurrentFrame, and makes no blurred
	 * counterpart.
	 */
	public static void saveRecordingCurrentFrame( Context context, Bitmap bitmap, String fileName )
	{
		AppLogger.log( "saveCurrentFrame " + fileName );
		writeBitmapToFile( context, bitmap, FRAMES_FOLDER_NAME, fileName, true );
	}
	
	/**
	 * Loads the copy that saveCurrentFrame stored under the blurred prefix, bypassing Glide caches
	 * because frames are overwritten under the same name.
	 */
	public static void setCurrentFrameBlured( Context context, ImageView view, String fileName )
    {
        setStoredPictureToViewWithoutCache( context, view, FRAMES_FOLDER_NAME, BLURRED_FILE_PREFIX + fileName );
    }
	
	/**
	 * Returns whether the frame file exists when the call is made; Glide still loads the image
	 * asynchronously either way.
	 */
	public static boolean setCurrentFrameSharp( Context context, ImageView view, String fileName )
	{
	    return setStoredPictureToViewWithoutCache( context, view, FRAMES_FOLDER_NAME, fileName );
	}
	
	public static String getCameraSnapshotFileName( String cameraName )
	{
	    return String.format( FRAME_NAME, cameraName );
	}
    
	/**
	 * The name comes from getThumbnailFilename, so setRecordingThumbnailToView finds the file only
	 * when given the same cameraId and dateTime.
	 */
	public static void saveRecordingThumbnail( Context context, Bitmap bitmap, String cameraId, String dateTime )
	{
		writeBitmapToFile( context, bitmap, RECORDING_FRAMES_FOLDER_NAME, getThumbnailFilename( cameraId, dateTime ), true );
	}


	public static void setRecordingThumbnailToView( Context context, ImageView view, String cameraId, String dateTime )
	{
		setStoredPictureToViewWithCache( context, view, RECORDING_FRAMES_FOLDER_NAME, getThumbnailFilename( cameraId, dateTime ) );
	}

	private static void setCustomBackgroundToView( Context context, ImageView view )
	{

		// Shows blue_background while loading and bg_dashboard_1 when the file is missing or fails
		// to decode; caches are skipped so a background newly saved under the same name appears at
		// once.
		Glide.with( context )
				.load( getCustomBgPicture( context ) )
				.apply( new RequestOptions()
						.placeholder( R.drawable.blue_background )
						.error( R.drawable.bg_dashboard_1 )
						.fallback( R.drawable.bg_dashboard_1 ) )
				.apply( new RequestOptions()
						.diskCacheStrategy( DiskCacheStrategy.NONE )
						.skipMemoryCache( true ) )
				.transition( DrawableTransitionOptions.withCrossFade() )
				.into( view );
	}
	
	/**
	 * Uses Glide's default caching, which suits thumbnails written once per name; the return value
	 * reports whether the file exists at call time, not whether the load succeeded.
	 */
	private static boolean setStoredPictureToViewWithCache( Context context, ImageView view, String folderName, String pictureName )
	{
		File pictureFile = new File( context.getExternalFilesDir( folderName ), pictureName );
		Glide.with( context )
				.load( pictureFile )
				.transition( DrawableTransitionOptions.withCrossFade() )
				.into( view );
		return pictureFile.exists();
	}


	/**
	 * Like the cached variant but skips memory and disk caches, which frames rewritten under one
	 * name need, since a cache would keep showing the old image.
	 */
	private static boolean setStoredPictureToViewWithoutCache( Context context, ImageView view, String folderName, String pictureName )
	{
		File pictureFile = new File( context.getExternalFilesDir( folderName ), pictureName );
		Glide.with( context )
				.load( pictureFile )
				.apply( new RequestOptions()
						.diskCacheStrategy( DiskCacheStrategy.NONE )
						.skipMemoryCache( true ) )
				.transition( DrawableTransitionOptions.withCrossFade() )
				.into( view );
		return pictureFile.exists();
	}
    
    /**
     * Creates the folder under the public Pictures directory when it is absent, so a file inside
     * it can be opened for writing.
     */
    private static File getScreenshotPublicDir( String dirName )
    {
        File destDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), dirName );
        
        if ( !destDir.exists() )
        {
            destDir.mkdirs();
        }
        
        return destDir;
    }
    
    private static String getThumbnailFilename( String cameraId, String dateTime )
    {
		// Only spaces in the id are removed. Example: cameraId "Cam 1" with dateTime d gives d +
		// "_Cam1.jpg".
		return dateTime + "_" + cameraId.replaceAll(" ", "" ) + ".jpg";
    }

	/**
	 * Saves raw video bytes as name + date + ".3gp" in the app's recordings folder. An existing
	 * file with that name is kept and nothing is written, so repeated calls for one recording
	 * write it once; write errors are caught and not reported.
	 */
	public static void downloadRecording( Context context, byte[] recordData, BasicVideoInformation information )
	{
		String fileName = information.getName() + information.getDate() + ".3gp";

		File file = new File( context.getExternalFilesDir( PictureUtils.RECORDINGS_FOLDER_NAME ), fileName );

		if ( file.exists() )
		{
			AppLogger.log( "showVideoStream: file " + fileName + " is already exist." );
			return;
		}

		try
		{
			FileOutputStream outputStream = new FileOutputStream( file );
			outputStream.write( recordData );
			outputStream.flush();
			outputStream.close();
		}
		catch ( IOException e )
		{

		}
	}
}

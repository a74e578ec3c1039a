/*
 * Loads images from file paths into Drawables or Bitmaps through a lazily created singleton. Its
 * load methods are synchronized on that one instance, so decodes from different threads run one at
 * a time. In both loadBitmap methods, decode failures, including running out of memory, are
 * printed and reported as a null result instead of being thrown.
 */
package com.sellador.godaesang.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.sellador.godaesang.AppLog;

import java.io.File;

public class ImageFactory {

    private static final String TAG = ImageFactory.class.getSimpleName();

    private static ImageFactory mInstance = null;

    private ImageFactory() {
        AppLog.i( TAG, "ImageFactory()" );
    }

    public static ImageFactory getInstance() {
        if( mInstance == null ) {
            mInstance = new ImageFactory();
        }

        return mInstance;
    }

    public synchronized Drawable loadDrawable(String path) {
        return Drawable.createFromPath( path );
    }

    public synchronized Bitmap loadBitmap(String path) {
        Bitmap _bitmap = null;

        try {
            // decodeFile returns null when the file is missing or not a decodable image; an
            // OutOfMemoryError from a large image is caught below and also yields null.
            _bitmap = BitmapFactory.decodeFile( path );
        } catch( Exception e ) {
            e.printStackTrace();
        } catch( OutOfMemoryError e ) {
            e.printStackTrace();
        }

        return _bitmap;
    }

    // decodes the file and scales it to the given width, keeping the aspect ratio
    public synchronized Bitmap loadBitmap(String path, int width) {
        Bitmap _bitmap = null;

        try {
            File file = new File( path );

            if( file.exists() ) {
                final BitmapFactory.Options _options = new BitmapFactory.Options();
                // Decodes at full resolution, and with inJustDecodeBounds false the same call
                // reads the pixels and fills outWidth and outHeight.
                _options.inSampleSize           = 1;
                _options.inJustDecodeBounds     = false;
                _options.inDither               = false;
                _options.inPurgeable            = true;

                Bitmap _source = BitmapFactory.decodeFile( path, _options );
                // A missing or undecodable file skips scaling and returns null.
                if( _source != null ) {
                    int _width  = _options.outWidth;
                    int _height = _options.outHeight;

                    // One factor scales both sides, e.g. an 800x600 image with width 400 gives
                    // ratio 0.5 and a 400x300 result, while width 1600 enlarges it to 1600x1200.
                    float _ratio = (float)width / _width;
                    _width  = Math.round( _width * _ratio );
                    _height = Math.round( _height * _ratio );

                    // Filtering is on so the resized pixels are smoothed.
                    _bitmap = Bitmap.createScaledBitmap( _source, _width, _height, true );
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
            _bitmap = null;
        } catch( Throwable t ) {
            t.printStackTrace();
            _bitmap = null;
        }

        return _bitmap;
    }
}

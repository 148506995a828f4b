// Replacement for VolleyPlus' com.android.volley.cache.plus.ImageRequest: fetches an image and
// decodes it to a BitmapDrawable no larger than the given max size, in the given Bitmap.Config.
package com.android.volley.cache.plus;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ImageRequest extends Request<BitmapDrawable> {

    /** Decodes one image at a time, so that large images are not held in memory together. */
    private static final Object DECODE_LOCK = new Object();

    private final Resources mResources;
    private final Response.Listener<BitmapDrawable> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final Bitmap.Config mDecodeConfig;

    /**
     * A max size of 0 leaves that side unbounded. The content resolver serves local content
     * urls in VolleyPlus; the callers here load over HTTP only and pass null.
     */
    public ImageRequest(String url, Resources resources, ContentResolver contentResolver,
            Response.Listener<BitmapDrawable> listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mResources = resources;
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mDecodeConfig = decodeConfig;
    }

    @Override
    protected Response<BitmapDrawable> parseNetworkResponse(NetworkResponse response) {
        synchronized (DECODE_LOCK) {
            try {
                Bitmap _bitmap = decode(response.data);
                if (_bitmap == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(new BitmapDrawable(mResources, _bitmap),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options _options = new BitmapFactory.Options();
        _options.inPreferredConfig = mDecodeConfig;
        if (mMaxWidth <= 0 && mMaxHeight <= 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, _options);
        }
        // First read only the size, then decode at the largest power-of-two reduction that still
        // covers the bound, and scale the rest of the way.
        _options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, _options);
        int _width = _options.outWidth;
        int _height = _options.outHeight;
        if (_width <= 0 || _height <= 0) {
            return null;
        }
        float _scale = 1f;
        if (mMaxWidth > 0) {
            _scale = Math.min(_scale, (float) mMaxWidth / _width);
        }
        if (mMaxHeight > 0) {
            _scale = Math.min(_scale, (float) mMaxHeight / _height);
        }
        int _sampleSize = 1;
        while (_sampleSize * 2 * _scale <= 1f) {
            _sampleSize *= 2;
        }
        _options.inJustDecodeBounds = false;
        _options.inSampleSize = _sampleSize;
        Bitmap _bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, _options);
        if (_bitmap == null || _scale >= 1f) {
            return _bitmap;
        }
        int _targetWidth = Math.max(1, Math.round(_width * _scale));
        int _targetHeight = Math.max(1, Math.round(_height * _scale));
        if (_bitmap.getWidth() <= _targetWidth && _bitmap.getHeight() <= _targetHeight) {
            return _bitmap;
        }
        Bitmap _scaled = Bitmap.createScaledBitmap(_bitmap, _targetWidth, _targetHeight, true);
        if (_scaled != _bitmap) {
            _bitmap.recycle();
        }
        return _scaled;
    }

    @Override
    protected void deliverResponse(BitmapDrawable response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}

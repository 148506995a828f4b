/*
 * Starts the camera, the gallery picker or the system cropper for a host activity, and each result
 * comes back to its onActivityResult under one of three request codes. The camera and the cropper
 * both write to one JPEG in CommonUtil.getDir(). A usual flow is takePhoto or pickPhoto, then
 * cropPhoto with the resulting Uri, then reading getTempPath(). Each later capture or crop
 * overwrites the earlier file.
 */
package cn.obvoto.frame.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、从相册选取和裁剪头像。结果在activity的onActivityResult里：
 * 拍照101（图片在getTempPath()），相册102（data.getData()），裁剪103（图片在getTempPath()）。
 */
public class PhotoUtil {
    public static final int REQUEST_TAKE_PHOTO = 101;
    public static final int REQUEST_PICK_PHOTO = 102;
    public static final int REQUEST_CROP_PHOTO = 103;

    private final Activity mActivity;
    private final File mTempFile;

    public PhotoUtil(Activity activity) {
        mActivity = activity;
        // Every instance uses the same file name, so two instances share one temp file.
        mTempFile = new File(CommonUtil.getDir(), "photo_temp.jpg");
    }

    /**
     * The one file that the camera and the crop write to.
     */
    public File getTempPath() {
        return mTempFile;
    }

    /**
     * @throws IllegalAccessException when no camera app can take the picture
     */
    public void takePhoto() throws IllegalAccessException {
        Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null from resolveActivity means no installed app handles image capture, and starting
        // the intent would throw. The checked exception makes callers handle that case.
        if (_intent.resolveActivity(mActivity.getPackageManager()) == null) {
            throw new IllegalAccessException("no camera app");
        }
        _intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
        mActivity.startActivityForResult(_intent, REQUEST_TAKE_PHOTO);
    }

    public void pickPhoto() {
        Intent _intent = new Intent(Intent.ACTION_PICK);
        _intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(_intent, REQUEST_PICK_PHOTO);
    }

    /**
     * Crops uri to a square JPEG written to the temp file.
     */
    public void cropPhoto(Uri uri) {
        Intent _intent = new Intent("com.android.camera.action.CROP");
        _intent.setDataAndType(uri, "image/*");
        _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        _intent.putExtra("crop", "true");
        // A 1:1 aspect with 300 by 300 output gives a 300-pixel square. Setting return-data to
        // false makes the cropper write to EXTRA_OUTPUT instead of returning a bitmap in the
        // result.
        _intent.putExtra("aspectX", 1);
        _intent.putExtra("aspectY", 1);
        _intent.putExtra("outputX", 300);
        _intent.putExtra("outputY", 300);
        _intent.putExtra("scale", true);
        _intent.putExtra("return-data", false);
        _intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
        _intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(_intent, REQUEST_CROP_PHOTO);
    }
}

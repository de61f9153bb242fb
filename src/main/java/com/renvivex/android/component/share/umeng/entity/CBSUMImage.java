/*
 * Extends the share SDK's image media so that its byte output is re-encoded as JPEG with a
 * configurable width and quality. Each constructor passes its image source unchanged to UMImage,
 * and both fields start at 480 and 80. toByte and asBinImage read the fields at call time, so
 * setWidth and setQuality affect only later calls.
 */
package com.renvivex.android.component.share.umeng.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.android.component.graphicsutils.GraphicsUtils;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 自定义的UMImage，添加了压缩的方法
 */
public class CBSUMImage extends UMImage {
	
	private static final String TAG = CBSUMImage.class.getName();
	
	public static final int ImageWidth = 480;
	public static final int ImageQuality = 80;
	public static final int LinkImageWidth = 64;
	public static final int LinkImageQuality = 80;
	
	private int width = ImageWidth;
	private int quality = ImageQuality;

	public CBSUMImage(Context context, int resId) {
		super(context, resId);
	}
	
	public CBSUMImage(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}
	
	public CBSUMImage(Context context, File file) {
		super(context, file);
	}
	
	public CBSUMImage(Context context, String url) {
		super(context, url);
	}
	
	public CBSUMImage(Context context, byte[] data) {
		super(context, data);
	}
	
	/**
	 * 获取修改宽度
	 */
	public int getWidth() {
		return this.width;
	}
	
	/**
	 * 设置宽度
	 */
	public void setWidth(int width){
		this.width = width;
	}
	
	/**
	 * 获取图片质量
	 */
	public int getQuality() {
		return quality;
	}

	/**
	 * 设置图片质量
	 */
	public void setQuality(int quality) {
		this.quality = quality;
	}

	@Override
	public byte[] toByte() {
		// Only non-null bytes are handed to GraphicsUtils.compressBitmap with the current width,
		// quality and JPEG format; a null from the superclass is returned as is.
		byte[] imgBytes = super.toByte();
		if(imgBytes != null)
			return GraphicsUtils.compressBitmap(imgBytes, this.width, this.quality, Bitmap.CompressFormat.JPEG);
		return imgBytes;
	}
	
	@Override
	public byte[] asBinImage() {
		// Same null check and recompression as toByte, applied to the binary form of the image.
		byte[] imgBytes = super.asBinImage();
		if(imgBytes != null)
			return GraphicsUtils.compressBitmap(imgBytes, this.width, this.quality, Bitmap.CompressFormat.JPEG);
		return imgBytes;
	}

}

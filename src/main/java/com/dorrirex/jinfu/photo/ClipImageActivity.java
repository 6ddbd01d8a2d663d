package com.dorrirex.jinfu.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrirex.jinfu.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a square out of an image file: the image is shown fitted (enlarged only as far as the frame
 * needs) under a square frame in the middle, and dragging moves it. "确定" writes the framed square
 * as a PNG in the cache dir and returns RESULT_OK with its path under {@link #EXTRA_CROP_IMAGE};
 * "取消", back, or an image that cannot be decoded return RESULT_CANCELED.
 */
public class ClipImageActivity extends Activity
		implements View.OnClickListener, View.OnTouchListener, View.OnLayoutChangeListener {

	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_CROP_IMAGE = "crop_image";
	private static final int MAX_SIDE = 1024; // larger images are decoded subsampled to within this

	private ImageView mImage;
	private View mFrame;
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private int mWidth, mHeight, mSide; // view size and frame side in view pixels; 0 until laid out
	private float mScale, mDx, mDy, mLastX, mLastY;

	public static void startActivity(Activity activity, String path, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ClipImageActivity.class).putExtra(EXTRA_PATH, path), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBitmap = decode(getIntent().getStringExtra(EXTRA_PATH));
		if (mBitmap == null) { // result stays RESULT_CANCELED
			finish();
			return;
		}
		setContentView(R.layout.activity_clip_image);
		mImage = (ImageView) findViewById(R.id.clip_image);
		mFrame = findViewById(R.id.clip_frame);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density)), Color.WHITE);
		mFrame.setBackgroundDrawable(border);
		mImage.setImageBitmap(mBitmap);
		mImage.setOnTouchListener(this);
		mImage.addOnLayoutChangeListener(this);
		findViewById(R.id.clip_ok).setOnClickListener(this);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
	}

	private static Bitmap decode(String path) {
		if (path == null || !new File(path).isFile()) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (right <= left || bottom <= top || (right - left == mWidth && bottom - top == mHeight)) return;
		mWidth = right - left;
		mHeight = bottom - top;
		mSide = Math.min(mWidth, mHeight) * 4 / 5;
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		mScale = Math.max(Math.min((float) mWidth / bw, (float) mHeight / bh), (float) mSide / Math.min(bw, bh));
		mDx = (mWidth - bw * mScale) / 2;
		mDy = (mHeight - bh * mScale) / 2;
		applyMatrix();
		mFrame.getLayoutParams().width = mFrame.getLayoutParams().height = mSide;
		int spec = View.MeasureSpec.makeMeasureSpec(mSide, View.MeasureSpec.EXACTLY);
		mFrame.measure(spec, spec); // measured now, the frame is placed in this same layout pass
	}

	/** Keeps the frame covered by the image, then shows the image at the current place. */
	private void applyMatrix() {
		mDx = Math.max((mWidth + mSide) / 2f - mBitmap.getWidth() * mScale, Math.min(mDx, (mWidth - mSide) / 2f));
		mDy = Math.max((mHeight + mSide) / 2f - mBitmap.getHeight() * mScale, Math.min(mDy, (mHeight - mSide) / 2f));
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mDx, mDy);
		mImage.setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mScale > 0) {
			mDx += event.getX() - mLastX;
			mDy += event.getY() - mLastY;
			applyMatrix();
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clip_ok) {
			String path = saveCrop();
			if (path != null) setResult(RESULT_OK, new Intent().putExtra(EXTRA_CROP_IMAGE, path));
		}
		finish();
	}

	/** Writes the framed square (the centre square if never laid out); null if that fails. */
	private String saveCrop() {
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		int side = Math.min(bw, bh), x = (bw - side) / 2, y = (bh - side) / 2;
		if (mScale > 0) {
			side = Math.max(1, Math.min(side, Math.round(mSide / mScale)));
			x = Math.max(0, Math.min(bw - side, Math.round(((mWidth - mSide) / 2f - mDx) / mScale)));
			y = Math.max(0, Math.min(bh - side, Math.round(((mHeight - mSide) / 2f - mDy) / mScale)));
		}
		Bitmap crop = Bitmap.createBitmap(mBitmap, x, y, side, side);
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (!crop.compress(Bitmap.CompressFormat.PNG, 100, out)) return null;
		} catch (IOException e) {
			return null;
		}
		return file.getPath();
	}
}

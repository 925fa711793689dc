package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.elnetro.ubee.ubee.dialog.CustomDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 基类Activity提供共用的方法。
 *
 */
public class BaseActivity extends Activity {
	/**
	 * 读取一个图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public Bitmap readBitMap(Context context, int resId) {
		// RGB_565 stores 2 bytes per pixel and drops alpha, so a 100x100 image takes 20,000 bytes
		// instead of 40,000 with ARGB_8888.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Purgeable decoding lets older Android releases drop the pixel data under memory pressure
		// and decode it again from the shared input.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		try (InputStream is = context.getResources().openRawResource(resId)) {
			// Returns null when the resource cannot be decoded as an image.
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param positiveCallback
	 * @param negativeText
	 * @param negativeCallback
	 */
	public void showCustomDialog(Context context, Integer title,
			Integer message, Integer positiveText,
			android.content.DialogInterface.OnClickListener positiveCallback,
			Integer negativeText,
			android.content.DialogInterface.OnClickListener negativeCallback) {
		// A null title, message or button text leaves that part unset; each callback is passed
		// only together with its button text.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title.intValue());
		}

		if (message != null) {
			builder.setMessage(message.intValue());
		}

		if (positiveText != null) {
			builder.setPositiveButton(positiveText.intValue(), positiveCallback);
		}

		if (negativeText != null) {
			builder.setNegativeButton(negativeText.intValue(), negativeCallback);
		}

		createAndShowDialog(builder);
	}

	/**
	 * 对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param positiveCallback
	 * @param negativeText
	 * @param negativeCallback
	 */
	public void showCustomDialog(Context context, String title, String message,
			String positiveText, DialogInterface.OnClickListener positiveCallback,
			String negativeText, DialogInterface.OnClickListener negativeCallback) {
		// Same rules as the resource-id overload, but with literal strings.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}

		if (message != null) {
			builder.setMessage(message);
		}

		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positiveCallback);
		}

		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeCallback);
		}

		createAndShowDialog(builder);
	}

	/**
	 * 对话框，只有一个关闭按钮
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param negativeText
	 */
	public void showCommonCustomDialog(Context context, Integer title,
			Integer message, Integer negativeText) {
		// The only button closes the dialog. With a null negativeText, no button is set at all.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title.intValue());
		}

		if (message != null) {
			builder.setMessage(message.intValue());
		}

		if (negativeText != null) {
			builder.setNegativeButton(negativeText.intValue(),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		createAndShowDialog(builder);
	}

	/**
	 * Creates and shows the dialog referenced by builder. The dialog is not
	 * canceled when touched outside.
	 * 
	 * @param builder
	 *            - The dialog to be shown
	 */
	public void createAndShowDialog(CustomDialog.Builder builder) {
		// Every dialog shown by this class goes through here, so none of them close on an outside
		// tap.
		CustomDialog dialog = builder.create1();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 提示信息
	 * 
	 * @param toastStr
	 */
	public void showToast(String toastStr) {
		// Uses this activity as the toast context, so call it only while the activity is alive.
		Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示信息
	 * 
	 * @param toastId
	 */
	public void showToast(int toastId) {
		Toast.makeText(this, toastId, Toast.LENGTH_SHORT).show();
	}
}

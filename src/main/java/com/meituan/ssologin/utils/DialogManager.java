/*
 * Tracks at most one app dialog at a time for a single Context: every show method first calls
 * dismiss(), then builds a spinner, alert or bottom sheet and stores it in mDialog so a later
 * dismiss() can close it. The spinner is also stored in mProgressDialog and mirrored by
 * isProgressLoading, which lets showLoginLoading skip a second spinner and lets dismissProgress
 * close only the spinner. Alert buttons route back to callers through OnCustomDialogListener, and
 * bottom-sheet rows route back through OnDialogItemClickListener with their index.
 */
package com.meituan.ssologin.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.ssologin.R;

import java.util.List;

public class DialogManager {
	
	private Context context;
	/**
	 * The dialog currently tracked, of any kind; each show method replaces it and dismiss() closes
	 * it and resets it to null.
	 */
	private Dialog mDialog;
	/**
	 * Set only by showProgressDialog, where it holds the same object as mDialog, so
	 * dismissProgress can close the spinner without touching other dialogs.
	 */
	private Dialog mProgressDialog;

	public interface OnCustomDialogListener {
		void onConfirm();
		void onCancel();
	}
	
	/**
	 * True from just before the spinner is shown until it goes away; it is cleared both by
	 * dismiss() and by the spinner's own dismiss listener, so closing it by any path resets the
	 * flag.
	 */
	boolean isProgressLoading = false;
	public DialogManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 弹出进度Dialog
	 * @param content 提示内容
	 * */
	public void showProgressDialog(String content) {
		try {
			dismiss();
			ProgressDialog dialog = new ProgressDialog(context);
			// The listener fires however the spinner is closed, including through dismissProgress,
			// which does not clear the flag itself.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isProgressLoading = false;					
				}
			});
			dialog.setIndeterminate(true);
			if (!TextUtils.isEmpty(content)) {
				dialog.setMessage(content);
			}
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the back key cannot close it; it stays until dismiss() or
			// dismissProgress() is called.
			dialog.setCancelable(false);
			
			mDialog = dialog;
			mProgressDialog = dialog;
			isProgressLoading = true;
			
			dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * 登录加载中
	 */
	public void showLoginLoading() {
		try {
			// Returns early while a spinner is up, so repeated calls during one login keep the
			// same dialog instead of recreating it.
			if(isProgressLoading){
				return;
			}
			showProgressDialog(context.getString(R.string.sso_login_loading));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 登录的警告提示
	 * @param message 内容
	 * @param listener onConfirm onCancel
	 * @param negativeButtonText 取消按钮说明
	 * @param positiveButtonText 确定按钮说明
	 */
	public void showLoginWarningDialog(
			String message,
			final OnCustomDialogListener listener,
			String negativeButtonText, String positiveButtonText) {

		dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// dismiss() runs before the listener, so any dialog the listener opens is
						// tracked fresh in mDialog and is not closed right away by this cleanup.
						dismiss();
						if (listener != null) {
							listener.onConfirm();
						}
					}
				});
		builder.setNegativeButton(negativeButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (listener != null) {
							listener.onCancel();
						}
					}
				});
		// show() builds and displays the dialog in one step and returns it, so it can be tracked
		// for dismiss().
		mDialog = builder.show();
	}

	/**
	 * 忘记密码弹窗
	 * @param message content
	 * @param listener onConfirm onCancel
	 * @param negativeButtonText 取消按钮说明
	 * @param positiveButtonText 跳转按钮说明
	 */
	public void showForgetPassDialog(
			String message,
			final OnCustomDialogListener listener,
			String negativeButtonText, String positiveButtonText) {
		
		dismiss();
		// Same flow as showLoginWarningDialog; only the dialog style resource differs.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.sso_common_alert_dialog_style);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (listener != null) {
							listener.onConfirm();
						}
					}
				});
		builder.setNegativeButton(negativeButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (listener != null) {
							listener.onCancel();
						}
					}
				});
		mDialog = builder.show();
	}

	public void showAccountLockedDialog(String message) {

		dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.call_6000,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on a tel: URI opens the dialer with the number filled in
						// rather than placing the call.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("tel:" + "01000000000"));
						context.startActivity(intent);
					}
				});
		// The empty listener still adds the button; AlertDialog closes itself on any button click,
		// but mDialog keeps its reference until the next dismiss().
		builder.setNegativeButton(R.string.sso_ignore, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog = builder.show();
	}
	
	/**
	 * The finally block clears both references even if dismissing throws, so a later call never
	 * acts on an old dialog.
	 */
	public void dismiss() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				isProgressLoading = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDialog = null;
			mProgressDialog = null;
		}
	}
	
	/**
	 * Closes only the spinner; mDialog is left as is, and isProgressLoading is reset by the
	 * spinner's own dismiss listener.
	 */
	public void dismissProgress() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			mProgressDialog = null;
		}
	}

	/**
	 * listener must be non-null because row clicks call it without a check, and a row click does
	 * not close the sheet, so the caller decides when to dismiss. An empty list gives a sheet with
	 * only the cancel button.
	 */
	public void showBottomSheetDialog(List<String> items, final OnDialogItemClickListener listener) {
		dismiss();

		final BottomSheetDialog dialog = new BottomSheetDialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.mail_details_chat_bottom_sheet_layout, null, false);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
		
		for (int i = 0; i < items.size(); i ++) {
			final int pos = i;
			TextView item = new TextView(context);
			// Each row is full width and 48dp tall; the float from Utils.dp2px is truncated by the
			// int cast.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dp2px(context, 48));
			item.setLayoutParams(layoutParams);
			item.setText(items.get(i));
			// setTextSize(float) takes sp units, so the text follows the user's font scale.
			item.setTextSize(17);			
			item.setTextColor(context.getResources().getColor(R.color.color_333333));
			item.setGravity(Gravity.CENTER);

			TypedValue typedValue = new TypedValue();
			// Resolves the theme's selectableItemBackground to a resource id, then reads the
			// drawable from it, so each row gets its own press-feedback drawable; the TypedArray
			// is recycled right after use.
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			int[] attribute = new int[] {android.R.attr.selectableItemBackground};
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
			Drawable background = typedArray.getDrawable(0);
			typedArray.recycle();
			item.setBackground(background);
			
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(pos);
				}
			});
			
			content.addView(item);
			// Dividers go only between rows: for 3 items the order is row, divider, row, divider,
			// row.
			if (i < items.size() - 1) {
				View divider = new View(context);
				// If the converted 0.5dp is below 1, the int cast yields 0 and the line has no
				// height.
				LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dp2px(context, 0.5f));
				divider.setLayoutParams(dividerLayoutParams);
				divider.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));  
				content.addView(divider);
			}
		}

		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the dialog directly rather than dismiss(), so mDialog still refers to this
				// sheet until the next dismiss().
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);

		// The design_bottom_sheet container exists only after setContentView has wrapped the view,
		// so this lookup must stay after it.
		BottomSheetBehavior dialogBehavior = BottomSheetBehavior.from(
				dialog.getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet));
		
		dialog.show();
		mDialog = dialog;
		// Setting STATE_EXPANDED opens the sheet at full height instead of its peek height, so
		// long lists are not cut off.
		dialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	public interface OnDialogItemClickListener {
		void onItemClick(int pos);
	}

	/**
	 * Same as showBottomSheetDialog but takes SpannableStringBuilder items, so rows can carry
	 * styled text.
	 */
	public void showBottomSheetDialog2(List<SpannableStringBuilder> items, final OnDialogItemClickListener listener) {
		dismiss();

		final BottomSheetDialog dialog = new BottomSheetDialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.mail_details_chat_bottom_sheet_layout, null, false);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.content);

		for (int i = 0; i < items.size(); i ++) {
			final int pos = i;
			TextView item = new TextView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dp2px(context, 48));
			item.setLayoutParams(layoutParams);
			item.setText(items.get(i));
			item.setTextSize(17);
			item.setTextColor(context.getResources().getColor(R.color.color_333333));
			item.setGravity(Gravity.CENTER);

			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			int[] attribute = new int[] {android.R.attr.selectableItemBackground};
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
			Drawable background = typedArray.getDrawable(0);
			typedArray.recycle();
			item.setBackground(background);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(pos);
				}
			});

			content.addView(item);
			if (i < items.size() - 1) {
				View divider = new View(context);
				LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dp2px(context, 0.5f));
				divider.setLayoutParams(dividerLayoutParams);
				divider.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
				content.addView(divider);
			}
		}

		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);

		BottomSheetBehavior dialogBehavior = BottomSheetBehavior.from(
				dialog.getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet));

		dialog.show();
		mDialog = dialog;
		dialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

}

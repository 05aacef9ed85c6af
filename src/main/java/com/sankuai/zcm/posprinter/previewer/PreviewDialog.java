/*
 * Shows a dialog that previews printer contents as a rendered image. From it the user can print
 * that image, print the original contents, or close. The constructor builds the view and at once
 * renders on a background thread with PreviewUtil.createBitmap. It then slices the result into
 * strips no taller than 1024 pixels and hands them to a RecyclerView on the main thread; the
 * print-image button stays disabled from show() until that finishes. Each button path decides
 * which bitmaps to recycle before calling the listener and dismissing: the full preview, the
 * strips, or the images inside the caller's PrinterImage contents.
 */
package com.sankuai.zcm.posprinter.previewer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sankuai.zcm.posprinter.R;
import com.sankuai.zcm.posprinter.content.IPrinterContent;
import com.sankuai.zcm.posprinter.content.PrinterImage;
import com.sankuai.zcm.posprinter.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * @description: 预览对话框
 */
public class PreviewDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String TAG = "PREVIEW_DIALOG_TAG";

    /**
     * Strip height limit in pixels. Taller previews are cut into strips of this height.
     */
    private static final int SINGLE_IMAGE_HEIGHT = 1024;

    /**
     * The caller's content list. releaseAllBitmap recycles the bitmaps held by its PrinterImage
     * items.
     */
    private List<IPrinterContent> mPrinterContents;
    private Bitmap mPreviewBitmap;
    /**
     * The strips shown in the list and passed to the listener. They are replaced only on the main
     * thread, in sliceBitmap's posted task.
     */
    private List<Bitmap> mPreviewBitmapList = new ArrayList<>();

    private RecyclerView mRvPreview;
    private ProgressBar mPbProgress;
    /**
     * Bound to the main looper so results from the rendering thread can update views.
     */
    private Handler mUiHandler;
    private PreviewerRvAdapter mAdapter;

    private OnDialogButtonClickListener mClickListener;

    public PreviewDialog(@NonNull Context context, List<IPrinterContent> printerContents) {
        super(context, R.style.PreviewDialogTheme);
        mPrinterContents = printerContents;
        mUiHandler = new Handler(Looper.getMainLooper());
        mAdapter = new PreviewerRvAdapter();
        initView();
        // Rendering starts here instead of in show(), so it runs while the caller is still setting
        // up and showing the dialog.
        startPreview();
    }

    /**
     * 设置 Dialog 按钮点击监听器
     *
     * @param listener 监听器
     */
    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            // The window type is set before super.show() so it takes effect when the window is
            // added.
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        super.show();
        // 预览图生成前禁用打印预览图按钮
        Button negativeBtn = getButton(BUTTON_NEGATIVE);
        if (negativeBtn != null) {
            negativeBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                // Close works like back: the listener is told, every bitmap is released, and the
                // dialog is dismissed. The return skips the second dismiss below.
                onBackPressed();
                return;
            case BUTTON_NEGATIVE:
                if (mClickListener != null) {
                    // Only the full preview is recycled. The strips go to the listener, and the
                    // content images are left alone.
                    releasePreviewBitmap();
                    mClickListener.onPrintPreviewImage(mPreviewBitmapList);
                } else {
                    // With no listener nothing will be printed, so every bitmap is released.
                    releaseAllBitmap();
                }
                break;
            case BUTTON_NEUTRAL:
                if (mClickListener != null) {
                    // The preview and its strips are no longer needed, but the PrinterImage
                    // bitmaps in the contents are kept for printing the original content.
                    releasePreviewBitmap();
                    releasePreviewBitmapList();
                    mClickListener.onPrintOriginalContent();
                } else {
                    releaseAllBitmap();
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        if (mClickListener != null) {
            // The listener is called before any bitmap is recycled.
            mClickListener.onDismiss();
        }
        releaseAllBitmap();
        dismiss();
    }

    private void initView() {
        View layout = View.inflate(getContext(), R.layout.dialog_preview, null);
        mRvPreview = layout.findViewById(R.id.rvPreview);
        mPbProgress = layout.findViewById(R.id.pbProgress);

        mRvPreview.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvPreview.setAdapter(mAdapter);
        setView(layout);
        setTitle(getContext().getString(R.string.pos_printer_preview_dialog_title));
        // All three buttons use this dialog as their click handler, so each press goes through
        // onClick.
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.pos_printer_preview_dialog_button_positive), this);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.pos_printer_preview_dialog_button_negative), this);
        setButton(BUTTON_NEUTRAL, getContext().getString(R.string.pos_printer_preview_dialog_button_neutral), this);
    }

    private void startPreview() {
        // Each call creates a new single-thread executor, and rendering and slicing stay off the
        // main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            mPreviewBitmap = PreviewUtil.createBitmap(getContext(), mPrinterContents);
            if (mPreviewBitmap != null) {
                LogUtil.d(TAG, "预览图Bitmap宽高：" + mPreviewBitmap.getWidth() + " x " + mPreviewBitmap.getHeight()
                        + "，内存占用：" + Formatter.formatFileSize(getContext(), mPreviewBitmap.getAllocationByteCount()));
                // sliceBitmap posts its list update before the post below. The same handler runs
                // tasks in order, so the list is filled before notifyDataSetChanged.
                sliceBitmap(mPreviewBitmap);
                mUiHandler.post(() -> {
                    mAdapter.notifyDataSetChanged();
                    mRvPreview.setVisibility(View.VISIBLE);
                    mPbProgress.setVisibility(View.GONE);
                    // The button is enabled only on success. If rendering fails it stays disabled,
                    // leaving close and print-original.
                    getButton(BUTTON_NEGATIVE).setEnabled(true);
                });
            } else {
                mUiHandler.post(() -> {
                    Toast.makeText(getContext(), "预览图生成失败", Toast.LENGTH_SHORT).show();
                    mPbProgress.setVisibility(View.GONE);
                });
            }
        });
    }

    private void sliceBitmap(Bitmap bitmap) {
        // Slices are collected locally and handed to the list on the main thread.
        final List<Bitmap> slices = new ArrayList<>();
        // For example, a height of 2500 gives strips of 1024, 1024 and 452 pixels starting at 0,
        // 1024 and 2048.
        if (bitmap.getHeight() <= SINGLE_IMAGE_HEIGHT) {
            slices.add(Bitmap.createBitmap(bitmap));
        } else {
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            for (int i = 0; i < bitmapHeight; i += SINGLE_IMAGE_HEIGHT) {
                // Every strip is full height except the last, which takes what remains.
                int sliceHeight = bitmapHeight - i > SINGLE_IMAGE_HEIGHT ? SINGLE_IMAGE_HEIGHT : bitmapHeight - i;
                Bitmap slice = Bitmap.createBitmap(bitmap, 0, i, bitmapWidth, sliceHeight);
                slices.add(slice);
            }
            LogUtil.d(TAG, "图片切分为" + slices.size() + "张");
        }
        mUiHandler.post(() -> {
            mPreviewBitmapList.clear();
            mPreviewBitmapList.addAll(slices);
        });
    }

    private void releaseAllBitmap() {
        releasePreviewBitmap();
        releasePreviewBitmapList();
        releasePrintBitmap();
    }

    private void releasePreviewBitmap() {
        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
        }
    }

    private void releasePreviewBitmapList() {
        if (mPreviewBitmapList != null && !mPreviewBitmapList.isEmpty()) {
            for (Bitmap bitmap : mPreviewBitmapList) {
                bitmap.recycle();
            }
        }
    }

    private void releasePrintBitmap() {
        if (mPrinterContents != null && !mPrinterContents.isEmpty()) {
            for (IPrinterContent content : mPrinterContents) {
                if (content instanceof PrinterImage) {
                    Bitmap image = ((PrinterImage) content).image;
                    // The isRecycled check skips a bitmap already released, for example one shared
                    // by two content items.
                    if (image != null && !image.isRecycled()) {
                        image.recycle();
                    }
                }
            }
        }
    }

    /**
     * 保存Bitmap到本地
     *
     * @param path     路径
     * @param fileName 文件名
     * @param bitmap   图片
     */
    private boolean saveBitmap(String path, String fileName, Bitmap bitmap) {
        // Creates the directory if needed and writes the bitmap as a JPEG at quality 100. It
        // returns false if writing throws.
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String fileNameSave = path + "/" + fileName;
        try {
            FileOutputStream out = new FileOutputStream(fileNameSave);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows one strip per row from mPreviewBitmapList.
     */
    private class PreviewerRvAdapter extends RecyclerView.Adapter<PreviewerRvAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.rv_item_preview, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            if (mPreviewBitmapList != null) {
                // The cast below requires the root view of the item layout to be an ImageView.
                Bitmap bitmap = mPreviewBitmapList.get(position);
                ((ImageView) holder.itemView).setImageBitmap(bitmap);
            }
        }

        @Override
        public int getItemCount() {
            return mPreviewBitmapList != null ? mPreviewBitmapList.size() : 0;
        }
    }

    /**
     * 按钮点击监听
     */
    public interface OnDialogButtonClickListener {
        /**
         * 点击打印预览图
         */
        void onPrintPreviewImage(List<Bitmap> bitmaps);

        /**
         * 点击打印原始内容
         */
        void onPrintOriginalContent();

        /**
         * 点击消除
         */
        void onDismiss();
    }

}

/*
 * Shows one image-upload slot that switches between an add prompt, a loading spinner and a loaded
 * image with a delete button. A host calls updateView with UPLOADING while it uploads, then with
 * SUCCEED and the returned file info, or with FAILED. The view keeps that file info in uploadImage
 * for getUploadImage. Taps on the add area go to OnAddClickListener, and the delete button clears
 * the image and brings the add prompt back. OnLoadSuccessListener is told the URL only after the
 * image has actually been drawn.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.utils.imageloader.ImageLoader;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;

public class ImageUploadView extends FrameLayout {

    private LinearLayout addImageLayout;

    private ImageView deleteBtn;

    private ImageView mainImage;

    private ProgressBar imageLoading;

    private TextView uploadText;
    /**
     * Set when SUCCEED is applied and cleared by FAILED or by delete; null means no file is held.
     */
    private UploadFileInfo.FileInfo uploadImage;
    private OnAddClickListener onAddClickListener;
    private OnLoadSuccessListener onLoadSuccessListener;

    public enum State {
        UPLOADING, SUCCEED, FAILED
    }

    public ImageUploadView(@NonNull Context context) {
        this(context, null);
    }

    public ImageUploadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageUploadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
        initListener();
    }

    public UploadFileInfo.FileInfo getUploadImage(){
        return uploadImage;
    }

    public interface OnAddClickListener {

        void onAddImage();

    }

    public interface OnLoadSuccessListener{

        void onLoadSuccess(String url);

    }

    private void initView(AttributeSet attrs) {
        // Reads the description text from the XML attributes; the TypedArray is recycled right
        // away because only this one value is needed.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ImageUploadView);
        CharSequence infoText = array.getString(R.styleable.ImageUploadView_description_text);
        array.recycle();
        // Inflating with attachToRoot true puts the layout under this FrameLayout, so the
        // findViewById calls below can find the child views.
        LayoutInflater.from(getContext()).inflate(R.layout.customer_image_upload_view, this, true);
        mainImage = findViewById(R.id.main_image_info);
        imageLoading = findViewById(R.id.image_load);
        addImageLayout = findViewById(R.id.add_image_layout);
        uploadText = findViewById(R.id.image_upload_text);
        uploadText.setText(infoText);
        deleteBtn = findViewById(R.id.delete_image_btn);
    }

    private void initListener(){
        addImageLayout.setOnClickListener(v -> {
            if (onAddClickListener == null) {
                return;
            }
            onAddClickListener.onAddImage();
        });

        // Delete clears the stored file and the selected state, then reuses the FAILED branch to
        // hide the spinner and delete button, blank the image and show the add area again.
        deleteBtn.setOnClickListener(v -> {
            uploadImage = null;
            setSelected(false);
            updateView(State.FAILED, null);
        });
    }

    /**
     * Only changes what is visible and which image is drawn; nothing here uploads. UPLOADING
     * leaves any current image and uploadImage as they are.
     */
    public void updateView(State state, UploadFileInfo.FileInfo fileInfo) {
        if (state == State.UPLOADING) {
            imageLoading.setVisibility(VISIBLE);
            addImageLayout.setVisibility(GONE);
            deleteBtn.setVisibility(GONE);
        } else if (state == State.SUCCEED) {
            // A SUCCEED with no file info is ignored, so whatever was shown before stays on
            // screen.
            if (fileInfo == null) {
                return;
            }
            addImageLayout.setVisibility(View.GONE);
            // Stored before the image load starts, so getUploadImage returns it even while the
            // picture is still loading.
            uploadImage=fileInfo;
            // Loads the file URL into mainImage, centred inside, with corners rounded by 5dp
            // converted to pixels for the screen density.
            ImageLoader.getInstance().loadImage(fileInfo.getFileUrl()).scale(ImageView.ScaleType.CENTER_INSIDE)
                .imageRadius(DensityUtil.dip2px(getContext(), 5)).requestCallback(new ImageLoadCallback() {
                    @Override
                    public void onSuccess(Object resource, Object model) {
                        // The spinner is hidden only in these callbacks, so it stays visible until
                        // the load ends either way.
                        imageLoading.setVisibility(GONE);
                        deleteBtn.setVisibility(VISIBLE);
                        // The view is marked selected only once the picture is shown; delete
                        // resets it.
                        setSelected(true);
                        if (onLoadSuccessListener==null){
                            return;
                        }
                        onLoadSuccessListener.onLoadSuccess(fileInfo.getFileUrl());
                    }

                    @Override
                    public void onFailed(Object model, Exception e) {
                        // Shows the add area again; the delete button stays hidden because only
                        // onSuccess reveals it.
                        imageLoading.setVisibility(GONE);
                        addImageLayout.setVisibility(VISIBLE);
                    }
                }).start(mainImage);

        } else if (state == State.FAILED) {
            imageLoading.setVisibility(View.GONE);
            addImageLayout.setVisibility(VISIBLE);
            deleteBtn.setVisibility(GONE);
            mainImage.setImageDrawable(null);
            uploadImage=null;
        }
    }

    public void setOnAddClickListener(OnAddClickListener addClickListener) {
        onAddClickListener = addClickListener;
    }

    public void setOnLoadSuccessListener(OnLoadSuccessListener loadSuccessListener){
        onLoadSuccessListener=loadSuccessListener;
    }
}

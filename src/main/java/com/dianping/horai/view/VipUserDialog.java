/*
 * Centered dialog that shows a member's avatar, level and tags. The values come in through the
 * constructor and are bound to the views once onCreate has looked them up. The close and confirm
 * buttons both just dismiss it.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dianping.horai.R;
import com.dianping.imagemanager.DPImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VipUserDialog extends Dialog {

    private DPImageView imageView;
    private TextView userLevelView;

    private TextView tagNameView;
    private TagGroup tagContainer;

    /**
     * Filled from the constructor's array, so the userTags argument must not be null; later
     * changes to that array do not reach this list.
     */
    private List<String> userTags = new ArrayList<>();

    private String userPic;
    private int userLevel;

    public VipUserDialog(@NonNull Context context, int userLevel, String userPic, String[] userTags) {
        super(context, R.style.CenterDialog);
        this.userLevel = userLevel;
        this.userPic = userPic;
        this.userTags.addAll(Arrays.asList(userTags));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vip_user_dialog);
        imageView = (DPImageView) findViewById(R.id.header);
        userLevelView = (TextView) findViewById(R.id.level);
        tagContainer = (TagGroup) findViewById(R.id.tag_group);
        tagNameView = (TextView) findViewById(R.id.tag_name);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Binding runs last, because initData writes to the views looked up above.
        initData();
    }

    private void initData() {
        imageView.setImage(userPic);
        imageView.setIsCircle(true);

        // A negative level hides the label; zero and above are shown, for example "Lv3" for 3.
        if (userLevel >= 0) {
            userLevelView.setText("Lv" + userLevel);
            userLevelView.setVisibility(View.VISIBLE);
        } else {
            userLevelView.setVisibility(View.GONE);
        }

        // The tag group and its caption are shown or hidden together, so an empty tag array hides
        // both.
        if (userTags != null && userTags.size() != 0) {
            tagContainer.setTagList(userTags);
            tagContainer.setVisibility(View.VISIBLE);
            tagNameView.setVisibility(View.VISIBLE);
        } else {
            tagContainer.setVisibility(View.GONE);
            tagNameView.setVisibility(View.GONE);
        }
    }
}

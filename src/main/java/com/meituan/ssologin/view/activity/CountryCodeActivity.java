/*
 * Shows a list of country codes to pick from and returns the chosen code to the caller. onCreate
 * asks CountryCodePresenter to load the codes, and the presenter reports back through showProgress
 * and hideProgress, which drive the refresh spinner, and through getCountryCodeSuccess, which
 * fills the list and the letter index. Touching a letter scrolls to the first code with that
 * pinyin initial. Tapping a row sets RESULT_OK with the code under COUNTRY_CODE and finishes.
 */
package com.meituan.ssologin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.presenter.CountryCodePresenter;
import com.meituan.ssologin.view.adapter.CountryCodeAdapter;
import com.meituan.ssologin.view.api.ICountryCodeView;
import com.meituan.ssologin.view.widget.CountryCodeStickyHeader;
import com.meituan.ssologin.view.widget.LetterIndexView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CountryCodeActivity extends BaseActivity implements ICountryCodeView {

    public static final String COUNTRY_CODE = "country_code";
    private CountryCodePresenter mPresenter;
    private SwipeRefreshLayout mRefreshLayout;
    private LetterIndexView mLetterView;
    private RecyclerView mRecyclerView;
    private TextView mBackBtn;
    private TextView mSelectedLetter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        mLetterView = findViewById(R.id.mLetterView);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mBackBtn = findViewById(R.id.mBackBtn);
        mSelectedLetter = findViewById(R.id.mSelectedLetter);
        mPresenter = new CountryCodePresenter(this);
        mRefreshLayout.setColorSchemeResources(R.color.dx_sso_colorAccent);
        // The pull gesture is off; the spinner only shows that the presenter is loading.
        mRefreshLayout.setEnabled(false);
        mPresenter.getCountryCode();
        bindEvent();
    }

    @Override protected void onStart() {
        super.onStart();

    }

    private void bindEvent() {
        mLetterView.setOnLetterListener(new LetterIndexView.OnLetterListener() {
            @Override public void onSelected(String letter) {
                mSelectedLetter.setText(letter);
                mSelectedLetter.setVisibility(View.VISIBLE);
                moveToIndex(letter);
            }

            @Override public void onCancel() {
                mSelectedLetter.setVisibility(View.GONE);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Scans the adapter's list in order and scrolls to the first code whose pinyin initial equals
     * the letter, placing it at the top. For [A, B, B] and letter B that is index 1. No match
     * leaves the list where it is. If a letter is touched before any adapter or layout manager is
     * set, the exception is caught and printed.
     */
    private void moveToIndex(String letter) {
        try {
            CountryCodeAdapter adapter = (CountryCodeAdapter) mRecyclerView.getAdapter();
            List<CountryCode> codes = (List<CountryCode>) adapter.mCodes;
            for (CountryCode code : codes) {
                if (TextUtils.equals(code.getPyFirst(), letter)) {
                    int index = codes.indexOf(code);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(index, 0);
                    // jump to the first entry of the selected letter
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override public void getCountryCodeSuccess(@NotNull List<? extends CountryCode> countryCodes, @NotNull List<String> indexList) {
        mLetterView.setIndexList(indexList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(new CountryCodeAdapter(countryCodes, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each row's view tag is cast to CountryCode, so the adapter must tag every
                // clickable row with its entry.
                CountryCode code = (CountryCode) v.getTag();
                Intent intent = new Intent();
                intent.putExtra(COUNTRY_CODE, code.getCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        }));
        try {
            // Adding the sticky header only when no decoration exists keeps repeated success
            // callbacks from stacking headers, though a later list keeps the header built from the
            // first.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new CountryCodeStickyHeader(this, countryCodes));
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void needDegraded() {

    }
}

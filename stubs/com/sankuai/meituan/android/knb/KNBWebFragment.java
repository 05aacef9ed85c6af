// Stand-in for the KNB web container's KNBWebFragment: a fragment showing the page of its "url" argument
// in a WebView.
package com.sankuai.meituan.android.knb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KNBWebFragment extends Fragment {
    private final KNBWebCompat compat = new KNBWebCompat();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compat.onCreate(getActivity(), savedInstanceState != null && savedInstanceState.containsKey(KNBWebCompat.ARG_URL)
                ? savedInstanceState : getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return compat.onCreateView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        compat.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        compat.onResume();
    }

    @Override
    public void onPause() {
        compat.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        compat.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        compat.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        compat.onActivityResult(requestCode, resultCode, data);
    }

    /** Goes back in the page history, or closes the activity at the first page. */
    public void onBackPressed() {
        compat.onBackPressed();
    }

    public KNBWebCompat getWebCompat() {
        return compat;
    }
}

/*
 * Base for the queue list fragments. It reads the selected tab and the history flag from the
 * arguments, inflates a single vertical RecyclerView bound to a shared QueueAdapter, and then
 * calls the subclass's initView. Subclasses supply refreshAdapter, which runs on resume or when
 * the visibility hint turns on while the fragment is visible. showPasteDialog reports the user's
 * choice through a callback.
 */
package com.dianping.horai.fragment.QueueListFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.common.R;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueAdapter;
import com.dianping.horai.fragment.QueueListFragment.adapter.QueueMutilInfo;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class QueueCloudAndLocalFragmentFather extends HoraiBaseFragment {

    /**
     * Starts true so that a fragment never given a visibility hint still refreshes in onResume.
     */
    protected boolean isVisibleToUser = true;
    protected ArrayList<QueueMutilInfo> queueData = new ArrayList<>();
    /**
     * Built at construction from queueData, so the adapter already exists when onBaseViewCreated
     * attaches it.
     */
    protected QueueAdapter adapter = new QueueAdapter(queueData);
    protected int tableTypeSelected = 0;
    protected RecyclerView queueList;
    public boolean isHistory = false;

    public static int IGNORE_ITEM_0 = 0;
    public static int IGNORE_ITEM_1 = 1;
    public static int IGNORE_ITEM_2 = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, or getArguments() returns null and this throws.
        // The modulo keeps only the low part of the tab value, so 100003 becomes 3 and 7 stays 7.
        tableTypeSelected = getArguments().getInt("select_tab", 0) % 100000;
        isHistory = getArguments().getBoolean("select_history", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the visibility hint and the fragment's own visibility are both true.
        if (isVisibleToUser && isVisible()) {
            refreshAdapter();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Uses the same check as onResume, so a page that becomes visible later refreshes without
        // waiting for a resume.
        if (isVisibleToUser && isVisible()) {
            refreshAdapter();
        }
    }

    @Override
    protected void initActionBar() {

    }

    public abstract void refreshAdapter();

    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_queue, container, false);
    }

    @Override
    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onBaseViewCreated(view, savedInstanceState);
        // queueList is configured and bound before initView, so subclasses can use it there.
        queueList = view.findViewById(R.id.queueList);
        queueList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        queueList.setHasFixedSize(true);
        queueList.setItemViewCacheSize(10);
        queueList.setNestedScrollingEnabled(false);
        queueList.setAdapter(adapter);
        initView();
    }

    /**
     * 待实现业务逻辑
     */
    public abstract void initView();

    /**
     * 前序号未处理提醒
     */
    protected void showPasteDialog(Function1<Boolean, Unit> handler) {
        CommonDialog dialog = new CommonDialog(getContext());
        dialog.setTitle("提示");
        dialog.setContent("当前排号前仍有其他号码未处理，请核对该操作。");
        // The button labelled 取消 passes false and the one labelled 确认 passes true. Each calls the
        // handler before dismissing the dialog.
        dialog.setConfirmButton("取消", new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                handler.invoke(false);
                dialog.dismiss();
                return Unit.INSTANCE;
            }
        });
        dialog.setCancelButton("确认", new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                handler.invoke(true);
                dialog.dismiss();
                return Unit.INSTANCE;
            }
        });
        dialog.show();
    }
}

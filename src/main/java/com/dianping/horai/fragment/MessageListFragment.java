/*
 * Shows the message notifications as a list that loads more when scrolled. Pages of 20 are
 * requested starting at page 1. Each response is converted to a PageInfo, records the total page
 * count and appends its items to messageInfoList. messageInfoList is the same list the adapter
 * displays. Scrolling near the end triggers the next page until currentPage reaches totalPage.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.adapter.MessageListAdapter;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.constants.CommonConstants;
import com.dianping.horai.base.model.MessageInfo;
import com.dianping.horai.base.model.PageInfo;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.common.R;
import com.dianping.horai.listener.LoadMoreOnScrollLister;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends HoraiBaseFragment {
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView messageListView;
    private TextView emptyView;
    private MessageListAdapter messageListAdapter;

    private LoadMoreOnScrollLister loadMoreOnScrollLister;

    private List<MessageInfo> messageInfoList;
    private PageInfo<MessageInfo> pageInfo = new PageInfo<>();

    /**
     * Pages are 1-based. totalPage stays 0 until the first response, so before that onLoadMore
     * does nothing.
     */
    private int currentPage = 1;
    private int totalPage = 0;

    @Nullable
    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list_layout, container, false);
    }

    @Override
    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onBaseViewCreated(view, savedInstanceState);


        linearLayoutManager = new LinearLayoutManager(view.getContext());
        messageListView = view.findViewById(R.id.messageListView);
        emptyView = view.findViewById(R.id.emptyView);
        messageListView.setLayoutManager(linearLayoutManager);


        messageInfoList = new ArrayList<>();
        // The callback uses the adapter and scroll listener assigned just below, so this call
        // depends on the result arriving after this method returns.
        loadData(currentPage, 20);

        // The adapter holds messageInfoList itself, so appending to it and calling
        // notifyDataSetChanged is enough to refresh.
        messageListAdapter = new MessageListAdapter(getActivity(), messageInfoList);

        loadMoreOnScrollLister = new LoadMoreOnScrollLister(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                // With totalPage 3, scrolling loads page 2, then page 3, and then stops.
                if (currentPage >= totalPage) {
                    return;
                }
                currentPage++;
                // Loading is set before the request, and the response clears it.
                loadMoreOnScrollLister.setLoading(true);
                loadData(currentPage, 20);
            }
        };

        messageListView.setAdapter(messageListAdapter);
        messageListView.addOnScrollListener(loadMoreOnScrollLister);
    }

    @Override
    protected void initActionBar() {
        addCustomActionbar("消息通知");
    }

    private void loadData(int pageIndex, int pageSize) {
        addAutoAbortRequest(BusinessUtilKt.getMessageList(pageIndex, pageSize, CommonConstants.Companion.getMESSAGE_DEFAULT(), CommonConstants.Companion.getMESSAGE_DEFAULT(), result -> {
            // pageInfo and totalPage are replaced by each response, so the latest page decides
            // when loading stops.
            pageInfo = BusinessUtilKt.convertMessagePage(result);
            totalPage = pageInfo.getTotalPage();
            loadMoreOnScrollLister.setLoading(false);

            if (pageInfo.getList().size() > 0) {
                // Items are appended, so pages build up in the order their responses arrive.
                messageInfoList.addAll(pageInfo.getList());
                messageListAdapter.notifyDataSetChanged();
                messageListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                // An empty page shows the empty view in place of the list.
                emptyView.setVisibility(View.VISIBLE);
                messageListView.setVisibility(View.GONE);
            }
            // Returns null to satisfy the Kotlin function type of the callback.
            return null;
        }));

    }


}

/*
 * Edits the shop's automatic queue-number reset settings, which are an on/off switch plus a list
 * of times. The stored config is copied into a working object, and the times go into timeList.
 * Switch toggles, adds, edits and deletes change only that local state, and every change rebuilds
 * the rows. Saving posts the working config as JSON. Only after the server answers with status
 * 2000 does the code update ShopConfigManager and notify MakeZeroService. It then either posts a
 * refresh event on big screens or closes the page.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.constants.HDSettingsRefreshEvent;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.mapimodel.QueueOrderAutoResetConfig;
import com.dianping.horai.base.service.MakeZeroService;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.view.SelectTimeItemView;
import com.dianping.horai.view.SwitchView;
import com.dianping.horai.view.TimePickerDialog;
import com.dianping.model.SimpleMsg;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class MakeZeroFragment extends HoraiBaseFragment {
    private SwitchView switchView;
    private View infoContainer;
    private ViewGroup timeContainer;
    private View addTimeView;
    private View addTimeDescView;

    private QueueOrderAutoResetConfig queueOrderAutoResetConfig;
    private ArrayList<String> timeList;

    @Nullable
    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_make_zero_layout, container, false);
    }

    @Override
    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
        switchView = view.findViewById(R.id.switchButton);
        infoContainer = view.findViewById(R.id.infoContainer);
        timeContainer = view.findViewById(R.id.timeContainer);

        addTimeView = view.findViewById(R.id.addTime);
        addTimeDescView = view.findViewById(R.id.addTimeDesc);

        // Edits go to a new config object, so the stored one changes only after a successful save.
        // resetTimes is shared but only read here.
        QueueOrderAutoResetConfig shopSetting = ShopConfigManager.getInstance().getOrderAutoResetConfig();
        queueOrderAutoResetConfig = new QueueOrderAutoResetConfig();
        queueOrderAutoResetConfig.autoReset = shopSetting.autoReset;
        queueOrderAutoResetConfig.resetTimes = shopSetting.resetTimes;
        // A missing or empty list falls back to one "00:00" entry, so the page always opens with
        // at least one time. Deleting can still empty it later.
        if (queueOrderAutoResetConfig.resetTimes == null || queueOrderAutoResetConfig.resetTimes.length == 0) {
            queueOrderAutoResetConfig.resetTimes = new String[]{"00:00"};
        }
        // Wrapping in a new ArrayList is needed because Arrays.asList is fixed-size and would
        // throw on add or remove.
        timeList = new ArrayList<>(Arrays.asList(queueOrderAutoResetConfig.resetTimes));

        switchView.setOpened(queueOrderAutoResetConfig.autoReset);
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(@NotNull SwitchView view) {
                queueOrderAutoResetConfig.autoReset = true;
                switchView.setOpened(true);
                setShowTimeList();
            }

            @Override
            public void toggleToOff(@NotNull SwitchView view) {
                queueOrderAutoResetConfig.autoReset = false;
                switchView.setOpened(false);
                setShowNoUse();
            }
        });

        addTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewTime();
            }
        });

        // The first panel shown matches the stored switch state.
        if (queueOrderAutoResetConfig.autoReset) {
            setShowTimeList();
        } else {
            setShowNoUse();
        }
    }


    @Override
    protected void initActionBar() {
        // On big screens no cancel handler is passed; elsewhere cancel calls callFinish.
        if (CommonUtilsKt.isBigScreen()) {
            addOperatorActionBar("排号自动归零", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOnSave();
                }
            }, null);
        } else {
            addOperatorActionBar("排号自动归零", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOnSave();

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callFinish();
                }
            });
        }

    }

    /**
     * Only visibility changes here; timeList is kept, so turning the switch back on shows the same
     * times.
     */
    private void setShowNoUse() {
        infoContainer.setVisibility(View.VISIBLE);
        timeContainer.setVisibility(View.GONE);
        addTimeView.setVisibility(View.GONE);
        addTimeDescView.setVisibility(View.GONE);
    }

    private void setShowTimeList() {
        infoContainer.setVisibility(View.GONE);
        timeContainer.setVisibility(View.VISIBLE);
        addTimeDescView.setVisibility(View.VISIBLE);
        // The add button hides once two times exist. With two entries, deleting one brings it
        // back, and with zero or one it is visible.
        if (timeList.size() >= 2) {
            addTimeView.setVisibility(View.GONE);
        } else {
            addTimeView.setVisibility(View.VISIBLE);
        }

        // All rows are rebuilt from timeList on every change, so each row's index i matches its
        // list position even after a delete.
        timeContainer.removeAllViews();
        for (int i = 0; i < timeList.size(); i++) {
            SelectTimeItemView itemView = new SelectTimeItemView(getActivity());
            itemView.setISelect(new SelectTimeItemView.ISelect() {
                @Override
                public void onItemClick(int index) {
                    showTimeDialog(index);
                }

                @Override
                public void onTrashClick(int index) {
                    deleteTime(index);
                }
            });
            itemView.setData(i, timeList.get(i));
            timeContainer.addView(itemView);
        }

    }


    /**
     * The bounds check ignores an index that no longer exists in the list.
     */
    private void deleteTime(int index) {
        if (index >= 0 && index < timeList.size()) {
            timeList.remove(index);
            setShowTimeList();
        }
    }

    private void showTimeDialog(final int index) {
        if (index >= 0 && index < timeList.size()) {
            final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity());
            timePickerDialog.setTimeChange(new TimePickerDialog.ITimeChange() {
                @Override
                public void timeChange(int hour, int minute) {
                    timePickerDialog.dismiss();
                    // Overwrites the entry at the index captured when the dialog opened; the
                    // picker starts at that entry's current value.
                    timeList.set(index, getFormatTime(hour, minute));
                    setShowTimeList();
                }
            }, timeList.get(index));
            timePickerDialog.show();
        }
    }


    /**
     * Zero-pads each part to two digits: (9, 5) gives "09:05" and (14, 30) gives "14:30". Values
     * are not range-checked.
     */
    private String getFormatTime(int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0").append(hour);
        } else {
            sb.append(hour);
        }
        sb.append(":");
        if (minute < 10) {
            sb.append("0").append(minute);
        } else {
            sb.append(minute);
        }
        return sb.toString();
    }

    /**
     * A new time starts the picker at "00:00" and is appended to the end of the list.
     */
    private void addNewTime() {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity());
        timePickerDialog.setTimeChange(new TimePickerDialog.ITimeChange() {
            @Override
            public void timeChange(int hour, int minute) {
                timePickerDialog.dismiss();
                timeList.add(getFormatTime(hour, minute));
                setShowTimeList();
            }
        }, "00:00");

        timePickerDialog.show();
    }


    private void callOnSave() {
        // The edited list replaces resetTimes; if every time was deleted, this is an empty array.
        queueOrderAutoResetConfig.resetTimes = timeList.toArray(new String[timeList.size()]);

        // Parameters are key/value pairs in one array. The whole working config is serialized with
        // the app's Gson instance.
        MApiRequest request = BasicMApiRequest.mapiPost("http://mapi.queue-service.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER,
                new String[]{"operatetype", "1100", "queueresetconfig", AppContext.getGson().toJson(queueOrderAutoResetConfig)});

        HoraiServiceManager.INSTANCE.mapiService().exec(request, new ModelRequestHandler<OQWResponse>() {
            @Override
            public void onRequestFinish(MApiRequest<OQWResponse> request, OQWResponse response) {
                // The response may arrive after the fragment is detached, and then nothing is
                // touched.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // Only status 2000 counts as success. Any other status, or a null response, shows
                // nothing.
                if (response != null && response.statusCode == 2000) {
                    HoraiToastUtil.showShort(getActivity(), "保存成功");
                    // The stored config is replaced only now, after the server accepted it, and
                    // the service then reloads the new setting.
                    ShopConfigManager.getInstance().setOrderAutoResetConfig(queueOrderAutoResetConfig);
                    MakeZeroService.getInstance().onNewSettingRecv();
                    // On big screens the page stays open and listeners are told to refresh;
                    // otherwise the page closes.
                    if(CommonUtilsKt.isBigScreen()){
                        EventBus.getDefault().post(new HDSettingsRefreshEvent());
                    } else {
                        MakeZeroFragment.this.callFinish();
                    }
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<OQWResponse> request, SimpleMsg simpleMsg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                HoraiToastUtil.showShort(getActivity(), "保存失败，请重试");
            }
        });

        addAutoAbortRequest(request);
    }
}

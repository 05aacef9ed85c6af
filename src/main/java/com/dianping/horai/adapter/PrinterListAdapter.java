/*
 * Shows printers in a RecyclerView as device rows, section title rows and, while Bluetooth is on,
 * one trailing footer row, all indexed against one deviceArrayList. A tap on a row's connect
 * button goes to showConnectDialog, which either connects at once or first asks and disconnects
 * the connected printer. connectPrinter then reports the result to the registered
 * IHoraiPrintConnectCallback and posts an HDSettingsRefreshEvent on the default EventBus. The list
 * is the caller's ArrayList held by reference, so clear() and outside edits change the data the
 * adapter reads. setConnectListener must be called before any connect or disconnect result
 * arrives, since the callbacks call the listener with no null check.
 */
package com.dianping.horai.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.constants.HDSettingsRefreshEvent;
import com.dianping.horai.base.printer.IHoraiPrintConnectCallback;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.common.R;
import com.dianping.util.CollectionUtils;
import com.dianping.znct.holy.printer.common.listener.PrintCallback;
import com.dianping.znct.holy.printer.common.utils.BluetoothUtils;
import com.dianping.znct.holy.printer.core.NewPrinterManager;
import com.dianping.znct.holy.printer.core.PrinterDevice;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

public class PrinterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds both printer rows and title rows; an entry whose printer type is "-1" is drawn as a
     * title. The footer has no entry and sits at index size().
     */
    private ArrayList<PrinterDevice> deviceArrayList;
    private Context context;
    /**
     * Compared with each device's printer type in onBindViewHolder; when it is "1", no row shows
     * the name suffix.
     */
    private String autoType;
    IHoraiPrintConnectCallback mConnectStatusListener;

    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_TITLE = 3;

    public PrinterListAdapter(Context context, ArrayList<PrinterDevice> deviceArrayList, String autoType) {
        this.context = context;
        this.deviceArrayList = deviceArrayList;
        this.autoType = autoType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type comes from getItemViewType; every type other than title or item,
        // VIEW_TYPE_FOOTER included, gets the footer layout.
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.printer_title_layout, parent, false));
            case VIEW_TYPE_ITEM:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_printer_listitem_layout, parent, false));
            default:
                return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.printer_footer_layout, parent, false));
        }

    }

    public ArrayList<PrinterDevice> getDeviceArrayList() {
        return deviceArrayList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders match neither branch and get no binding, so index size() is never read
        // from the list.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            PrinterDevice device = deviceArrayList.get(position);
            // Status 2 hides both the connect button and the in-progress view, status 1 shows only
            // the in-progress view, and any other status shows only the connect button.
            if (device.getStatus() == 2) {
                myViewHolder.connButton.setVisibility(View.GONE);
                myViewHolder.connectingText.setVisibility(View.GONE);
            } else if (device.getStatus() == 1) {
                myViewHolder.connButton.setVisibility(View.GONE);
                myViewHolder.connectingText.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.connButton.setVisibility(View.VISIBLE);
                myViewHolder.connectingText.setVisibility(View.GONE);
            }
            myViewHolder.deviceNameText.setText(device.getName());
            // Reset on every bind, so a recycled holder always connects the device now bound to
            // it.
            myViewHolder.connButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConnectDialog(device);
                }
            });

            // Example: with autoType "2", a device of type "2" shows the suffix and one of type
            // "3" hides it; with autoType "1" every row hides it.
            if (!autoType.equals("1") && autoType.equals(device.getPrinterType())) {
                myViewHolder.deviceNameSuffixText.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.deviceNameSuffixText.setVisibility(View.GONE);
            }
        } else if (holder instanceof TitleViewHolder) {
            // Title rows reuse PrinterDevice entries and show only their name.
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            PrinterDevice device = deviceArrayList.get(position);
            titleViewHolder.onBind(device.getName());
        }
    }


    /**
     * The list redraws right after the connect or disconnect call is made, not inside its
     * callback, so rows show each device's status at that moment.
     */
    private void showConnectDialog(PrinterDevice device) {
        if (HoraiInitApp.getInstance().getPrinterService().isConnectPrinter()) {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setTitle("提示");
            dialog.setContent("连接后原打印机将断开，您确定要连接此打印机吗?");
            dialog.setConfirmButton("确定", new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    // Only the first connected device is disconnected, and the new device connects
                    // from that disconnect's success callback, so the two steps keep that order;
                    // with no connected device it connects straight away.
                    if ((NewPrinterManager.getConnectePrinterDeviceList()).size() != 0) {
                        NewPrinterManager.getConnectePrinterDeviceList().get(0).disconnect(context, new PrintCallback() {
                            @Override
                            public void onSuccess(String s, String printerType) {
                                connectPrinter(device);
                            }

                            @Override
                            public void onFailed(String errCode, String printerType, String errMsg) {
                                // On disconnect failure the new device is not connected; only the
                                // failure is reported.
                                mConnectStatusListener.onDisConnectFailed(errCode, errMsg);
                            }
                        });
                    } else {
                        connectPrinter(device);
                    }

                    dialog.dismiss();
                    notifyDataSetChanged();
                    return null;
                }
            });
            // Cancelling closes the dialog and leaves the current connection as it is.
            dialog.setCancelButton("取消", new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    dialog.dismiss();
                    return null;
                }
            });
            dialog.show();
        } else {
            connectPrinter(device);
            notifyDataSetChanged();
        }
    }

    private void connectPrinter(PrinterDevice device) {
        // Connects with the application context, not the adapter's context.
        device.connect(CommonUtilsKt.app(), new PrintCallback() {
            @Override
            public void onSuccess(String printerDevice, String s) {
                // Success and failure both notify the listener and then post an
                // HDSettingsRefreshEvent.
                mConnectStatusListener.onConnectSuccess(printerDevice, s);
                EventBus.getDefault().post(new HDSettingsRefreshEvent());
            }

            @Override
            public void onFailed(String errCode, String printerDevice, String errMsg) {
                mConnectStatusListener.onConnectFailed(errCode, errMsg);
                EventBus.getDefault().post(new HDSettingsRefreshEvent());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the list size, or 0 for a null or empty list, plus one footer while
        // Bluetooth is enabled. Example: 3 entries with Bluetooth on give 4 rows, the last being
        // the footer; with Bluetooth off only the 3 entries show.
        int itemSize = 0;
        if (CollectionUtils.isNonEmpty(deviceArrayList)) {
            itemSize = deviceArrayList.size();
        }
        if (BluetoothUtils.ifBluetoothEnable()) {
            itemSize++;
        }
        return itemSize;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the device.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position size(), and every position when the list is null or empty, maps to the footer;
        // otherwise a "-1" printer type makes a title and any other type a printer item. Each
        // in-range entry needs a non-null printer type, since equals is called on it.
        if (deviceArrayList != null && deviceArrayList.size() != 0) {
            if (position != deviceArrayList.size()) {
                if (!deviceArrayList.get(position).getPrinterType().equals("-1")) {
                    return VIEW_TYPE_ITEM;
                } else {
                    if (deviceArrayList.get(position).getPrinterType().equals("-1")) {
                        return VIEW_TYPE_TITLE;
                    } else {
                        return VIEW_TYPE_FOOTER;
                    }
                }
            }
        }
        return VIEW_TYPE_FOOTER;
    }


    /**
     * Holds a printer row's name, connect button, in-progress view and name suffix.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceNameText;
        public TextView connButton;
        public View connectingText;
        public TextView deviceNameSuffixText;

        public MyViewHolder(View itemView) {
            super(itemView);
            deviceNameText = itemView.findViewById(R.id.printer_name);
            connButton = itemView.findViewById(R.id.printer_connect_btn);
            connectingText = itemView.findViewById(R.id.printer_connecting_btn);
            deviceNameSuffixText = itemView.findViewById(R.id.printer_name_suffix);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_view_text);

        }

        public void onBind(String name) {
            titleTextView.setText(name);
        }
    }

    /**
     * The footer shows only its inflated layout and keeps no view references.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    public void setConnectListener(IHoraiPrintConnectCallback listener) {
        mConnectStatusListener = listener;
    }


    /**
     * Empties the shared list itself, so the caller's ArrayList empties too, then redraws; the
     * footer row stays while Bluetooth is enabled.
     */
    public void clear() {
        deviceArrayList.clear();
        notifyDataSetChanged();
    }
}

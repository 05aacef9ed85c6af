/*
 * Shows the user's devices and lets them delete entries, using an ssoid that comes from an
 * encrypted copy in QuickPreferences or from a fresh authorization. onCreate builds the helpers
 * and views, then initData either decrypts the stored value or calls beginAuthorization. Both
 * paths, when they succeed, end in DevicePresenter.queryDeviceList, whose results come back
 * through the IDeviceView callbacks below. mSsoId is the state shared by every query and delete. A
 * successful authorization also encrypts the new ssoid and stores it off the main thread. The
 * action text toggles between normal and edit status, and the new status is passed on to the
 * adapter.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.ssologin.AuthorizationManager;
import com.meituan.ssologin.R;
import com.meituan.ssologin.callback.AuthorizationListener;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.presenter.DevicePresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.StatusBarUtil;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.adapter.DeviceListAdapter;
import com.meituan.ssologin.view.api.IDeviceView;
import com.meituan.ssologin.view.widget.DeviceListDivider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DeviceManagementActivity extends BaseActivity implements IDeviceView {
	
	/**
	 * Preference key for the encrypted ssoid that lets initData skip authorization on a later
	 * launch.
	 */
	public static final String DEVICE_MANAGEMENT_KEY_SSO = "device_management_key_sso";
	
	/**
	 * Values of mStatus: updateAction shows the edit label for STATUS_NORMAL and the confirm label
	 * for anything else.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_EDIT = 1;
	/**
	 * Client identifier handed to AuthorizationManager.authorization on every authorization
	 * attempt.
	 */
	public static final String CLIENT_ID = "com.sankuai.it.iam.iamdc";

	private View mBack;
	private TextView mActionTextView;
	private RecyclerView mRecyclerView;
	private View mEmptyLayout;
	private View mReloadBtn;
	private TextView mMsgText;

	private DeviceListAdapter mDeviceListAdapter;
	private DevicePresenter mDevicePresenter;
    private DialogManager mDialogManager;
	private DeviceListDivider mItemDivider;
	/**
	 * Flipped by each tap on the action text and pushed to the current adapter, if one exists.
	 */
	private int mStatus = STATUS_NORMAL;

	private TokenManager mTokenManager;
	/**
	 * Ssoid used by every query and delete; it stays null until initData decrypts a stored value
	 * or an authorization succeeds.
	 */
	private String mSsoId;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, DeviceManagementActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		setContentView(R.layout.activity_device_management);
		mDialogManager = new DialogManager(this);
		mDevicePresenter = new DevicePresenter(this);
		mTokenManager = new TokenManager();
		mItemDivider = new DeviceListDivider(this);
		// initView must run before initData, because initData can start a query or authorization
		// whose callbacks write to the views found there; bindEvent also needs those views.
		initView();
		initData();
		bindEvent();
	}

	/**
	 * Stored value empty means authorize; otherwise decrypt it, and an empty decryption result is
	 * treated like no stored value.
	 */
	public void initData() {
		String encryptssoid = QuickPreferences.getInstance().getString(DEVICE_MANAGEMENT_KEY_SSO, "");
		if (TextUtils.isEmpty(encryptssoid)) {
			beginAuthorization();
		} else {
			String decryptSsoId = mTokenManager.decrypt(encryptssoid);
			if (!TextUtils.isEmpty(decryptSsoId)) {
				mSsoId = decryptSsoId;
				mDevicePresenter.queryDeviceList(mSsoId);
			} else {
			  // 解密失败
				
				beginAuthorization();
				Utils.logi(DeviceManagementActivity.this, "解密DeviceManagement ssoid得到空值");
			}
		}
	}
	
	/**
	 * Called from initData, from the reload buttons and from tokenExpired, so a single listener
	 * path handles every re-authorization.
	 */
	private void beginAuthorization() {
		AuthorizationManager.authorization(this, CLIENT_ID, new AuthorizationListener() {
			@Override
			public void authorizationSuccess(String ssoid, String token) {
				// The ssoid is kept in memory and the query starts at once, without waiting for
				// the encrypted copy to be saved.
				mSsoId = ssoid;
				mDevicePresenter.queryDeviceList(mSsoId);
				// Encryption runs on the computation scheduler and the preference write on the io
				// scheduler, so neither runs on the UI thread; an empty encryption result goes to
				// the error consumer, which only prints it and leaves the stored preference
				// unchanged.
				Observable.create(new ObservableOnSubscribe<String>() {   //创建一个上游 Observable
					@Override
					public void subscribe(ObservableEmitter<String> e) throws Exception {
						String encryptedSsoId = mTokenManager.encrypt(mSsoId);
						if(!TextUtils.isEmpty(encryptedSsoId)){
							e.onNext(encryptedSsoId);
						}else{
							e.onError(new Throwable("ssoid加密失败"));
						}
					}
				})
				.subscribeOn(Schedulers.computation())
				.observeOn(Schedulers.io())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String s) throws Exception {
						if(!TextUtils.isEmpty(s)){
							QuickPreferences.getInstance().setString(DEVICE_MANAGEMENT_KEY_SSO, s);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						throwable.printStackTrace();
					}
				});
			}

			@Override
			public void authorizationFailed(int code, String message) {
                // On failure the empty layout shows the message and reload retries the whole
                // authorization.
                mEmptyLayout.setVisibility(View.VISIBLE);
                mMsgText.setText(message);
                mReloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginAuthorization();
                    }
                });
			}
		});
	}

	private void initView() {
		mBack = findViewById(R.id.mBack);
		mReloadBtn = findViewById(R.id.mReloadBtn);
		mMsgText = (TextView) findViewById(R.id.mMsgText);
		mActionTextView = (TextView) findViewById(R.id.mActionTextView);
		mEmptyLayout = findViewById(R.id.mEmptyLayout);
		mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
	}

	private void updateAction(int status) {
		if (status == STATUS_NORMAL) {
			mActionTextView.setText(R.string.sso_edit);
		} else {
			mActionTextView.setText(R.string.sso_confirm);
		}
	}

	/**
	 * Each non-empty result builds a fresh adapter, whose delete callback sends mSsoId and the
	 * device id to the presenter.
	 */
	@Override
	public void onQueryDeviceListSuccess(List<DeviceListResponse.DeviceInfo> deviceInfoList) {
		Utils.logi(this, "获取设备列表失成功");
		if (deviceInfoList != null && deviceInfoList.size() > 0) {
			mDeviceListAdapter = new DeviceListAdapter(deviceInfoList, new DeviceListAdapter.OnDeviceDeleteListener() {
				@Override
				public void onDelete(int position, DeviceListResponse.DeviceInfo deviceInfo) {
					mDevicePresenter.deleteDevice(mSsoId, deviceInfo.getDeviceId());
				}
			});
			mRecyclerView.setAdapter(mDeviceListAdapter);
			try {
				// The divider is added only when no decoration exists, so repeated queries do not
				// stack dividers; an Error thrown here is only printed and the list is still
				// shown.
				if (mRecyclerView.getItemDecorationCount() == 0) {
					mRecyclerView.addItemDecoration(mItemDivider);
				} else {
					mRecyclerView.invalidateItemDecorations();
				}
			} catch (Error e) {
				e.printStackTrace();
			}
			mEmptyLayout.setVisibility(View.GONE);
			mActionTextView.setVisibility(View.VISIBLE);
		} else {
			// An empty or null list hides the action text, removes the divider and shows the empty
			// message, with reload starting authorization again.
			Utils.logi(this, "获取设备列表失成功，但无数据");
			mActionTextView.setVisibility(View.GONE);
			try {
				if (mRecyclerView.getItemDecorationCount() != 0) {
					mRecyclerView.removeItemDecoration(mItemDivider);
				}
			} catch (Error e) {
				e.printStackTrace();
			}
			mEmptyLayout.setVisibility(View.VISIBLE);
			mMsgText.setText("设备列表暂无数据");
            mReloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beginAuthorization();
                }
            });
		}
	}

	/**
	 * Query failure keeps whatever list is shown and lays the empty layout with the message over
	 * it; reload re-authorizes instead of re-querying.
	 */
	@Override
	public void onQueryDeviceListFailed(int code, String msg) {
		Utils.logi(this, "获取设备列表失败 失败信息" + msg);
		mEmptyLayout.setVisibility(View.VISIBLE);
		mMsgText.setText(msg);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginAuthorization();
            }
        });
	}

	/**
	 * The device is removed from the adapter by id, and the empty state is shown only when that
	 * leaves zero items.
	 */
	@Override
	public void onDeleteDeviceSuccess(String deviceId) {
		Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
		Utils.logi(this, "设备列表删除设备成功");
		if (mDeviceListAdapter != null) {
			mDeviceListAdapter.remove(deviceId);
		}
		if (mDeviceListAdapter != null && mDeviceListAdapter.getItemCount() == 0) {
			mActionTextView.setVisibility(View.GONE);
			try {
				if (mRecyclerView.getItemDecorationCount() != 0) {
					mRecyclerView.removeItemDecoration(mItemDivider);
				}
			} catch (Error e) {
				e.printStackTrace();
			}
			mEmptyLayout.setVisibility(View.VISIBLE);
			mMsgText.setText("设备列表暂无数据");
			// Unlike the other reload handlers, this one re-queries with the current mSsoId rather
			// than authorizing again.
			mReloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    mDevicePresenter.queryDeviceList(mSsoId);
				}
			});
		}
	}

	@Override
	public void onDeleteDeviceFailed(int code, String msg) {
		Utils.logi(this, "设备列表删除设备失败");
		Toast.makeText(this, "删除失败:" + msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back closes the screen; each action tap flips normal and edit, so two taps return to normal.
	 */
	public void bindEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mActionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStatus == STATUS_NORMAL) {
					mStatus = STATUS_EDIT;
				} else {
					mStatus = STATUS_NORMAL;
				}
				updateAction(mStatus);
				if (mDeviceListAdapter != null) {
					mDeviceListAdapter.setStatus(mStatus);
				}
			}
		});
	}

	@Override
	public void showProgress() {
		mDialogManager.showProgressDialog("请稍候");
	}

	@Override
	public void hideProgress() {
    mDialogManager.dismissProgress();
	}

	/**
	 * An expired token is handled by authorizing again, which replaces mSsoId and the stored
	 * encrypted copy.
	 */
	@Override
	public void tokenExpired() {
		beginAuthorization();
	}

	@Override
	public void needDegraded() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		mDialogManager.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is told to unsubscribe before the dialog is dismissed.
		mDevicePresenter.unSubscriber();
		mDialogManager.dismiss();
	}
}

/*
 * Lets the user pick a Wi-Fi network from a scan list in a frameless dialog and tries to connect
 * to it through WifiHelper. Scan results are first written to AppDataManager's shared
 * wifiScanResults field and then handed to WifiListAdapter. This happens when the list is first
 * built in onActivityCreated, and again when it is refreshed from onResume or the refresh button.
 * The adapter must exist before onResume or a refresh click uses it, and the lifecycle order
 * onCreateView, onActivityCreated, onResume guarantees that. Tapping a row reuses a saved
 * configuration for that SSID if WifiHelper finds one; otherwise it adds a new configuration and
 * enables it.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.elsys.app.elsys.pro.R;

import app.device.AppDataManager;
import app.base.BaseActivity;
import app.ui.dialog.LoadingDialog;
import app.util.WifiHelper;

import java.util.List;

public class ConfigNetWorkDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public ListView wifiList;
	public ImageView refreshButton;
	public ImageView closeButton;
	public WifiListAdapter wifiAdapter;
	public WifiHelper wifiHelper;

	/**
	 * Adapter over a list of ScanResults. The list must not be null, because getCount and getView
	 * read it directly. setResults swaps the list and redraws the rows.
	 */
	public static class WifiListAdapter extends BaseAdapter {

		public List<ScanResult> results;
		public Context context;

		public WifiListAdapter(List<ScanResult> results, Context context) {
			this.results = results;
			this.context = context;
		}

		public void setResults(List<ScanResult> results) {
			this.results = results;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row is inflated and tagged with its holder only when no
			// recycled view is passed in. Otherwise the holder is read back from the tag.
			ViewHolder viewHolder = null;
			View view = null;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				// Inflated with no parent, so the item root's XML layout params are not applied.
				view = LayoutInflater.from(context).inflate(R.layout.config_network_item, null);
				viewHolder.ssidText = (TextView) view.findViewById(R.id.wifi_SSID);

				viewHolder.signalIcon = (ImageView) view.findViewById(R.id.wifi_single);
				ImageView lockIcon = (ImageView) view.findViewById(R.id.wifi_lock);

				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ScanResult scanResult = results.get(position);

			viewHolder.ssidText.setText(scanResult.SSID);

			// level is the signal in dBm, a negative number where a smaller magnitude means a
			// stronger signal. The chain maps the magnitude to icons, and 71 to 100 both show
			// wifi_ss_1. Example: -65 gives 65, which fails the >100, >80 and >70 tests and passes
			// >60, so wifi_ss_2 is shown. -45 falls through to wifi_ss_4.
			if (Math.abs(scanResult.level) > 100) {
				viewHolder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_ss_0));

			} else if (Math.abs(scanResult.level) > 80) {

				viewHolder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_ss_1));
			} else if (Math.abs(scanResult.level) > 70) {
				viewHolder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_ss_1));
			} else if (Math.abs(scanResult.level) > 60) {
				viewHolder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_ss_2));
			} else if (Math.abs(scanResult.level) > 50) {
				viewHolder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_ss_3));
			} else {
				viewHolder.signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_ss_4));
			}
			return view;
		}

		public class ViewHolder {
			public TextView ssidText;
			public ImageView signalIcon;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragment_style);
		// Built from the application context rather than the activity. getActivity must be
		// non-null here, which holds once the fragment is attached.
		wifiHelper = new WifiHelper(getActivity().getApplicationContext());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requested on the dialog window before the content view is set, which happens only after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.config_network_layout, null);

		wifiList = (ListView) view.findViewById(R.id.wifi_list);
		refreshButton = (ImageView) view.findViewById(R.id.wifi_refresh);
		closeButton = (ImageView) view.findViewById(R.id.close_wifi_list);

		refreshButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		wifiList.setOnItemClickListener(this);

		BaseActivity.translateViews((ViewGroup) view);

		return view;
	}

	/**
	 * Runs after onCreateView, so wifiList exists when the adapter is attached.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		wifiHelper.startScan();
		// The list is stored on the shared AppDataManager instance first, and the adapter reads it
		// from there, so other code sees the same list this dialog shows.
		AppDataManager.getInstance().wifiScanResults = wifiHelper.getScanResults();
		wifiHelper.refreshSavedNetworks();
		wifiAdapter = new WifiListAdapter(AppDataManager.getInstance().wifiScanResults, getContext());
		wifiList.setAdapter(wifiAdapter);
	}

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();

		// Runs only when Wi-Fi is off: it turns Wi-Fi on, rescans and replaces the list. The
		// loading dialog is shown and dismissed within this one call, so it covers only work done
		// synchronously here.
		if (!wifiHelper.isWifiEnabled()) {
			LoadingDialog.getInstance(getActivity()).show();
			wifiHelper.enableWifi();
			wifiHelper.startScan();
			wifiHelper.refreshSavedNetworks();
			AppDataManager.getInstance().wifiScanResults = wifiHelper.getScanResults();
			wifiAdapter.setResults(AppDataManager.getInstance().wifiScanResults);
			LoadingDialog.getInstance(getActivity()).dismiss();
		}

	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onDestroy() {

		super.onDestroy();
	}

	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_wifi_list: {
			dismiss();
		}
			break;
		case R.id.wifi_refresh: {
			LoadingDialog.getInstance(getActivity()).show();
			// The list is replaced only when startScan returns true; otherwise the old results
			// stay. The loading dialog is dismissed in both cases.
			if (wifiHelper.startScan()) {
				AppDataManager.getInstance().wifiScanResults = wifiHelper.getScanResults();
				wifiAdapter.setResults(AppDataManager.getInstance().wifiScanResults);
			}

			LoadingDialog.getInstance(getActivity()).dismiss();

		}
			break;
		default: {

		}
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScanResult scanResult = (ScanResult) wifiAdapter.getItem(position);
		String ssid = scanResult.SSID;

		// Saved configurations are looked up by the SSID wrapped in double quotes, the form
		// WifiConfiguration uses for UTF-8 SSIDs. A result of -1 is treated as not found.
		int networkId = wifiHelper.getNetworkId("\"" + scanResult.SSID + "\"");
		if (-1 != networkId) {

			// Enables the saved network by its id. A toast appears only on success; a failure
			// shows nothing.
			if (wifiHelper.enableSavedNetwork(networkId)) {
				Toast.makeText(getContext(), "连接成功", Toast.LENGTH_SHORT).show();
			}

		} else {
			// Builds a configuration for the SSID from a fixed password literal with 3 as the
			// third argument, then adds and enables it. One toast text is shown when addAndEnable
			// returns true and another when it returns false.
			WifiConfiguration wifiConfiguration = wifiHelper.createConfiguration(ssid, "1234567890", 3);
			if (wifiHelper.addAndEnable(wifiConfiguration)) {
				Toast.makeText(getContext(), "连接成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getContext(), "连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

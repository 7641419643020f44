/*
 * Lists Wi-Fi scan results in a popup and passes the chosen network name to a WifiSelectListener.
 * The class is itself a Dialog, but it builds a separate inner Dialog and overrides show and
 * dismiss to act on that one. The scan results live in AppDataManager's shared wifiScanResults
 * list. The adapter starts from that list, the refresh button refills it from
 * WifiManager.getScanResults, and refreshList pushes it back into the adapter. Each row shows the
 * SSID and a signal icon chosen from the size of the signal level.
 */
package alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;

import app.base.BaseActivity;
import app.device.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class WifiListDialog extends Dialog implements View.OnClickListener {
    public Context context;
    /**
     * The window that is actually displayed; show and dismiss act on this inner dialog.
     */
    public Dialog dialog;
    public View rootView;
    public DisplayMetrics metrics;

    public LinearLayout wifiDlgLayout;
    public ImageView closeView;
    public ListView listView;
    public TextView refreshView;
    public WifiListAdapter adapter;
    public WifiManager wifiManager;
    /**
     * Must be set through setListener before a row is tapped, because the item handler calls it
     * without a null check.
     */
    public WifiSelectListener listener;

    /**
     * Reads the name from the tapped row's text view instead of the adapter, since getItem returns
     * null.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView textView = (TextView) view.findViewById(R.id.wifi_name);
            listener.onWifiSelected(textView.getText().toString());
            dismiss();
        }
    };

    public WifiListDialog(Context context) {
        super(context);
        this.context = context;
        initDialog();
    }

    /**
     * Re-reads the shared list, so a list reassigned elsewhere in wifiScanResults appears here.
     */
    public void refreshList() {
        adapter.setWifiList(AppDataManager.getInstance().wifiScanResults);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * The close icon dismisses the dialog. The refresh text replaces the shared list with the
     * current scan results (cast to ArrayList) and redraws the rows. Other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.wifi_close) {
            if (id == R.id.wifi_refresh) {
                AppDataManager.getInstance().wifiScanResults = (ArrayList<ScanResult>) this.wifiManager.getScanResults();
                refreshList();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void show() {
        this.dialog.show();
    }

    public final void initDialog() {
        this.dialog = new Dialog(this.context, R.style.WifiDialog);
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_wifi_list, null);
        this.dialog.setContentView(this.rootView);
        this.initViews();
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        this.metrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // Both sizes are truncated to int. Example: a 1080 × 1920 display gives a window of 972 ×
        // 1344 pixels.
        layoutParams.width = (int)(this.metrics.widthPixels * 0.9);
        layoutParams.height = (int)(this.metrics.heightPixels * 0.7);
        window.setAttributes(layoutParams);
        window.setGravity(16);
        this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public final void initViews() {
        this.wifiDlgLayout = (LinearLayout)this.rootView.findViewById(R.id.wifi_dlg);
        BaseActivity.translateViews(this.wifiDlgLayout);
        this.closeView = (ImageView) this.rootView.findViewById(R.id.wifi_close);
        this.listView = (ListView) this.rootView.findViewById(R.id.wifi_list);
        this.refreshView = (TextView) this.rootView.findViewById(R.id.wifi_refresh);
        this.closeView.setOnClickListener(this);
        this.refreshView.setOnClickListener(this);
        // The adapter holds the list as it stands now; a later reassignment of wifiScanResults is
        // picked up only through refreshList.
        this.adapter =  new WifiListAdapter(AppDataManager.getInstance().wifiScanResults);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
    }

    public void setListener(WifiSelectListener listener) {
        this.listener = listener;
    }

    public interface WifiSelectListener {
        void onWifiSelected(String wifiName);
    }

    public class WifiItemViewHolder {
        public TextView nameView;
        public ImageView signalView;
    }

    public class WifiListAdapter extends BaseAdapter {
        public List<ScanResult> wifiList;

        public WifiListAdapter(List<ScanResult> wifiList) {
            this.wifiList = wifiList;
        }

        public void setWifiList(List<ScanResult> wifiList) {
            this.wifiList = wifiList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return this.wifiList == null ? 0 : this.wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When given a convertView, reuses it with its tagged holder; otherwise inflates a new
            // row and tags it with a new holder.
            WifiItemViewHolder holder;
            View itemView;
            if(convertView == null) {
                holder = new WifiItemViewHolder();
                itemView = LayoutInflater.from(WifiListDialog.this.context).inflate(R.layout.item_wifi_list, null);
                holder.nameView = (TextView) itemView.findViewById(R.id.wifi_name);
                holder.signalView = (ImageView) itemView.findViewById(R.id.wifi_signal);
                ImageView lockView = (ImageView) itemView.findViewById(R.id.wifi_lock);
                itemView.setTag(holder);
            } else {
                holder = (WifiItemViewHolder) convertView.getTag();
                itemView = convertView;
            }

            ScanResult scanResult = this.wifiList.get(position);
            holder.nameView.setText(scanResult.SSID);

            // Buckets by the absolute level in dBm: above 100 gives wifi_ss_0, 71 to 100
            // wifi_ss_1, 61 to 70 wifi_ss_2, 51 to 60 wifi_ss_3, and 50 or less wifi_ss_4.
            // Example: level -65 becomes 65, which is above 60 but not above 70, so the row gets
            // wifi_ss_2.
            if(Math.abs(scanResult.level) > 100) {
                holder.signalView.setImageDrawable(WifiListDialog.this.context.getResources().getDrawable(R.drawable.wifi_ss_0));
            } else if(Math.abs(scanResult.level) > 80) {
                holder.signalView.setImageDrawable(WifiListDialog.this.context.getResources().getDrawable(R.drawable.wifi_ss_1));
            } else if(Math.abs(scanResult.level) > 70) {
                holder.signalView.setImageDrawable(WifiListDialog.this.context.getResources().getDrawable(R.drawable.wifi_ss_1));
            } else if(Math.abs(scanResult.level) > 60) {
                holder.signalView.setImageDrawable(WifiListDialog.this.context.getResources().getDrawable(R.drawable.wifi_ss_2));
            } else if(Math.abs(scanResult.level) > 50) {
                holder.signalView.setImageDrawable(WifiListDialog.this.context.getResources().getDrawable(R.drawable.wifi_ss_3));
            } else {
                holder.signalView.setImageDrawable(WifiListDialog.this.context.getResources().getDrawable(R.drawable.wifi_ss_4));
            }

            return itemView;
        }
    }
}

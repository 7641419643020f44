/*
 * Fills guest-pass rows from dataBarcode items in an ArrayAdapter, showing the guest name, the use
 * count underlined, and the start and end times. Each call inflates a new row from the layout
 * resource given to the constructor, runs BaseActivity.translateViews on the row's root layout,
 * and then sets the four text views; convertView is never reused.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.sydevia.entity.dataBarcode;

import app.base.BaseActivity;

import java.util.List;

public class GuestPassAdapter extends ArrayAdapter {
    /**
     * The layout inflated for every row; the same id is also handed to ArrayAdapter.
     */
    public final int layoutRes;

    public GuestPassAdapter(Context context, int resource, List<dataBarcode> objects) {
        super(context, resource, objects);
        layoutRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        dataBarcode barcode = (dataBarcode) getItem(position);
        convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layoutRoot);
        BaseActivity.translateViews(layout);
        TextView tv_guestname = (TextView) convertView.findViewById(R.id.tv_guestname);
        TextView tv_validcount = (TextView) convertView.findViewById(R.id.tv_validcount);
        TextView tv_starttime = (TextView) convertView.findViewById(R.id.tv_starttime);
        TextView tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
        tv_guestname.setText(barcode.getGuestName());
        // Appending an empty string turns the count into text for setText.
        tv_validcount.setText(barcode.getValidCount() + "");// 可使用次数
        tv_validcount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_starttime.setText(barcode.getStartTime());
        tv_endtime.setText(barcode.getEndTime());
        return convertView;
    }
}

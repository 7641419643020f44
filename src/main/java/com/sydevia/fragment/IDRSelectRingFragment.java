/*
 * Lists ringtones for the current device, saves the tapped entry as that device's call ring
 * through SettingsStore, and plays it as a preview. onCreateView puts a header bar (back arrow and
 * title) on top of the default ListFragment view and pushes the list down by the header's measured
 * height. onViewCreated builds RingtoneAdapter from RingtoneUtils with the saved choice. The
 * adapter sets the audio mode to MODE_RINGTONE when created and before playing; onStop stops the
 * preview, and onDestroyView stops it, drops the audio manager and sets the mode back to
 * MODE_NORMAL. Selection is matched by ringtone id, not list position, with -1 meaning the default
 * ringtone.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.mobile.main.MyApplication;

import app.device.AppDataManager;
import app.media.RingtoneUtils;
import app.settings.SettingsStore;

import java.util.List;

public class IDRSelectRingFragment extends ListFragment {

    /**
     * Created in onViewCreated and used by onStop and onDestroyView.
     */
    public RingtoneAdapter ringAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundResource(R.color.theme_color);
        // dpToPx uses the system display metrics, so 8 dp becomes 16 px at density 2.0.
        layout.setPadding(0, (int) dpToPx(8), 0, (int) dpToPx(8));

        ImageView imageView = new ImageView(getActivity());
        imageView.setPadding((int) dpToPx(5), 0, 0, 0);
        imageView.setImageResource(R.drawable.back_nor);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        layout.addView(imageView);

        TextView textView = new TextView(getActivity());
        textView.setText(FunSDK.TS("ring"));
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(textView, layoutParams);

        // The header goes in at index 0 of the second child of the ListFragment view, so it sits
        // above the list in that container.
        ViewGroup baseLayout = (ViewGroup) ((ViewGroup) view).getChildAt(1);
        baseLayout.setBackgroundColor(Color.WHITE);
        baseLayout.addView(layout, 0);

        // The header's height is known only after layout. The listener waits for the first pass,
        // removes itself so it runs once, then sets the list's top margin to that height so rows
        // start below the header.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ((FrameLayout.LayoutParams) getListView().getLayoutParams()).topMargin = layout.getMeasuredHeight();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ringAdapter.releasePlayer();

        AudioManager audioManager = (AudioManager) MyApplication.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
        // Restores the mode set by the adapter's constructor and by each preview.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The Ringtone object is kept; the next tap stops it and creates a new one.
        ringAdapter.stopRingtone();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(new ColorDrawable(Color.parseColor("#d4d4d4")));
        getListView().setDividerHeight((int) dpToPx(0.8f));

        // The second argument is the saved ring id for the current device, which getView compares
        // with each item's id.
        ringAdapter = new RingtoneAdapter(RingtoneUtils.listRingtones(getActivity()),
                            SettingsStore.getCallRing(getActivity(), AppDataManager.getInstance().currentDevId));
        setListAdapter(ringAdapter);
    }

    /**
     * Binds ringtone titles to checkable rows, tracks the selected ring id, and owns the one
     * Ringtone being previewed, so starting a new preview stops the previous one.
     */
    public static final class RingtoneAdapter extends BaseAdapter {
        public List<RingtoneUtils.RingtoneItem> ringtones;
        /**
         * Holds an item id, not a position; -1 selects the default ringtone.
         */
        public int selectedIndex;
        public Ringtone currentRingtone;
        public AudioManager audioManager;

        public RingtoneAdapter(List<RingtoneUtils.RingtoneItem> ringtones, int selectedIndex) {
            this.ringtones = ringtones;
            this.selectedIndex = selectedIndex;
            audioManager = (AudioManager) MyApplication.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
            // Creating the adapter changes the device audio mode at once.
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        }

        @Override
        public int getCount() {
            return ringtones == null ? 0 : ringtones.size();
        }

        @Override
        public RingtoneUtils.RingtoneItem getItem(int position) {
            return ringtones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CheckedTextView selectedTextView;
            // Recycled rows already carry the click listener, so it is attached only when a row is
            // created; the tag set below tells the listener which position the row now shows.
            if (view != null) {
                selectedTextView = (CheckedTextView) view;
            } else {
                selectedTextView = createItemView(parent);
                selectedTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Turns the tagged position into the item's id, saves it for the current
                        // device, and redraws the list so the check mark moves.
                        selectedIndex = getItem((Integer) view.getTag()).getId();
                        SettingsStore.setCallRing(view.getContext(), AppDataManager.getInstance().currentDevId,
                                                                            selectedIndex);
                        notifyDataSetChanged();

                        if (currentRingtone != null)
                            currentRingtone.stop();

                        // Id -1 plays the default ringtone; any other id is passed to
                        // getRingtoneAt.
                        if (selectedIndex == -1)
                            currentRingtone = RingtoneUtils.getDefaultRingtone(view.getContext());
                        else
                            currentRingtone = RingtoneUtils.getRingtoneAt(view.getContext(),
                                    selectedIndex);

                        if (currentRingtone != null) {
                            // The mode is checked again here because it may have changed since the
                            // adapter was created.
                            if (audioManager != null &&
                                    audioManager.getMode() != AudioManager.MODE_RINGTONE)
                                audioManager.setMode(AudioManager.MODE_RINGTONE);
                            currentRingtone.play();
                        } else {
                            // When no ringtone is available, a toast appears, but the choice has
                            // already been saved above.
                            Toast.makeText(view.getContext(),
                                    FunSDK.TS("cannot_play"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }


            selectedTextView.setTag(position);

            RingtoneUtils.RingtoneItem item = getItem(position);
            selectedTextView.setText(item.getTitle());
            // A row is checked when its item id equals selectedIndex; with ids 0, 1, 2 and
            // selectedIndex 1, only the second row is checked and tinted.
            selectedTextView.setChecked(item.getId() == selectedIndex);

            if (selectedTextView.isChecked()) {
                selectedTextView.setTextColor(Color.parseColor("#f88383"));
            } else {
                selectedTextView.setTextColor(Color.BLACK);
            }
            return selectedTextView;
        }

        public void stopRingtone() {
            if (currentRingtone != null)
                currentRingtone.stop();
        }

        public void releasePlayer() {
            if (currentRingtone != null)
                currentRingtone.stop();
            // After this, later previews skip the audio-mode step because the null test in the
            // click handler fails.
            audioManager = null;
        }

        /**
         * Rows are built in code with a selection drawable on the right, 12 dp padding on three
         * sides and 14 dp at the bottom.
         */
        public final CheckedTextView createItemView(ViewGroup parent) {
            CheckedTextView textView = new CheckedTextView(parent.getContext());
            textView.setTextSize(16);
            textView.setBackgroundResource(android.R.color.white);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding((int) dpToPx(12), (int) dpToPx(12),
                    (int) dpToPx(12), (int) dpToPx(14));
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.feedback_selected, 0);
            return textView;
        }
    }

    public static float dpToPx(float f) {
        return convertDpToPixels(f);
    }

    /**
     * Uses Resources.getSystem, so the result follows the device's display metrics; for example,
     * 0.8 dp at density 3.0 gives 2.4 px, which the int cast in onViewCreated turns into 2.
     */
    public static float convertDpToPixels(float f) {
        Resources resources = Resources.getSystem();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                f, resources.getDisplayMetrics());
    }
}

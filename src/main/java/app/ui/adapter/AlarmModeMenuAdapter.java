/*
 * Drives a drop-down menu of AlarmModeMenuBean rows, each showing an icon, a title in an EditText
 * and a content text, and passes row clicks and entered titles to an OnMenuItemListener. Only the
 * title at position 2 can be edited: tapping it sets the editing flag, which redraws the list so
 * that getView gives that title focus. Done or Enter then hides the keyboard, clears the flag and
 * reports the text. showMenu and hideMenu slide the ListView given through setListView, so that
 * call must come first; hiding also ends editing.
 */
package app.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.bean.AlarmModeMenuBean;

import java.util.List;

/**
 * @function 左侧Menu适配器 场景模式
 */
public class AlarmModeMenuAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<AlarmModeMenuBean> items;
    public ListView listView;
    /**
     * True while the menu is off screen; it is set false when the show animation starts and true
     * when the hide animation ends.
     */
    public boolean hidden = true;
    /**
     * Both animators are kept so that each show or hide call can check whether either one is still
     * running.
     */
    public ObjectAnimator showAnimator;
    public ObjectAnimator hideAnimator;
    /**
     * Points at the holder of the row most recently bound by getView; setEditFocus reads its
     * title, so it is only correct right after that assignment.
     */
    public ViewHolder holder;
    public OnMenuItemListener listener;
    /**
     * Only affects the row at position 2; change it through setEditing so the list is redrawn.
     */
    public boolean editing = false;

    public AlarmModeMenuAdapter(Context context, List<AlarmModeMenuBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_alarm_mode_menu, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.left_iv);
            holder.titleEdit = (EditText) convertView.findViewById(R.id.left_ed);
            holder.contentText = (TextView) convertView.findViewById(R.id.right_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //定义数据源
        holder.iconView.setImageResource(items.get(position).icon);
        holder.titleEdit.setText("" + items.get(position).title);
        holder.contentText.setText("" + items.get(position).content);

        //只有名称可编辑
        if (editing && (position == 2)) {
            setEditFocus(true, holder.titleEdit);
        } else {
            setEditFocus(false, holder.titleEdit);
        }
        //点击名称可编辑
        holder.titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching editing on redraws the list, and that redraw is what calls
                // setEditFocus(true) on this title.
                if (position == 2) {
                    AlarmModeMenuAdapter.this.setEditing(true);
                    toggleKeyboard(v, true);
                }
            }
        });
        //输完名称收键盘
        holder.titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //完成||“回车键”
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Reacts to the IME Done action or to an Enter key press, counting only the
                    // key's ACTION_DOWN event so the key-up event does not trigger it.
                    toggleKeyboard(v, false);
                    AlarmModeMenuAdapter.this.setEditing(false);
                    if (listener != null) {
                        listener.onTextEntered(v.getText().toString(), position);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        //Item点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    public void showMenu() {
        // Ignored while either animation runs, so a show cannot start over a running hide, or the
        // reverse.
        if ((showAnimator != null && showAnimator.isRunning())
                || (hideAnimator != null && hideAnimator.isRunning())) {
            return;
        }
        // Animating translationY to 0 returns the list to its laid-out position from wherever
        // hideMenu left it.
        showAnimator = ObjectAnimator.ofFloat(listView, "translationY", 0);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.setDuration(200);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible at the start so the slide-in can be seen.
                listView.setVisibility(View.VISIBLE);
                hidden = false;
            }
        });
        showAnimator.start();
    }

    public void hideMenu() {
        if ((showAnimator != null && showAnimator.isRunning())
                || (hideAnimator != null && hideAnimator.isRunning())) {
            return;
        }
        // Slides the list up by its own height; a 300-pixel list ends at translationY -300, just
        // above its laid-out spot.
        hideAnimator = ObjectAnimator.ofFloat(listView, "translationY", -listView.getHeight());
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.setDuration(200);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hidden only once the slide ends, and editing is switched off so a reopened menu
                // shows no focused title.
                listView.setVisibility(View.INVISIBLE);
                hidden = true;
                setEditing(false);
            }
        });
        hideAnimator.start();
    }

    public void setListener(OnMenuItemListener listener) {
        this.listener = listener;
    }

    public void setEditing(boolean editing) {
        // Skips the redraw when the value is unchanged; otherwise notifyDataSetChanged rebinds the
        // visible rows so their focus matches the new state.
        if (this.editing == editing) return;
        this.editing = editing;
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * 设置编辑框可否获取焦点
     *
     * @param focus 是否能获取焦点
     * @param edit  输满关键字，游标移到末尾
     */
    public final void setEditFocus(boolean focus, EditText edit) {
        if (focus) {
            edit.setFocusable(true);
            edit.setFocusableInTouchMode(true);
            edit.setCursorVisible(true);
            edit.requestFocus();
            // Puts the cursor after the last character, e.g. at 5 for a five-letter title; the
            // length comes from the holder field, which getView has just pointed at this same row.
            edit.setSelection(holder.titleEdit.getText().length());
        } else {
            edit.clearFocus();
            edit.setFocusable(false);
            edit.setCursorVisible(false);
        }
    }

    /**
     * @param isShow true显示输入法|false隐藏输入法
     */
    public final void toggleKeyboard(View view, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // Shows the keyboard for the given view. Hiding only needs the window
            // token of the given view.
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 截获每项中的按钮事件
     */
    public interface OnMenuItemListener {
        /**
         * @param view
         * @param position 位置
         */
        void onItemClick(View view, int position);

        /**
         * Called with the final title and its row position once Done or Enter is pressed in the
         * editable title.
         */
        void onTextEntered(String text, int position);
    }

    public class ViewHolder {
        public ImageView iconView;
        public EditText titleEdit;
        public TextView contentText;
    }
}

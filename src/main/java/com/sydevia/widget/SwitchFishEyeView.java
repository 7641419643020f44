/*
 * Shows fisheye viewing controls over a BasePlayer and turns taps on them into player calls. There
 * are two panels: a 180 panel of shape buttons, and a left panel with an install-position choice
 * plus a larger set of shape buttons. Taps go to onClick for the plain open and close images, or
 * to onButtonClick for ButtonCheck toggles, which call setCameraMount2 or setShape2. Whenever a
 * panel opens, the current shape and window size are read back from the player to mark the
 * matching buttons. The shared fields installSide and is360Mode decide which tagged mode buttons
 * applyTagVisibility leaves visible, checking them against the static id lists.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elsys.app.elsys.pro.R;
import com.ui.controls.ButtonCheck;

import app.player.BasePlayer;
import app.util.SharedPrefs;
import app.device.AppDataManager;

import java.util.ArrayList;

public class SwitchFishEyeView extends LinearLayout implements View.OnClickListener, ButtonCheck.OnButtonClickListener {
	/**
	 * Shape ids whose mode buttons setVisible keeps visible, matched against each button's numeric
	 * tag. allModeIds applies when installSide is 0. ceilingModeIds applies when installSide is 1
	 * and is360Mode is set, and wallModeIds when installSide is 1 without it.
	 */
	public static final ArrayList<Integer> allModeIds;
    public static final ArrayList<Integer> wallModeIds;
    public static final ArrayList<Integer> ceilingModeIds;
	static {
        allModeIds = new ArrayList<Integer>(7);
        allModeIds.add(0);
        allModeIds.add(8);
        allModeIds.add(9);
        allModeIds.add(2); //碗模式
        allModeIds.add(3);
        allModeIds.add(7); //4画面
        allModeIds.add(6); //2画面

        wallModeIds = new ArrayList<Integer>(2);
        wallModeIds.add(0);
        wallModeIds.add(5);
        wallModeIds.add(8);
        wallModeIds.add(2); //碗模式
        wallModeIds.add(6); //2画面
        
        ceilingModeIds = new ArrayList<Integer>(5);
        ceilingModeIds.add(0);
        ceilingModeIds.add(5);
        ceilingModeIds.add(8);
        ceilingModeIds.add(2); //碗模式
        ceilingModeIds.add(6); //2画面
    }

	public BasePlayer player;
	public Context context;
	public View rootView;
	public LinearLayout controls180;
	public LinearLayout panel180;

	public ImageView openButton180;
	public ImageView closeButton180;
	public ButtonCheck ball180Button;
	public ButtonCheck rectangle180Button;
	public ButtonCheck cylinder180Button;
	public ButtonCheck fourR180Button;
	public ButtonCheck threeR180Button;

	/**
	 * Time of the first menu expansion; shouldExpandMenu overwrites it on its first call and never
	 * again, so the value set here is not read before that.
	 */
	public long lastExpandTime = SystemClock.uptimeMillis();

	public LinearLayout leftControls;
	public RelativeLayout fishSwitch;
	public ImageView installButton;
	public ImageView installCloseButton;
	public ButtonCheck installLeftButton;
	public ButtonCheck installTopButton;

	public ButtonCheck modeBallButton;
	public ButtonCheck modeRectangleButton;
	public ButtonCheck modeHatButton;
	public ButtonCheck modeBowlButton;
	public ButtonCheck modeCylinderButton;
	public ButtonCheck mode4rButton;
	public ButtonCheck mode2rButton;
	public ButtonCheck modeO5rButton;
	public ButtonCheck modeL2rButton;
	public LinearLayout modeLayout;
	/**
	 * Set to true by showFish and showFish180 and not reset anywhere here.
	 */
	public boolean fishShown = false;
	public boolean firstOpen = true;
	/**
	 * Starts at -1 until an install position is chosen, then becomes 0 for the top button or 1 for
	 * the left one. While it is -1, setVisible hides every tagged mode button.
	 */
	public int installSide = -1;
    /**
     * Set only in setFishShow. When true it forces camera mount 1 as the left panel opens, selects
     * ceilingModeIds for side 1, and hides both install buttons on side 1.
     */
    public boolean is360Mode = false;

	public SwitchFishEyeView(Context context) {
		super(context);
	}

	public SwitchFishEyeView(Context context, final BasePlayer play) {
		super(context);
		this.player = play;
		this.context = context;
		// Inflated without a parent and then added through addView below, so the layout's root
		// view becomes this view's single child.
		rootView = ((LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.switchfisheye, null);

		controls180 = (LinearLayout) rootView.findViewById(R.id.fish_controls180);
		panel180 = (LinearLayout) rootView.findViewById(R.id.fish180_ll);
		openButton180 = (ImageView) rootView.findViewById(R.id.fish180_open);
		closeButton180 = (ImageView) rootView.findViewById(R.id.fish180_close);
		ball180Button = (ButtonCheck) rootView.findViewById(R.id.fish180_ball);
		rectangle180Button = (ButtonCheck) rootView.findViewById(R.id.fish180_rectangle);
		cylinder180Button = (ButtonCheck) rootView.findViewById(R.id.fish180_cylinder);
		fourR180Button = (ButtonCheck) rootView.findViewById(R.id.fish180_4r);
		threeR180Button = (ButtonCheck) rootView.findViewById(R.id.fish180_3r);
		// The plain ImageViews use the standard click listener and reach onClick; the ButtonCheck
		// toggles use setOnButtonClick and reach onButtonClick.
		openButton180.setOnClickListener(this);
		closeButton180.setOnClickListener(this);
		ball180Button.setOnButtonClick(this);
		rectangle180Button.setOnButtonClick(this);
		cylinder180Button.setOnButtonClick(this);
		fourR180Button.setOnButtonClick(this);
		threeR180Button.setOnButtonClick(this);

		leftControls = (LinearLayout) rootView.findViewById(R.id.fish_controls_left);
		// Install and mode controls are looked up inside leftControls, while the 180 controls come
		// from rootView.
		fishSwitch = (RelativeLayout) leftControls.findViewById(R.id.fish_switch);
		installButton = (ImageView) leftControls.findViewById(R.id.fish_install);
		installCloseButton = (ImageView) leftControls.findViewById(R.id.fish_install_close);
		installLeftButton = (ButtonCheck) leftControls.findViewById(R.id.fish_install_left);
		installTopButton = (ButtonCheck) leftControls.findViewById(R.id.fish_install_top);
		modeBallButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_ball);
		modeRectangleButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_rectangle);
		modeHatButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_hat);
		modeBowlButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_bowl);
		modeCylinderButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_cylinder);
		mode4rButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_4r);
		mode2rButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_2r);
        modeO5rButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_O5R);
        modeL2rButton = (ButtonCheck) leftControls.findViewById(R.id.fish_mode_l2R);
        modeLayout = (LinearLayout)leftControls.findViewById(R.id.fish_mode_ll);
		modeBowlRightButton =  (ButtonCheck) leftControls.findViewById(R.id.fish_mode_bowl_right);

		installButton.setOnClickListener(this);
		installCloseButton.setOnClickListener(this);
		installLeftButton.setOnButtonClick(this);
		installTopButton.setOnButtonClick(this);
		modeBallButton.setOnButtonClick(this);
		modeRectangleButton.setOnButtonClick(this);
		modeHatButton.setOnButtonClick(this);
		modeBowlButton.setOnButtonClick(this);
		modeCylinderButton.setOnButtonClick(this);
		mode4rButton.setOnButtonClick(this);
		mode2rButton.setOnButtonClick(this);
        modeO5rButton.setOnButtonClick(this);
        modeL2rButton.setOnButtonClick(this);
        modeBowlRightButton.setOnButtonClick(this);

		addView(rootView);

		// Both animations scale only horizontally (x from 0 to 1 or from 1 to 0, y fixed at 1)
		// over 120 ms, around the default top-left pivot, so the switch panel unfolds and folds
		// sideways.
		showAnimation = new ScaleAnimation(0, 1, 1, 1);
		hideAnimation = new ScaleAnimation(1, 0, 1, 1);
		showAnimation.setDuration(120);
		hideAnimation.setDuration(120);
	}

	/**
	 * Picks the panel for a device from two per-device preference flags whose keys end in devSN.
	 * The 360 flag wins: the left panel opens, and is360Mode and the player's doorbell mode are
	 * set only when AppDataManager reports device type 21. Otherwise the 180 panel opens if its
	 * own flag is set; with neither flag set, nothing is shown.
	 */
	public void setFishShow(String devSN){
		SharedPrefs prefs = SharedPrefs.getInstance(context);
		boolean doorbellMode = prefs.getBoolean("is_fish_sw_360" + devSN, false);
		if(doorbellMode){
			if(AppDataManager.getInstance().getDevType(devSN) == 21){
				is360Mode = true;
				player.setDoorbellMode(true);
			} else{
				is360Mode = false;
				player.setDoorbellMode(false);
			}
			showFish();
		}else{
			boolean ceilMode = prefs.getBoolean("is_fish_sw_180" + devSN, false);
			if (ceilMode) {
				showFish180();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fish180_open:
			panel180.setVisibility(View.VISIBLE);
			openButton180.setVisibility(View.GONE);
			// Clearing the whole group before marking the button for the player's current shape
			// leaves at most one button set. None is set if the shape has no button.
			setFish180ButtonsValue(0);
			int mode180 = player.getPlayState();
			setFish180ModeSel(mode180);
			break;
		case R.id.fish180_close:
			panel180.setVisibility(View.GONE);
			openButton180.setVisibility(View.VISIBLE);
			break;

		case R.id.fish_install:
			installButton.setVisibility(View.GONE);
			installCloseButton.setVisibility(View.VISIBLE);
			fishSwitch.setVisibility(View.VISIBLE);
			setModeButtonsValue(0);
            // In 360 mode the mount switches to 1 before getPlayState and getWndSize are read, so
            // the marked buttons reflect the state after that switch.
            if (is360Mode) {
                player.setCameraMount2(1);
            }
			int mode = player.getPlayState();
			setFishModeSel(mode);
			setInstallButtonsValue(0);
			int wndSize = player.getWndSize();
			setFishInstallSel(wndSize);
			fishSwitch.startAnimation(showAnimation);
			break;
		case R.id.fish_install_close:
			installButton.setVisibility(View.VISIBLE);
			installCloseButton.setVisibility(View.GONE);
			fishSwitch.setVisibility(View.INVISIBLE);
			fishSwitch.startAnimation(hideAnimation);
			break;
		}
	}

	public ScaleAnimation showAnimation;
	public ScaleAnimation hideAnimation;

	/**
	 * Shows the left panel either expanded, with the switch panel open and the current shape and
	 * install position marked, or collapsed to its open button, as shouldExpandMenu decides.
	 * leftControls and the wall close view end up visible in both cases.
	 */
	public void setFishVisible() {
		if (shouldExpandMenu()) {
			// 显示
			installButton.setVisibility(View.GONE);
			installCloseButton.setVisibility(View.VISIBLE);
			fishSwitch.setVisibility(View.VISIBLE);
			leftControls.setVisibility(View.VISIBLE);
			setModeButtonsValue(0);
			int mode = player.getPlayState();
			setFishModeSel(mode);
			setInstallButtonsValue(0);
			int wndSize = player.getWndSize();
			setFishInstallSel(wndSize);
			rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(
					View.VISIBLE);
		} else {
			leftControls.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.VISIBLE);
			installCloseButton.setVisibility(View.GONE);
			rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(
					View.VISIBLE);
			fishSwitch.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The same expand-or-collapse choice for the 180 panel: controls180 is visible in both
	 * branches, and only panel180 and its open button swap.
	 */
	public void setFish180Visible() {
		if (shouldExpandMenu()) {
			// 显示
			panel180.setVisibility(View.VISIBLE);
			controls180.setVisibility(View.VISIBLE);
			openButton180.setVisibility(View.GONE);
			setFish180ButtonsValue(0);
			int mode180 = player.getPlayState();
			setFish180ModeSel(mode180);
		} else {
			panel180.setVisibility(View.GONE);
			controls180.setVisibility(View.VISIBLE);
			openButton180.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expansion needs the app meta-data flag EXPAND_FISHEYE_MENU_WHENOPEN; if it reads false the
	 * menu never expands, and if the package lookup throws, the flag check is skipped. The first
	 * call then returns true and records the time, and later calls return true only within 1000 ms
	 * of it. With a first call at 5000 ms uptime, a call at 5800 gives true and one at 6200 gives
	 * false.
	 */
	public boolean shouldExpandMenu() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			boolean shouldExpand = appInfo.metaData
					.getBoolean("EXPAND_FISHEYE_MENU_WHENOPEN");
			if (!shouldExpand) return false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (firstOpen) {
			firstOpen = false;
			lastExpandTime = SystemClock.uptimeMillis();
			return true;
		} else {
			long current = SystemClock.uptimeMillis();
			return lastExpandTime + 1000 > current;
		}
	}

	public void hideFishSwitch() {
		// The visibility check keeps the hide animation from replaying on a panel that is already
		// hidden.
		if (fishSwitch.getVisibility() == View.VISIBLE) {
			fishSwitch.setVisibility(View.INVISIBLE);
			installCloseButton.setVisibility(View.GONE);
			installButton.setVisibility(View.VISIBLE);
			fishSwitch.startAnimation(hideAnimation);
		}
	}

	public void hideFish180Controls() {
		panel180.setVisibility(View.GONE);
		controls180.setVisibility(View.GONE);
		openButton180.setVisibility(View.GONE);

	}

	/**
	 * Unlike hideFishSwitch, this sets fishSwitch to GONE, so the panel also gives up its layout
	 * space.
	 */
	public void hideFishControls() {
		leftControls.setVisibility(View.GONE);
		installButton.setVisibility(View.GONE);
		installCloseButton.setVisibility(View.GONE);
		rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(
				View.GONE);
		fishSwitch.setVisibility(View.GONE);
		fishSwitch.startAnimation(hideAnimation);
	}

	public BasePlayer getPlayer() {
		return player;
	}

	/**
	 * mode is the player's window size value: 0 marks the top install button, 1 marks the left
	 * one, and any other value marks nothing. Mode button visibility is recomputed only when
	 * installSide actually changes. The explicit hides after applyTagVisibility override whatever
	 * the tags decided.
	 */
	public void setFishInstallSel(int mode) {
		switch (mode) {
		case 0:
			installTopButton.setBtnValue(1);
			rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(
					View.VISIBLE);
			if (installSide != 0) {
				installSide = 0;
				applyTagVisibility(modeLayout);
				modeBowlRightButton.setVisibility(View.GONE);
			}
			break;
		case 1:
			installLeftButton.setBtnValue(1);
			rootView.findViewById(R.id.fish_mode_wall_close).setVisibility(
					View.VISIBLE);
			if (installSide != 1) {
				installSide = 1;
				applyTagVisibility(modeLayout);
                // On side 1 the bowl button is always hidden; in 360 mode both install buttons are
                // hidden too, so the install position can no longer be changed from this panel.
                if (is360Mode) {
                    installTopButton.setVisibility(View.GONE);
                    modeBowlButton.setVisibility(View.GONE);
                    installLeftButton.setVisibility(View.GONE);
                } else {
                    installTopButton.setVisibility(View.VISIBLE);
                    modeBowlButton.setVisibility(View.GONE);
                    installLeftButton.setVisibility(View.VISIBLE);
                }
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the button for a player shape value, using the same numbers onButtonClick passes to
	 * setShape2: 2 marks both bowl buttons and 8 marks the O5R button. A value with no case, such
	 * as 4, marks nothing.
	 */
	public void setFishModeSel(int mode) {
		switch (mode) {
		case 0:
			modeBallButton.setBtnValue(1);
			break;
		case 1:
			modeHatButton.setBtnValue(1);
			break;
		case 2:
			modeBowlButton.setBtnValue(1);
            modeBowlRightButton.setBtnValue(1);
			break;
		case 3:
			modeCylinderButton.setBtnValue(1);
			break;
		case 5:
			modeRectangleButton.setBtnValue(1);
			break;
		case 6:
			mode2rButton.setBtnValue(1);
			break;
		case 7:
			mode4rButton.setBtnValue(1);
			break;
        case 8:
            modeO5rButton.setBtnValue(1);
            break;
        case 9:
            modeL2rButton.setBtnValue(1);
            break;
		}
	}

	/**
	 * The 180 version of the same mapping; only shapes 0, 3, 5, 7 and 10 have a button.
	 */
	public void setFish180ModeSel(int mode) {
		switch (mode) {
		case 0:
			ball180Button.setBtnValue(1);
			break;
		case 3:
			cylinder180Button.setBtnValue(1);
			break;
		case 5:
			rectangle180Button.setBtnValue(1);
			break;
		case 7:
			fourR180Button.setBtnValue(1);
			break;
		case 10:
			threeR180Button.setBtnValue(1);
			break;
		}
	}

	public void showFish() {
		setFishVisible();
		fishShown = true;
	}

	public void showFish180() {
		setFish180Visible();
		fishShown = true;
	}

	public boolean isFishShown() {
		return fishShown;
	}

	/**
	 * Each handled button first clears its own group and then sends its shape or mount to the
	 * player, returning true; any other id returns false.
	 */
	@Override
	public boolean onButtonClick(ButtonCheck btn, boolean isChecked) {
		switch (btn.getId()) {
		// Changing the install position resets the shape to 0 and marks the ball button to match.
		// The mode buttons are refiltered only if the side changed.
		case R.id.fish_install_top:
			setInstallButtonsValue(0);
			setModeButtonsValue(0);
			player.setCameraMount2(0);
			player.setShape2(0);
			modeBallButton.setBtnValue(1);
			if (installSide != 0) {
				installSide = 0;
				applyTagVisibility(modeLayout);
				modeBowlRightButton.setVisibility(View.GONE);
			}
			return true;
		case R.id.fish_install_left:
			setInstallButtonsValue(0);
			setModeButtonsValue(0);
			player.setCameraMount2(1);
			player.setShape2(0);
			modeBallButton.setBtnValue(1);
			if(installSide != 1) {
				installSide = 1;
				applyTagVisibility(modeLayout);
				modeBowlButton.setVisibility(View.GONE);
			}
			return true;
		case R.id.fish_mode_ball:
			setModeButtonsValue(0);
			player.setShape2(0);
			return true;
		case R.id.fish_mode_rectangle:
			setModeButtonsValue(0);
			player.setShape2(5);
			return true;
		case R.id.fish_mode_hat:
			setModeButtonsValue(0);
			player.setShape2(1);
			return true;
		case R.id.fish_mode_bowl:
			setModeButtonsValue(0);
			player.setShape2(2);
			return true;
		case R.id.fish_mode_cylinder:
			setModeButtonsValue(0);
			player.setShape2(3);
			return true;
		case R.id.fish_mode_4r:
			setModeButtonsValue(0);
			player.setShape2(7);
			return true;
		case R.id.fish_mode_2r:
			setModeButtonsValue(0);
			player.setShape2(6);
			return true;
        case R.id.fish_mode_O5R:
            setModeButtonsValue(0);
            player.setShape2(8);
            return true;
        case R.id.fish_mode_l2R:
            setModeButtonsValue(0);
            player.setShape2(9);
            return true;
		// Both bowl buttons send shape 2; the install side decides which of them is visible.
		case R.id.fish_mode_bowl_right:
			setModeButtonsValue(0);
			player.setShape2(2);
			return true;
		case R.id.fish180_ball:
			setFish180ButtonsValue(0);
			player.setShape2(0);
			return true;
		case R.id.fish180_rectangle:
			setFish180ButtonsValue(0);
			player.setShape2(5);
			return true;
		case R.id.fish180_4r:
			setFish180ButtonsValue(0);
			player.setShape2(7);
			return true;
		case R.id.fish180_3r:
			setFish180ButtonsValue(0);
			player.setShape2(10);
			return true;
		case R.id.fish180_cylinder:
			setFish180ButtonsValue(0);
			player.setShape2(3);
			return true;
		}

		return false;
	}

	public void setInstallButtonsValue(int value) {
		installLeftButton.setBtnValue(value);
		installTopButton.setBtnValue(value);
	}

	public void setModeButtonsValue(int value) {
		modeBallButton.setBtnValue(value);
		modeRectangleButton.setBtnValue(value);
		modeHatButton.setBtnValue(value);
		modeBowlButton.setBtnValue(value);
		modeCylinderButton.setBtnValue(value);
		mode4rButton.setBtnValue(value);
		mode2rButton.setBtnValue(value);
		modeL2rButton.setBtnValue(value);
		modeO5rButton.setBtnValue(value);
        modeBowlRightButton.setBtnValue(value);
    }

	public void setFish180ButtonsValue(int value) {
		ball180Button.setBtnValue(value);
		rectangle180Button.setBtnValue(value);
		cylinder180Button.setBtnValue(value);
		fourR180Button.setBtnValue(value);
		threeR180Button.setBtnValue(value);
	}

    public ButtonCheck modeBowlRightButton;

    /**
     * Walks the child tree. An untagged group is searched recursively, a tagged group is shown or
     * hidden as a whole without visiting its children, and untagged leaf views are left alone. A
     * null parent does nothing.
     */
    public final void applyTagVisibility(ViewGroup parent) {
		if (parent == null) return;
		int size = parent.getChildCount();
		for (int i = 0; i < size; ++i) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				if (child.getTag() == null)
					applyTagVisibility((ViewGroup) child);
				else
					setVisible(child);
			} else {
				if (child.getTag() == null) continue;
				setVisible(child);
			}
		}
	}

	// 根据安装方式决定带标签的模式按钮是否显示
	private void setVisible(View child) {
		// Tags must be strings holding integers, or the cast or Integer.parseInt throws. On side 1
		// without 360 mode, a tag of "6" is in wallModeIds and is shown, while "7" is not and is
		// set GONE.
		boolean visible = false;
		if(installSide == 0) {
			for (int id : allModeIds) {
				if (Integer.parseInt((String) child.getTag()) == id) {
					visible = true;
					break;
				}
			}
		}else if(installSide == 1){
			if(is360Mode) {
				for (int id : ceilingModeIds) {
					if (Integer.parseInt((String) child.getTag()) == id) {
						visible = true;
						break;
					}
				}
			} else{
				for (int id : wallModeIds) {
					if (Integer.parseInt((String) child.getTag()) == id) {
						visible = true;
						break;
					}
				}
			}
		}
		if(visible){
			child.setVisibility(View.VISIBLE);
		}else{
			child.setVisibility(GONE);
		}
	}
}

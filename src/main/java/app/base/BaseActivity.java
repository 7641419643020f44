/*
 * Base activity that pages extend for setup, value binding, device time settings and cleanup.
 * onCreate drops saved fragment state, may send the user back to the welcome page, registers with
 * the application, records the screen size, attaches the app context, calls the subclass's onSetup
 * and then runs every text in the layout through FunSDK.TS. Views carry tags that map what they
 * show to int values: an ImageToggleTag for two-state images, or an int[] for spinners. setValue
 * writes through these tags and getValue2 reads through them. The lifecycle callbacks re-attach
 * the context and release the dialog, task, speech engine, ringtone and SDK handle that subclasses
 * store in the public fields.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lib.ClientMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.SClientMessageInfo;
import com.lib.sdk.bean.DSTimeBean;
import com.lib.sdk.bean.DayLightTimeBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.mobile.main.MyApplication;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.widget.SpinnerSelectItem;

import app.util.ByteUtils;
import app.devicelist.ConfigManager;
import app.device.AppDataManager;
import app.recycle.RecycleChecker;
import app.util.ScreenUtil;
import app.core.AppContext;
import app.ui.dialog.LoadingDialog;
import app.util.EmptyLogger;
import com.google.zxing.MultiFormatWriter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseActivity extends ActivityBase implements View.OnClickListener, PageCallback, IFunSDKResult, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	public static final String TAG = BaseActivity.class.getName();

	/**
	 * Screen width and height, filled in onCreate from ScreenUtil and later copied into the advert
	 * request.
	 */
	public int viewWidth;
	public int viewHeight;
	public AlertDialog dialog;
	public AsyncTask task;
	public Ringtone ringtone;
	public TextToSpeech tts;
	/**
	 * Raw X at ACTION_DOWN; onTouch compares later moves against it to measure how far a swipe has
	 * gone.
	 */
	public float downX;
	public float lastRawX;
	/**
	 * Created lazily by trackVelocity and recycled on ACTION_UP, so it is null between gestures.
	 */
	public VelocityTracker velocityTracker;
	/**
	 * Handle passed to FunSDK.GetId and replaced by its result; onDestroy hands the latest value
	 * to FunSDK.UnRegUser.
	 */
	public int deviceHandle = 0xff00ff;

	public final int getHorizontalVelocity() {
		// Units of 1000 make the velocity pixels per second. The tracker must already exist, which
		// onTouch ensures by calling trackVelocity first.
		velocityTracker.computeCurrentVelocity(1000);
		int velocityX = (int) velocityTracker.getXVelocity();
		return Math.abs(velocityX);
	}

	public final void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	public final void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * Offset of the default time zone from UTC in minutes, negated (standard time only).
	 */
	public final int getTimeZoneOffsetMinutes() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// The zone offset in milliseconds is turned into hours and then minutes, with the sign
		// flipped. For UTC+1, 3600000 becomes 1.0 hours and then -60; for UTC-5 the result is 300.
		return (int) (-(float) ((float) cal.get(Calendar.ZONE_OFFSET) / 60.0 / 60.0 / 1000.0) * 60.0f);
	}

	public void setViewVisibility2(int viewId, int visibility) {
		View v = findViewById(viewId);
		if (v == null) {
			return;
		}
		v.setVisibility(visibility);
	}

	public void setDeviceTime(int handle, String sn) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());

		// Sends the phone's current local wall-clock time, to the second, as the device time.
		String timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(cal.getTime());
		FunSDK.DevSetConfigByJson(handle, sn, "OPTimeSetting", HandleConfigData.getSendData("OPTimeSetting", "0x00000001", timeString), -1, 5000, 0);
	}

	public void setDeviceTimeZone(int handle, String sn) {
		// FirstUserTimeZone is fixed at 0 and timeMin carries the negated offset from
		// getTimeZoneOffsetMinutes.
		TimeZoneBean tz = new TimeZoneBean();
		tz.timeMin = getTimeZoneOffsetMinutes();
		tz.FirstUserTimeZone = 0;
		FunSDK.DevSetConfigByJson(handle, sn, "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1", tz), -1, 5000, 0);
	}

	public void setViewEnabled(int id, boolean enabled) {
		View view = findViewById(id);
		if (view == null) {
			return;
		}
		view.setEnabled(enabled);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// Before Lollipop the cookie store needs the sync manager to persist removals; later
		// versions flush the CookieManager directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.removeAllCookies(null);
			CookieManager.getInstance().flush();
		}
	}

	/**
	 * Walks the view tree depth first. Nested groups recurse, and each non-group TextView
	 * (EditText and Button included) has its text and, when present, its hint replaced by
	 * FunSDK.TS of the current string. A null layout does nothing.
	 */
	public static void translateViews(ViewGroup layout) {
		if (layout == null) return;
		View v = null;
		int count = layout.getChildCount();
		int i;
		for (i = 0; i < count; i++) {
			v = layout.getChildAt(i);
			if (v instanceof ViewGroup) {
				translateViews((ViewGroup) v);
			} else if (v instanceof TextView) {
				TextView txt = (TextView) v;
				txt.setText(FunSDK.TS(txt.getText().toString()));
				if (txt.getHint() != null) {
					txt.setHint(FunSDK.TS(txt.getHint().toString()));
				}
			}
		}
	}

	public static String appendIndex(String key, int index) {
		if (index == -1) {
			return key;
		}
		// Builds an indexed config key: ("Name", 2) gives "Name.[2]", while an index of -1 leaves
		// the key unchanged.
		return key + ".[" + index + "]";
	}

	public static String appendDeviceIndex(String key) {
		// A negative connectType means no index; connectType 0 turns "Key" into "Key.[0]".
		if (AppDataManager.getInstance().connectType < 0) {
			return key;
		} else {
			return key + ".[" + AppDataManager.getInstance().connectType + "]";
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies a slide-to-the-right exit animation to every finish, including the one that
		// redirectIfNotLoggedIn triggers.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public String getEditTextValue(int id) {
		View v = findViewById(id);
		if (v == null) {
			return "";
		}
		// The cast assumes the id belongs to an EditText; a missing id returns an empty string
		// instead.
		EditText et = (EditText) v;
		return et.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// A tagged ImageView flips its image and value first, so onStateChanged can already read
		// the new value through getValue2.
		if (v instanceof ImageView) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof ImageToggleTag) {
				((ImageToggleTag) tag).toggleImage((ImageView) v);
			}
		}
		onStateChanged(v.getId());
	}

	@Override
	public void onCreate(Bundle arg0) {
		if (arg0 != null) {
			// This key is removed before super.onCreate, which is where the support
			// FragmentManager restores saved fragments. After recreation, no fragment comes back
			// from saved state. The FragmentManager keeps it in the saved-state registry's bundle.
			arg0.remove("android:support:fragments");
			Bundle registry = arg0.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
			if (registry != null) {
				registry.remove("android:support:fragments");
			}
		}
		// If redirectIfNotLoggedIn starts the welcome page, finish() has been called but the rest
		// of onCreate still runs.
		super.onCreate(arg0);
		redirectIfNotLoggedIn();
		MyApplication.getInstance().addActivity(this);
		this.viewWidth = ScreenUtil.getScreenWidth(this);
		this.viewHeight = ScreenUtil.getScreenHeight(this);
		AppContext.attach(this);
		// Translation runs after onSetup so it sees the layout the subclass has set; the root
		// comes from R.id.layoutRoot or from the focused view's ancestors.
		onSetup(arg0);
		ViewGroup rootLayout = findLayoutRoot();
		translateViews(rootLayout);
	}

	/**
	 * Restarts the app from the welcome page when the checker says this activity has to be recycled.
	 */
	public final void redirectIfNotLoggedIn() {
		RecycleChecker recycleChecker = RecycleChecker.getInstance();
		if (recycleChecker.shouldRecycle(this)) {
			Intent welcomeIntent = new Intent(this, WelcomePageActivity.class);
			// NEW_TASK together with CLEAR_TASK removes every activity in the task, so the welcome
			// page becomes the only one left.
			welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(welcomeIntent);
			finish();
		}
	}

	/**
	 * Get the current language
	 * @return Language code Chinese :"zh_CN" / Traditional Chinese: "zh_TW" / Korean: "ko_KR" / English: "en"
	 */
	public String getLanguageCode() {
		// Examples: zh_HK and zh_TW give "zh_TW", zh_CN or zh_SG give "zh_CN", ko_KR gives
		// "ko_KR", and any other Korean country or any other language gives "en".
		String lang = Locale.getDefault().getLanguage();
		String languageCode = "en";
		if (lang.compareToIgnoreCase("zh") == 0) {
			lang = Locale.getDefault().getCountry();
			if (lang.compareToIgnoreCase("TW") == 0
					|| lang.compareToIgnoreCase("HK") == 0) {
				languageCode = "zh_TW";
			} else {
				languageCode = "zh_CN";
			}
		} else if (lang.compareToIgnoreCase("ko") == 0) {
			lang = Locale.getDefault().getCountry();
			if (lang.compareToIgnoreCase("KR") == 0) {
				languageCode = "ko_KR";
			} else {
				languageCode = "en";
			}
		}
		return languageCode;
	}

	public LoadingDialog getAppHelper() {
		// Returns the LoadingDialog instance tied to this activity.
		return LoadingDialog.getInstance(this);
	}

	/**
	 * Two images with a value each; an ImageView tagged with it switches between them.
	 */
	public class ImageToggleTag {
		public int[] resIds = new int[2];
		public int[] values = new int[2];
		public int index = 0;

		/**
		 * resIds[i] is the image shown when values[i] is the current value; index 0 is the
		 * starting state.
		 */
		public ImageToggleTag(int resId1, int value1, int resId2, int value2) {
			resIds[0] = resId1;
			resIds[1] = resId2;
			values[0] = value1;
			values[1] = value2;
		}

		public int getCurrentValue() {
			return values[index];
		}

		public int setValueAndImage(ImageView iv, int value) {
			// Only an exact match with the second value picks image 1. With values {0, 1}, passing
			// 5 selects image 0 and returns 0.
			if (value == values[1]) {
				index = 1;
			} else {
				index = 0;
			}
			iv.setImageResource(resIds[index]);
			return values[index];
		}

		public int toggleImage(ImageView iv) {
			// Alternates 0 and 1 and returns the value of the newly shown image.
			index = (index == 0) ? 1 : 0;
			iv.setImageResource(resIds[index]);
			return values[index];
		}
	}

	public void togglePasswordView(int id) {
		EditText view = (EditText) this.findViewById(id);
		// A null transformation means the text is visible, so it is masked; otherwise it is
		// revealed. There is no null check, so the id must exist and belong to an EditText.
		if (view.getTransformationMethod() == null) {
			view.setTransformationMethod(new PasswordTransformationMethod());
		} else {
			view.setTransformationMethod(null);
		}
		// Moves the caret to the end, because changing the transformation method can move the
		// caret back to the start.
		view.setSelection(view.getText().toString().length());
	}

	public boolean toggleEditPassword(int id) {
		EditText view = (EditText) this.findViewById(id);
		if (view == null) {
			return false;
		}
		boolean bve;
		if (view.getTransformationMethod() == null) {
			view.setTransformationMethod(new PasswordTransformationMethod());
			view.setSelection(view.getText().toString().length());
			bve = false;
		} else {
			view.setTransformationMethod(null);
			view.setSelection(view.getText().toString().length());
			// The result is true when the password is now shown in plain text and false when it is
			// masked or the view is missing.
			bve = true;
		}
		return bve;
	}

	public boolean setTextViewText(int id, String text) {
		TextView v = (TextView) findViewById(id);
		if (v == null) {
			return false;
		}
		v.setText(text);
		return true;
	}

	public int setStringValue(int id, String value) {
		View view = findViewById(id);
		if (view == null) {
			// A missing view counts as success (0); -1 is returned only when the view exists but
			// is not a TextView.
			return 0;
		}
		if (!(view instanceof TextView) && !(view instanceof EditText)) {
			System.err.println("SetIntValue:" + id);
			return -1;
		}
		((TextView) view).setText(value);
		return 0;
	}

	public boolean setEditTextValue(int id, String value) {
		EditText v = (EditText) findViewById(id);
		if (v == null) {
			return false;
		}
		v.setText(value);
		return true;
	}

	public String getStringValue(int id) {
		View view = findViewById(id);
		if (view == null)
			return "";
		else if (view instanceof EditText) {
			return ((EditText) view).getText().toString();
		} else if (view instanceof CheckBox) {
			// CheckBox state reads as "1" or "0" and SeekBar progress as its decimal text. Other
			// view types give "" and an error line.
			int ret = ((CheckBox) view).isChecked() ? 1 : 0;
			return "" + ret;
		} else if (view instanceof SeekBar) {
			int ret = ((SeekBar) view).getProgress();
			return "" + ret;
		}

		System.err.println("GetStringValue:" + id);
		return "";
	}

	public int setValue(int id, int value) {
		View view = findViewById(id);
		if (view == null)
			return 0;
		// Each view type takes the int differently: EditText shows it as text, CheckBox is checked
		// only for 1, SeekBar uses it as progress, an ImageView goes through its ImageToggleTag,
		// and a Spinner goes through its int[] tag.
		if (view instanceof EditText) {
			((EditText) view).setText(String.valueOf(value));
		} else if (view instanceof CheckBox) {
			((CheckBox) view).setChecked(value == 1);
		} else if (view instanceof SeekBar) {
			((SeekBar) view).setProgress(value);
		} else if (view instanceof ImageView) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof ImageToggleTag) {
				((ImageToggleTag) tag).setValueAndImage((ImageView) view, value);
			}
		} else if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			Object tag = view.getTag();
			if (tag == null || (!(tag instanceof int[]))) {
				return 0;
			}
			int[] resIds = (int[]) tag;
			// Looks up the value in the spinner's tag array and selects that position. With tag
			// {10, 20, 30}, value 20 selects position 1; a value not in the array leaves the
			// selection unchanged.
			for (int i = 0; i < resIds.length; i++) {
				if (value == resIds[i]) {
					spinner.setSelection(i);
					break;
				}
			}
		} else {
			System.err.println("SetIntValue:" + id);
			return -1;
		}
		return 0;
	}

	public int setImageToggleTag(int id, int resId1, int val1, int resId2, int val2) {
		ImageView img = (ImageView) findViewById(id);
		if (img == null) {
			return -1;
		}
		// This tag is what onClick, setValue and getValue2 rely on to toggle and read the image's
		// value.
		img.setTag(new ImageToggleTag(resId1, val1, resId2, val2));
		return 0;
	}

	public void setEditPasswordVisible(int id, boolean isShow) {
		EditText et = (EditText) findViewById(id);
		// Changes the transformation only when the current state differs from the one requested;
		// the caret is moved to the end in both cases.
		if ((!isShow) && (et.getTransformationMethod() == null)) {
			et.setTransformationMethod(new PasswordTransformationMethod());
		} else if (isShow && et.getTransformationMethod() != null) {
			et.setTransformationMethod(null);
		}
		et.setSelection(et.getText().toString().length());
	}

	public int setupSpinner(int id, String[] spinnerStrings, int[] resIds) {
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, spinnerStrings);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = null;
		View v = findViewById(id);
		// A SpinnerSelectItem wrapper is unwrapped to its inner Spinner; any other view is cast
		// directly.
		if (v instanceof SpinnerSelectItem) {
			spinner = ((SpinnerSelectItem) v).getSpinner();
		} else {
			spinner = (Spinner) v;
		}
		spinner.setAdapter(spinnerAdapter);

		// Without explicit values, position i stands for value i. Three strings give the tag {0,
		// 1, 2}.
		if (resIds == null) {
			resIds = new int[spinnerStrings.length];
			for (int i = 0; i < spinnerStrings.length; i++) {
				resIds[i] = i;
			}
		}
		// setValue and getValue2 read this int[] tag to convert between positions and values.
		spinner.setTag(resIds);
		return 0;
	}

	/**
	 * Setting for a Spinner
	 */
	public int setupSpinnerView(Spinner spinner, String[] spinnerStrings,
			int[] resIds) {
		// Same as setupSpinner but takes the Spinner object instead of looking up an id.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, spinnerStrings);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);

		if (resIds == null) {
			resIds = new int[spinnerStrings.length];
			for (int i = 0; i < spinnerStrings.length; i++) {
				resIds[i] = i;
			}
		}
		spinner.setTag(resIds);
		return 0;
	}

	public int getIntValue2(int id) {
		View view = findViewById(id);
		return getValue2(view);
	}

	public int getValue2(View view) {
		if (view == null) {
			return 0;
		} else if (view instanceof EditText) {
			// The text must be a decimal integer: empty or non-numeric text makes Integer.valueOf
			// throw NumberFormatException, which is not caught here.
			int ret = Integer.valueOf(((EditText) view).getText().toString());
			return ret;
		} else if (view instanceof CheckBox) {
			int ret = ((CheckBox) view).isChecked() ? 1 : 0;
			return ret;
		} else if (view instanceof SeekBar) {
			int ret = ((SeekBar) view).getProgress();
			return ret;
		} else if (view instanceof ImageView) {
			Object tag = view.getTag();
			if (tag == null || (!(tag instanceof ImageToggleTag))) {
				return 0;
			}
			return ((ImageToggleTag) tag).getCurrentValue();
		} else if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			Object tag = view.getTag();
			if (tag == null || (!(tag instanceof int[]))) {
				return 0;
			}
			int[] resIds = (int[]) tag;
			// Maps the selected position back through the tag; no selection (-1) or a position
			// past the array returns 0.
			int ps = spinner.getSelectedItemPosition();
			if(ps>=0 && ps<resIds.length) {
				return resIds[ps];
			}
		}
		// Unknown view types, ImageViews without a toggle tag and spinners without an int[] tag
		// all read as 0.
		return 0;
	}

	public void startActivity2(Class<?> cls) {
		startActivityWithBundle(cls, null);
	}

	public void startActivityWithBundle(Class<?> cls, Bundle bundle) {
		// The bundle, when given, is copied into the intent's extras.
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		EmptyLogger.log(TAG, this.getClass().getSimpleName()
				+ " onDestroy() invoked!!");
		// cancel(false) lets a running background step finish but stops its result from being
		// delivered; the field is then cleared.
		if (task != null && !task.isCancelled()) {
			task.cancel(false);
			task = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// onPause only stops speech; the engine is shut down here, when the activity is destroyed.
		if (tts != null) {
			tts.shutdown();
		}
		ringtone = null;
		// Releases the handle that obtainDeviceHandle last stored, then removes this activity from
		// the application's list by class name.
		FunSDK.UnRegUser(deviceHandle);
		MyApplication.getInstance().finishActivity(
				this.getClass().getSimpleName());
		// The shared loading dialog is dismissed only if it is showing for this activity, so a
		// dialog that belongs to another page is left alone.
		if (LoadingDialog.isShowingFor(this)) {
			LoadingDialog.getInstance(this).dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		EmptyLogger.log(TAG, this.getClass().getSimpleName()
				+ " onPause() invoked!!");
		super.onPause();
		if (tts != null) {
			tts.stop();
		}
		// Stops sound and speech when the page leaves the foreground but keeps both objects so
		// they can be used again.
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
	}

	@Override
	public void onRestart() {
		// The recycle check runs again when a stopped activity comes back, before the context is
		// re-attached.
		redirectIfNotLoggedIn();
		EmptyLogger.log(TAG, this.getClass().getSimpleName()
				+ " onRestart() invoked!!");
		AppContext.attach(this);
		super.onRestart();
	}

	@Override
	public void onResume() {
		EmptyLogger.log(TAG, this.getClass().getSimpleName()
				+ " onResume() invoked!!");
		// onCreate, onStart, onRestart and onResume all attach the context, so AppContext points
		// at the activity most recently brought to the front.
		AppContext.attach(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		EmptyLogger.log(TAG, this.getClass().getSimpleName()
				+ " onStart() invoked!!");
		AppContext.attach(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		EmptyLogger.log(TAG, this.getClass().getSimpleName()
				+ " onStop() invoked!!");
		super.onStop();
	}

	@Override
	public boolean onDialogToggle(boolean show) {
		// Returns false; subclasses override it to react to their dialogs.
		return false;
	}

	public synchronized String getDeviceName() {
		return AppDataManager.getInstance().currentDevId;
	}

	public synchronized int obtainDeviceHandle() {
		// Each call passes the current handle to FunSDK.GetId and stores the value it returns;
		// getDeviceHandle and getUserId both go through this method.
		deviceHandle = FunSDK.GetId(deviceHandle, this);
		return deviceHandle;
	}

	public int getDeviceHandle() {
		return obtainDeviceHandle();
	}

	public int getUserId() {
		return obtainDeviceHandle();
	}

	public String getDevId() {
		return getDeviceName();
	}

	public void setViewVisibility(int viewId, int visibility) {
		setViewVisibility2(viewId, visibility);
	}

	public boolean setTextValue(int id, String text) {
		return setTextViewText(id, text);
	}

	public ViewGroup findLayoutRoot() {
		ViewGroup layoutRoot = null;
		// Prefers a view with id layoutRoot. Otherwise it climbs from the focused view to its
		// outermost ancestor and casts each step to ViewGroup. It returns null when neither
		// exists.
		layoutRoot = ((ViewGroup) findViewById(R.id.layoutRoot));
		if (layoutRoot == null) {
			View view = getCurrentFocus();
			if (view != null) {
				ViewParent parent = view.getParent();
				if (parent != null) {
					ViewParent layParent = parent;
					layoutRoot = (ViewGroup) parent;
					while (layParent != null) {
						layParent = layParent.getParent();
						if (layParent == null) {
							break;
						}
						layoutRoot = (ViewGroup) layParent;
					}
				} else {
					layoutRoot = (ViewGroup) view;
				}
			}
		}
		return layoutRoot;
	}

	public ViewGroup findLayoutRootIn(View subRoot) {
		ViewGroup layoutRoot = null;
		// Looks for layoutRoot inside subRoot only; the fallback still starts from this activity's
		// focused view.
		layoutRoot = ((ViewGroup) subRoot.findViewById(R.id.layoutRoot));
		if (layoutRoot == null) {
			View view = getCurrentFocus();
			if (view != null) {
				ViewParent parent = view.getParent();
				if (parent != null) {
					ViewParent layParent = parent;
					layoutRoot = (ViewGroup) parent;
					while (layParent != null) {
						layParent = layParent.getParent();
						if (layParent == null) {
							break;
						}
						layoutRoot = (ViewGroup) layParent;
					}
				} else {
					layoutRoot = (ViewGroup) view;
				}
			}
		}
		return layoutRoot;
	}

	public Drawable getScaledDrawable(int resId) {
		Resources resources = getResources();
		Drawable srcDrawable = resources.getDrawable(resId);
		// Bounds are set to the drawable's minimum size, since a Drawable draws nothing until it
		// has bounds.
		srcDrawable.setBounds(0, 0, srcDrawable.getMinimumWidth(), srcDrawable.getMinimumHeight());
		return srcDrawable;
	}

	public void sendAdvertRequest(String strUrl) {
		final String SERVER = "app.xmeye.net";
		final String ADVERT_USAGE = "Boot_AD";
		SClientMessageInfo final_msg = new SClientMessageInfo();
		// The message fields are fixed-size byte buffers, filled by ByteUtils.setString, and the
		// whole struct is serialized with ByteUtils.toBytes.
		ByteUtils.setString(final_msg.st_b_serverIP, SERVER);
		ByteUtils.setString(final_msg.st_d_serverUrl, strUrl);
		ByteUtils.setString(final_msg.st_g_tempFilePath, ConfigManager.getInstance(this)
				.getTempFilePath());
		String language = getLanguageCode();
		ByteUtils.setString(final_msg.st_j_language, language);
		ByteUtils.setString(final_msg.st_l_advertUse, ADVERT_USAGE);
		// Port 443 is used, image adverts are requested (1) and video adverts are not (0).
		final_msg.st_c_nServerPort = 443;
		final_msg.st_f_bDownloadImageAd = 1;
		final_msg.st_e_bDownloadVideoAd = 0;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The view size comes from the fields filled in onCreate.
		final_msg.st_h_nViewWidth = viewWidth;
		final_msg.st_i_nViewHeight = viewHeight;

		// Init must receive the serialized message before UpdateMessage starts the update.
		ClientMessage.Init(ByteUtils.toBytes(final_msg));
		ClientMessage.UpdateMessage();
	}

	/**
	 * A fast swipe to the right closes the page.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Every event is fed to the tracker before the switch, so the tracker exists when the
		// velocity is read on ACTION_MOVE.
		trackVelocity(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			lastRawX = ev.getRawX();
			int dis_x = ((int) (lastRawX - downX));
			int velocityX = getHorizontalVelocity();
			// The page closes only when the finger is more than 150 px right of the down point and
			// moving faster than 200 px/s. A slow drag or any leftward move keeps it open.
			if (dis_x > 150 && velocityX > 200) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			break;
		case MotionEvent.ACTION_UP:
			releaseVelocityTracker();
			break;
		}
		// Returning true consumes every touch, so the view does not also get its own click
		// handling.
		return true;
	}

	/**
	 * Create a QR Code
	 *
	 * @param content    The content to be displayed within the QR Code
	 * @param icon       The icon overlay within the QR Code
	 * @param barcode    The barcode format
	 * @param qr_code_dimension The QR Code's length and width
	 * @return The created QR Code
	 * @throws WriterException The writer exception exists if writing fails
	 */
	public static Bitmap createQrCode(String content, Bitmap icon, BarcodeFormat barcode,
			final int qr_code_dimension) throws WriterException {
		Matrix mat = new Matrix();
		// Scales the icon to 80 by 80 pixels whatever its source size; a zero-width icon would
		// divide by zero.
		mat.setScale(80.0f / icon.getWidth(), 80.0f / icon.getHeight());
		Bitmap miniBmp = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), mat, false);
		MultiFormatWriter writer = new MultiFormatWriter();
		//  构造指定编码格式的字节矩阵
		Hashtable<EncodeHintType, Object> hs = new Hashtable<EncodeHintType, Object>();
		hs.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = writer.encode(content, barcode, qr_code_dimension,
				qr_code_dimension, hs);
		// 二维码的宽度，指二维码中x方向图片长度（包含补充位）
		int matrixWidth = matrix.getWidth();
		// 二维码的高度，指二维码中y方向图片长度（包含补充位）
		int matrixHeight = matrix.getHeight();
		// 存放二维码图片像素矩阵
		int[] pixels = new int[matrixWidth * matrixHeight];
		// 计算二维码中心相对于原点的x的偏移量
		int middleX = matrixWidth / 2;
		// 计算二维码中心相对于原点的y的偏移量
		int middleY = matrixHeight / 2;
		// 将二维码按照每列的像素宽度循环遍历
		for (int y = 0; y < matrixHeight; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				// 处理中间部分的像素嵌入图片，这里设定嵌入图片的大小为80x80个像素
				if (x > middleX - 40 && x < middleX + 40 && y > middleY - 40 && y < middleY + 40) {
					int columnDistance = x - middleX;
					int rowDistance = y - middleY;
					pixels[y * matrixWidth + x] = miniBmp.getPixel(columnDistance + 40, rowDistance + 40);
				} else if (matrix.get(x, y)) {// 记录黑白像素矩阵
					pixels[y * matrixWidth + x] = 0xff000000;
				} else {
					pixels[y * matrixWidth + x] = 0xffffffff;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
		return bitmap;
	}

	public AutoCompleteTextView setupAutoComplete(int autoCompleteId, int textViewResourceId, String[] dataSources) {
		AutoCompleteTextView autoCompleteTextView =
				(AutoCompleteTextView) findViewById(autoCompleteId);
		// Instead of null, a new unattached AutoCompleteTextView comes back when the id is missing
		// or the view already has an adapter, so an existing adapter is never replaced.
		if (autoCompleteTextView == null || autoCompleteTextView.getAdapter() != null)
			return new AutoCompleteTextView(this);
		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(this, textViewResourceId, dataSources);
		autoCompleteTextView.setAdapter(adapter);
		return autoCompleteTextView;
	}

	/**
	 * Sends the time zone and, when a location is given, its daylight saving rule to the device.
	 */
	public void setDeviceTimeZoneAndLocation(int handle, String sn, LocationBean location) {
		TimeZoneBean tz = new TimeZoneBean();
		tz.timeMin = getTimeZoneOffsetMinutes();
		tz.FirstUserTimeZone = 0;
		// The time zone is always sent; General.Location is sent only when a location is given,
		// after its daylight saving fields have been filled.
		FunSDK.DevSetConfigByJson(handle, sn, "System.TimeZone",
				HandleConfigData.getSendData("System.TimeZone", "0x1", tz), -1, 5000, 0);
		if (location != null) {
			DayLightTimeBean dlt = getDayLightTime(TimeZone.getDefault());
			if (dlt != null) {
				// In a zone that uses daylight time the rule is set to "On" with start and end
				// dates, otherwise to "Off". A null result would leave the location's rule
				// unchanged.
				if (dlt.useDLT) {
					location.setdSTRule("On");
					DSTimeBean start = new DSTimeBean();
					start.setYear(dlt.year);
					start.setMonth(dlt.beginMonth);
					start.setDay(dlt.beginDay);
					DSTimeBean end = new DSTimeBean();
					// the daylight period ends in the next year
					end.setYear(dlt.beginMonth > dlt.endMonth ? dlt.year + 1 : dlt.year);
					end.setMonth(dlt.endMonth);
					end.setDay(dlt.endDay);
					location.setdSTStart(start);
					location.setdSTEnd(end);
				} else {
					location.setdSTRule("Off");
				}
			}
			FunSDK.DevSetConfigByJson(handle, sn, "General.Location",
					HandleConfigData.getSendData("General.Location", "0x02", location), -1, 5000, 0);
		}
	}

	/**
	 * Finds the begin and end day of daylight saving time of the current year in the given zone.
	 */
	public DayLightTimeBean getDayLightTime(TimeZone zone) {
		DayLightTimeBean dlt = new DayLightTimeBean();
		// Zones without daylight time return right away with useDLT false and the other fields
		// left at their defaults.
		dlt.useDLT = zone.useDaylightTime();
		if (dlt.useDLT) {
			try {
				Date now = new Date();
				SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
				yearFormat.setTimeZone(zone);
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
				dayFormat.setTimeZone(zone);
				new SimpleDateFormat("yyyy-MM-dd HH:mm").setTimeZone(zone);
				dlt.year = Integer.parseInt(yearFormat.format(now));
				// first month whose 1st day is in / out of daylight time
				for (int month = 1; month <= 12; month++) {
					String day = String.format("%04d-%02d-%02d", dlt.year, month, 1);
					if (dlt.beginMonth == 0 && zone.inDaylightTime(dayFormat.parse(day))) {
						dlt.beginMonth = month;
					}
					if (dlt.beginMonth > 0 && dlt.endMonth == 0 && !zone.inDaylightTime(dayFormat.parse(day))) {
						dlt.endMonth = month;
					}
					if (dlt.beginMonth > 0 && dlt.endMonth > 0 && zone.inDaylightTime(dayFormat.parse(day))) {
						dlt.beginMonth = month;
						break;
					}
				}
				// exact begin day within the month before
				if (dlt.beginMonth > 1) {
					dlt.beginDay = 1;
					// SimpleDateFormat is lenient by default, so day 31 of a 30-day month parses
					// as the 1st of the next month.
					for (int day = 1; day <= 31; day++) {
						if (zone.inDaylightTime(dayFormat.parse(String.format("%04d-%02d-%02d",
								dlt.year, dlt.beginMonth - 1, day)))) {
							dlt.beginDay = day;
							dlt.beginMonth--;
							break;
						}
					}
				}
				// exact end day within the month before
				if (dlt.endMonth > 1) {
					dlt.endDay = 1;
					// Searches the month before endMonth, in the next year when the period wraps
					// around the new year. It stores the first day whose midnight is back in
					// standard time and steps endMonth back.
					for (int day = 1; day <= 31; day++) {
						if (!zone.inDaylightTime(dayFormat.parse(String.format("%04d-%02d-%02d",
								dlt.beginMonth > dlt.endMonth ? dlt.year + 1 : dlt.year,
								dlt.endMonth - 1, day)))) {
							dlt.endMonth--;
							dlt.endDay = day;
							return dlt;
						}
					}
					return dlt;
				}
				return dlt;
			} catch (Exception e) {
				// keep what was found so far
			}
		}
		return dlt;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

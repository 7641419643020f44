/*
 * A file picker that lists directories in one or two swipeable storage tabs and hands the chosen
 * path to an attached OnPathConfirmedListener. onViewCreated binds the views first.
 * initFromArguments then reads the start path and optional suffix filter, builds one list layout
 * per tab (initStorageTabs), sets currentPath and externalStoragePath (initPaths), and creates the
 * pager and adapters (setupViewPager), which needs both the tabs and the paths. The title bar text
 * is the current selection: entering a folder or picking an accepted file sets it, and OK reports
 * it. With two tabs, index 0 is external storage and 1 is the app's user directory.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.FileManagerListLayout;
import com.sydevia.widget.IndicatorView;

import app.ui.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件管理器Fragment
 */
public class FileManagerFragment extends ListFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 当前路径
	 */
	public String currentPath = null;
	/**
	 * 扩展存储目录
	 */
	public String externalStoragePath = null;
	/**
	 * 当前目录对应适配器
	 */
	public FileListAdapter currentPathAdapter = null;

	/**
	 * 扩展目录对应适配器
	 */
	public FileListAdapter externalPathAdapter = null;

	// 筛选文件后缀名，筛选以此文件后缀名结尾的文件
	public String fileSuffix;
	// 完成回调接口引用
	public OnPathConfirmedListener listener;

	/**
	 * Enabled at start only when there is no suffix filter, disabled when a folder is entered, and
	 * enabled when an accepted file is picked.
	 */
	public Button okButton;
	/**
	 * Its text is the path reported on confirm, so every navigation step updates it.
	 */
	public XTitleBar titleBar;

    /**
     * Shows the entries of layouts, one page per entry in storageNames.
     */
    public ViewPager viewPager;

    //用于存储布局（选项卡tab）
    public ArrayList<View> layouts = new ArrayList<>();

    //用于存储选项卡标题
	public ArrayList<String> storageNames;

	//指示器
    public IndicatorView indicatorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.xm_ui_lib_filemanager, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//防止点击穿透
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Must run first, because the init steps below use titleBar, okButton, viewPager and
		// indicatorView.
		bindViews(view);

		initFromArguments();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so the listener taken in onAttach is not called after destruction.
		listener=null;
	}

	public final void initFromArguments() {
		Bundle args = getArguments();
		// On API 29 and above, initPaths overwrites this value with the app's user directory.
		currentPath = args.getString("cur_path");
		fileSuffix = args.getString("file_suffix");
 		//初始化存储选项卡
		initStorageTabs();
		//初始化文件路径
		initPaths();
		//设置ViewPager
		setupViewPager();

		// With no suffix, the folder being browsed can be confirmed at once; with a suffix, the
		// user must first pick a matching file.
		okButton.setEnabled(StringUtils.isStringNULL(fileSuffix));
	}

	/**
	 * 根据系统版本及存储权限加载对应的存储选项卡
	 */
	public final void initStorageTabs() {
		// Tabs by version: above API 29 with all-files access, two tabs (external, then internal);
		// above 29 without that access, or exactly 29, one internal tab; below 29, one external
		// tab.
		storageNames = new ArrayList<>();
		layouts.clear();

		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt > Build.VERSION_CODES.Q) {
			if (Environment.isExternalStorageManager()) {
				storageNames.add(FunSDK.TS("TR_External_Storage"));
				storageNames.add(FunSDK.TS("TR_Internal_Storage"));
			} else {
				storageNames.add(FunSDK.TS("TR_Internal_Storage"));
			}
		} else if (sdkInt == Build.VERSION_CODES.Q){
			storageNames.add(FunSDK.TS("TR_Internal_Storage"));
		} else {
			storageNames.add(FunSDK.TS("TR_External_Storage"));
		}

		// Each list's tag is its tab index, which onItemClick reads to decide which path to
		// update.
		for (int i = 0; i < storageNames.size(); i++) {
			FileManagerListLayout layout = new FileManagerListLayout(getContext());
			final ListView listView = layout.getListView();
			listView.setOnItemClickListener(this);
			listView.setTag(i);
			layouts.add(layout);
		}
	}

	/**
	 * Pager适配器
	 */
	public class FileManagerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return storageNames == null ? 0 : storageNames.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are the layout views themselves, so comparing identity is enough.
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the prebuilt layout instead of inflating, so a page keeps its list and
			// adapter while it is removed and re-added.
			View view = layouts.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(layouts.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return storageNames.get(position);
		}
	}

	public final void setupViewPager() {
		// Guards against being called before initStorageTabs has built the tab list.
		if (storageNames == null) return;
		FileManagerPagerAdapter fileManagerPagerAdapter = new FileManagerPagerAdapter();
		viewPager.setAdapter(fileManagerPagerAdapter);
		indicatorView.setupWithViewPager(viewPager);

		// With one tab, the indicator is hidden and only that tab's adapter is created:
		// currentPath on API 29 and above, externalStoragePath below. The other adapter stays
		// null.
		if (storageNames.size() == 1) {
			indicatorView.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				currentPathAdapter = new FileListAdapter(getContext(), currentPath);
				titleBar.setTitleText(currentPath);
			} else {
				externalPathAdapter = new FileListAdapter(getContext(), externalStoragePath);
				titleBar.setTitleText(externalStoragePath);
			}
		} else if (storageNames.size() == 2) {
			indicatorView.setVisibility(View.VISIBLE);
			titleBar.setTitleText(externalStoragePath);
			externalPathAdapter = new FileListAdapter(getContext(), externalStoragePath);
			currentPathAdapter = new FileListAdapter(getContext(), currentPath);
		}

		// Changing tabs reattaches that tab's adapter and resets the title to its folder, so a
		// file picked in the other tab is no longer what OK reports.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
		// onPageSelected does not fire for the starting page, so the first tab is shown here.
		showTab(0);
	}

	/**
	 * Adapters are attached when a tab is shown, not when its layout is built; with two tabs,
	 * position 0 gets the external adapter and 1 the current one. An empty adapter hides the list
	 * and shows the layout's image instead.
	 */
	public final void showTab(int position) {
		FileManagerListLayout layout = (FileManagerListLayout) layouts.get(position);
		final ListView listView = layout.getListView();
		ImageView imageView = layout.getImageView();

		if (storageNames != null  && storageNames.size() == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				titleBar.setTitleText(currentPath);
				listView.setAdapter(currentPathAdapter);
			} else {
				titleBar.setTitleText(externalStoragePath);
				listView.setAdapter(externalPathAdapter);
			}
		} else if (storageNames != null && storageNames.size() == 2) {
			//0-扩展 1-内置
			if (position == 0) {
				titleBar.setTitleText(externalStoragePath);
				listView.setAdapter(externalPathAdapter);
			} else if (position == 1) {
				titleBar.setTitleText(currentPath);
				listView.setAdapter(currentPathAdapter);
			}
		}
		// Relies on an adapter having been attached to this list just above.
		if (listView.getAdapter().getCount() == 0) {
			listView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据系统版本初始化外置存储目录与应用目录
	 */
	public final void initPaths() {
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt > Build.VERSION_CODES.Q) {
			if (Environment.isExternalStorageManager()) {
				// String concatenation turns the directory value into the text stored as a path.
				externalStoragePath = "" + android.os.Environment.getExternalStorageDirectory();
				currentPath = "" + MyApplication.userDirectory;
			} else {
				currentPath = "" + MyApplication.userDirectory;
				titleBar.setTitleText(currentPath);
			}
		} else if (sdkInt == Build.VERSION_CODES.Q){
			currentPath = "" + MyApplication.userDirectory;
			titleBar.setTitleText(currentPath);
		} else {
			externalStoragePath = "" + android.os.Environment.getExternalStorageDirectory();
			titleBar.setTitleText(externalStoragePath);
		}
	}

	// 标题栏
	public final void bindViews(final View root) {
		// The title bar's back arrow acts the same as cancel.
		titleBar = (XTitleBar) root.findViewById(R.id.xb_file_manager);
		titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
			@Override
			public void onClick2() {
				goBack(root);
			}
		});

		okButton = (Button) root.findViewById(R.id.xm_ui_lib_ok);
		okButton.setOnClickListener(this);
		root.findViewById(R.id.xm_ui_lib_cancel).setOnClickListener(this);

		viewPager = (ViewPager) root.findViewById(R.id.vp_filemanager);
		indicatorView = (IndicatorView) root.findViewById(R.id.indicator_view);
	}

	// 返回
	public final void goBack(View v) {
		// Both cancel and confirm close the picker through the activity's back handling.
		getActivity().onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.xm_ui_lib_cancel:
				goBack(v);
				break;

			case R.id.xm_ui_lib_ok:
				confirmSelection(v);
				break;

			default:
				break;
		}
	}

	// 点击确定
	public final void confirmSelection(View v) {
		// 回调
		if (listener != null) {
			// Reports the title text, which is either the folder being browsed or the last
			// accepted file. The listener is null when the host activity does not implement the
			// interface.
			listener.onPathConfirmed(titleBar.getTitleText());
		}

		// 返回
		goBack(v);
	}

	/**
	 * Both values go into the arguments bundle that initFromArguments reads. A suffix for which
	 * StringUtils.isStringNULL is true accepts any file.
	 */
	public static FileManagerFragment newInstance(String curPath, String fileSuffix) {
		Bundle args = new Bundle();
		args.putString("cur_path", curPath);
		args.putString("file_suffix", fileSuffix);

		FileManagerFragment fragment = new FileManagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		// Only the host context is checked, so a parent fragment that implements the interface is
		// not picked up.
		if (context instanceof OnPathConfirmedListener) {
			listener = (OnPathConfirmedListener) context;
		}
		super.onAttach(context);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This is the FileListAdapter that showTab attached to the tapped list.
		FileListAdapter adapter = (FileListAdapter) parent.getAdapter();

		// 点击文件路径
		final String filePath = adapter.getFilePath(position);
		if (StringUtils.isStringNULL(filePath)) return;
		File file = new File(filePath);
		
		// 如果是文件夹
		if (file.isDirectory()) {
			// Entering a folder drops any earlier file pick, so OK stays disabled until a matching
			// file is picked, even with no suffix.
			okButton.setEnabled(false);
			// 点击目录：目录下的文件列表显示在listview中
			String path = adapter.enterDirectory(position);
			if (!StringUtils.isStringNULL(path)) {
				titleBar.setTitleText(path);
				// Tag 1 always updates currentPath. Tag 0 updates currentPath only in single-tab
				// mode on API 29 and above, and externalStoragePath otherwise; for example, on API
				// 28 the single tab is 0 and updates externalStoragePath.
				if (parent.getTag() instanceof Integer) {
					Integer index = (Integer) parent.getTag();
					if (index == 1) {
						currentPath = path;
					} else if (index == 0){
						if (storageNames.size() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							currentPath = path;
						} else {
							externalStoragePath = path;
						}
					}
					ImageView imageView = ((FileManagerListLayout) layouts.get(index)).getImageView();
					if (adapter.getCount() == 0) {
						imageView.setVisibility(View.VISIBLE);
					} else {
						imageView.setVisibility(View.GONE);
					}
				}
			}
		} else {
			//使能“确定”按钮
			if (StringUtils.isStringNULL(fileSuffix) || filePath.endsWith(fileSuffix)) {
				titleBar.setTitleText(filePath);
				adapter.setSelectedIndex(position);
				okButton.setEnabled(true);
			} else {
				Toast.makeText(getContext(), FunSDK.TS("TR_Local_Upgrade_Tip"), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The host activity implements this to receive the path when OK is pressed.
	 */
	public interface OnPathConfirmedListener {
		void onPathConfirmed(String path);
	}

}

/*
 * Shows a month-calendar picker inside a common dialog where each page of the view pager is one
 * month away from initCalendar and days with recordings are marked. When the adapter asks for a
 * page, findViewById builds a CalendarPageView and, depending on mode, asks the local device, the
 * cloud or the alarm search for that month's recording dates, passing the page's month offset
 * along with the request. OnFunSDKResult receives the replies, fills the fileDates map that
 * calendarMonth parses into, and pushes it to the matching page. Picking a day reports it through
 * DateListener and closes the dialog.
 */
package alarm.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ErrorCodeManager;
import app.base.BaseActivity;
import app.util.ByteUtils;
import app.device.AppDataManager;
import app.ui.adapter.InfinitePagerAdapter;
import app.ui.listener.ViewProvider;
import app.util.ScreenUtil;
import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.MediaDates;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.calendarpageview.CalendarPageView;
import com.sydevia.widget.ViewPager;
import ui.calendar.OnDateChangeListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarDialog extends CommonDialog implements ViewProvider, ViewPager.OnPageChangeListener,
        OnDateChangeListener, IFunSDKResult {
    private static final int PLAY_MODE_LOCAL = 0;          //本地录像播放
    private static final int PLAY_MODE_CLOUD = 1;          //云存储录像播放
    private static final int PLAY_MODE_MPS = 2;            //报警录像播放
    /**
     * Chooses which search findViewById sends: 0 for the local device, 1 for cloud, 2 for alarm.
     * The constructor sets it from flag, and it is also handed back in onDateSelected.
     */
    public int mode = PLAY_MODE_LOCAL;
    public TextView dateText;
    public TextView noDaysView;
    public TextView haveDaysView;
    public View rootView2;
    public ImageView leftArrow;
    public ImageView rightArrow;
    /**
     * Pages keyed by month offset. findViewById fills this map, and replies and page selections
     * read from it.
     */
    public HashMap<Integer, CalendarPageView> pageViews;
    public ViewPager viewPager;
    public InfinitePagerAdapter pagerAdapter;
    /**
     * Shared request and parse object. Its month and year are rewritten before each request and
     * each parse, so those paths lock on it.
     */
    public OPSCalendarMonth calendarMonth;
    public String deviceId;
    public Calendar initCalendar;
    /*用于标识月视图中日期的状态*/
    public HashMap<Object, Boolean> fileDates;
    public DateListener dateListener;
    public Activity hostActivity;
    /**
     * Offset of the selected page from the start page. Replies of types 6201, 6202 and 6014
     * refresh only the page stored under this key.
     */
    public int monthOffset;
    //设备透传的句柄
    public int userHandle;
    //当前视频类型
    public String fileType = "h264";

    /**
     * A null devId falls back to the last used device id, which is then stored again. A null
     * calendar falls back to now. initViews must run before initData, because initData attaches
     * the adapter to viewPager.
     */
    public CalendarDialog(Activity activity, Calendar c, String devId,String type,int flag,int playMode) {
        super(activity);
        hostActivity = activity;
        deviceId = devId == null ? AppDataManager.getInstance().getLastDevId() : devId;
        initCalendar = c == null ? Calendar.getInstance() : c;
        fileType = type;
        mode = flag;
        AppDataManager.getInstance().setLastDevId(deviceId);
        initViews();
        initData();
    }

    /**
     * Registers the dialog with FunSDK for result callbacks and unregisters on dismiss, so no
     * replies are handled after the dialog closes.
     */
    public final void initData() {
        pagerAdapter = new InfinitePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // 从中间页开始，两边都可以滑动
        viewPager.setCurrentItem(1073741823);
        userHandle = FunSDK.RegUser(this);
        setOnDismissListener(d -> FunSDK.UnRegUser(userHandle));
        pageViews = new HashMap<>();

        calendarMonth = new OPSCalendarMonth();
        calendarMonth.setEvent("*");
        calendarMonth.setFileType(fileType);
        calendarMonth.setRev("");

        // 获取RecordMap
        fileDates = calendarMonth.getRecordMap();
    }

    /**
     * Inflates the calendar layout into the common dialog's content frame and hides the scroll
     * area and the right button. Arrow and cancel clicks are routed to onClick.
     */
    public final void initViews() {
        rootView2 = LayoutInflater.from(hostActivity).inflate(R.layout.dlg_calendar, null);
        View rootView = findLayoutRoot(rootView2);

        BaseActivity.translateViews((android.view.ViewGroup) rootView);

        /*获取视频文件状态的view*/
        this.noDaysView = (TextView) rootView2.findViewById(R.id.no_tv);
        this.haveDaysView = (TextView) rootView2.findViewById(R.id.have_tv);

        viewPager = (ViewPager) rootView2.findViewById(R.id.dlg_calendar_viewpager);
        viewPager.setOnPageChangeListener(this);

        dateText = (TextView) rootView2.findViewById(R.id.dlg_calendar_date_tv);
        leftArrow = (ImageView) rootView2.findViewById(R.id.dlg_calendar_left_tv);
        leftArrow.setOnClickListener(this);
        rightArrow = (ImageView) rootView2.findViewById(R.id.dlg_calendar_right_tv);
        rightArrow.setOnClickListener(this);

        setTitle((CharSequence) FunSDK.TS("SELECT_DATE"));
        views.leftButton.setVisibility(View.VISIBLE);
        views.rightButton.setVisibility(View.GONE);
        views.dividerView.setVisibility(View.GONE);
        views.leftButton.setText(FunSDK.TS("cancel"));
        views.contentFrame.setVisibility(View.VISIBLE);
        views.contentScroll.setVisibility(View.GONE);

        views.contentFrame.addView(rootView2);
        // 取消按钮
        this.setClickListener(this);
    }

    public void setDateListener(DateListener l) {
        dateListener = l;
    }

    /**
     * Handles the device's month reply. It returns early on missing or empty data, then, under the
     * calendarMonth lock, sets month and year from msgContent.seq and parses the JSON. Example:
     * initCalendar in November with seq 2 gives January of the next year, stored as month 1
     * because Calendar.MONTH is zero-based. If parsing succeeds, the page stored under that seq
     * gets fileDates. It returns 0 on every path.
     */
    private int OnSuccess(MsgContent msgContent) {
        byte[] jsonData = msgContent.pData;
        if (jsonData == null) {

            return 0;
        }

        String s = ByteUtils.bytesToString(jsonData, "UTF-8");

        if (StringUtils.isStringNULL(s)) {
            return 0;
        }

        synchronized (calendarMonth) {
            Calendar targetCalendar;
            if (initCalendar == null) {
                targetCalendar = Calendar.getInstance();
            } else {
                targetCalendar = (Calendar) initCalendar.clone();
            }
            // 根据月的偏移量计算年月
            targetCalendar.add(Calendar.MONTH, msgContent.seq);
            // 要转换月份（+1）
            calendarMonth.setMonth(targetCalendar.get(Calendar.MONTH) + 1);
            calendarMonth.setYear(targetCalendar.get(Calendar.YEAR));

            if (calendarMonth.onParse(s)) {
                CalendarPageView pageView = pageViews.get(msgContent.seq);
                if (pageView != null) {
                    // 显示要第几页的日历的详细日历信息
                    pageView.setFileCalendars(fileDates);
                }
            }

        }
        return 0;
    }

    /**
     * Receives the dialog's mode and the chosen day.
     */
    public interface DateListener {
        public void onDateSelected(int mode, Date date);
    }

    /**
     * Builds the page for a month offset while the dialog is showing and returns null otherwise.
     * The page is stored under position before the request goes out, so a reply can find it. Each
     * branch sets calendarMonth's month and year under the lock first, because all requests share
     * that object.
     */
    @Override
    public View findViewById(int position) {
        if (!isShowing()) {
            return null;
        }
        Calendar c = initCalendar == null ? Calendar.getInstance() : (Calendar) initCalendar
                .clone();
        CalendarPageView view = new CalendarPageView(hostActivity);
        view.setOnDaySelectListener(CalendarDialog.this);

        c.add(Calendar.MONTH, position);
        view.setInitCalendar(initCalendar);
        view.setCurrentMonth(c);
        view.setFileCalendars(fileDates);

        pageViews.put(position, view);

        if (mode == 0) {
            // 获取设备的每个月的一个时间轴信息
            // position表示seq，向设备请求本月录像的日期文件信息
            synchronized (calendarMonth) {

                calendarMonth.setMonth(c.get(Calendar.MONTH) + 1);
                calendarMonth.setYear(c.get(Calendar.YEAR));
                // The local request sends calendarMonth's JSON to the device with position as the
                // final argument. OnSuccess treats msgContent.seq as that page offset.
                FunSDK.DevCmdGeneral(userHandle, deviceId, 1446, "OPSCalendar", -1,
                        10000, calendarMonth.getSendMsg().getBytes(), -1, position);
            }
        }else if(mode == PLAY_MODE_CLOUD){
            synchronized (calendarMonth) {
                calendarMonth.setMonth(c.get(Calendar.MONTH) + 1);
                calendarMonth.setYear(c.get(Calendar.YEAR));
                // Cloud and alarm searches start at 00:00:00 on the shifted calendar's day of
                // month, converted by FunSDK.ToTimeType.
                int startTime = FunSDK.ToTimeType(new int[] { c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0 });
                CloudDirectory.SearchMediaByMoth(userHandle, deviceId, 0, "Main", startTime, position);
            }
        }else if(mode == PLAY_MODE_MPS){
            synchronized (calendarMonth) {
                calendarMonth.setMonth(c.get(Calendar.MONTH) + 1);
                calendarMonth.setYear(c.get(Calendar.YEAR));
                int startTime = FunSDK.ToTimeType(new int[] { c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0, 0 });
                MpsClient.SearchAlarmByMoth(userHandle, deviceId, 0, "Main", startTime, position);
            }
        }
        return view;
    }

    /**
     * Sets the header to yyyy/MM of initCalendar shifted by monthOffset, so one page past the
     * start shows the next month. It then rebinds the cached page for that offset if there is one.
     */
    @Override
    public void onPageSelected(int position) {
        // 中间页对应初始月份
        monthOffset = position - 1073741823;
        Calendar c = initCalendar == null ? Calendar.getInstance() : (Calendar) initCalendar
                .clone();
        c.add(Calendar.MONTH, monthOffset);
        String dateStr = ScreenUtil.formatDate("yyyy/MM", c.getTime());
        dateText.setText(dateStr);

        if (pageViews == null || monthOffset >= pageViews.size()) {
            return;
        }
        CalendarPageView view = pageViews.get(monthOffset);
        if (view != null) {
            view.setOnDaySelectListener(this);
            view.setInitCalendar(initCalendar);
            view.setCurrentMonth(c);
            view.setFileCalendars(fileDates);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called by a page when a day is tapped. The listener is notified before the dialog closes.
     */
    @Override
    public void onDateChanged(Calendar day) {
        if (dateListener != null) {
            dateListener.onDateSelected(mode,day.getTime());
        }
        dismissSafely();
    }

    /**
     * Cancel closes the dialog, then resumes the host playback screen if it was stopped:
     * PlayBackActivity through forcePause, CloudPlayBackActivity through playVideo. The arrows
     * move the pager one page with animation, which leads to onPageSelected.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_btn) {
            dismissSafely();
            if (hostActivity instanceof PlayBackActivity) {
                PlayBackActivity activity = (PlayBackActivity) hostActivity;
                if (activity.isStopped) {
                    activity.forcePause();
                }
            } else if (hostActivity instanceof CloudPlayBackActivity) {
                CloudPlayBackActivity activity = (CloudPlayBackActivity) hostActivity;
                if (activity.isStopped) {
                    activity.playVideo();
                }
            }
        } else if (id == R.id.dlg_calendar_left_tv) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        } else if (id == R.id.dlg_calendar_right_tv) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * A negative arg1 is an error and is shown through ErrorCodeManager with msgContent.str.
     * Otherwise msg.what picks the handler, and 5131 goes to OnSuccess.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.arg1 < 0) {
            ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
        } else {
            if (msg.what == 5131) { // 月查询
                OnSuccess(msgContent);
            }else if (msg.what == 6201) {
                // Type 6201 carries a binary MediaDates struct. Each of its st_3_nItemCount dates
                // is added to fileDates as true, and earlier marks are kept.
                byte[] jsonData = msgContent.pData;
                if (jsonData != null) {
                    MediaDates item = new MediaDates();
                    ByteUtils.bytesToObj(item, jsonData);
                    for (int i = 0; i < item.st_3_nItemCount; i++) {
                        fileDates.put(item.st_4_date[i].getDate(), true);
                    }

                    CalendarPageView pageView = pageViews.get(monthOffset);
                    if(pageView != null){
                        pageView.setFileCalendars(fileDates);
                    }
                }
            }
            else if (msg.what == 6202){
                // Types 6202 and 6014 carry JSON in msgContent.str. The parsed map replaces
                // calendarMonth's record map and fileDates is repointed to it, so earlier marks
                // are dropped.
                calendarMonth.setRecordMap(new CloudMediaDatesBean().parseJson(msgContent.str));
                fileDates = calendarMonth.getRecordMap();

                CalendarPageView pageView = pageViews.get(monthOffset);
                if(pageView != null){
                    pageView.setFileCalendars(fileDates);
                }
            }
            else if(msg.what == 6014 ){
                calendarMonth.setRecordMap(new CloudMediaDatesBean().parseJson(msgContent.str));
                fileDates = calendarMonth.getRecordMap();

                CalendarPageView pageView = pageViews.get(monthOffset);
                if(pageView != null){
                    pageView.setFileCalendars(fileDates);
                }
            }
        }
        return 0;
    }

}

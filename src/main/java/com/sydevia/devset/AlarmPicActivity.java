/*
 * Lists a device's alarm pictures, taken from AppDataManager, in an image grid and lets the user
 * select some to download, share or delete. Every picture transfer goes through one of three
 * DownloadItem queues: pendingList for cached thumbnails, downloadList for saves and shareList for
 * sharing. enqueueDownload pushes onto the head of a queue, startDownload sends only that head to
 * MpsClient.DownloadAlarmImage, and OnFunSDKResult removes the finished path and starts the next
 * head. The type 1, 0 or 2 that each queue passes along is the number the result handler reads
 * back from ex.seq to pick the queue. Edit mode, held in editMode and the bottom bar's visibility,
 * is toggled by the title bar's right icon or a long press; download, share and delete act on
 * items whose mChecked is set.
 */
package com.sydevia.devset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.entity.ItemData;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.util.ScreenUtil;
import app.devicelist.FileSelectHelper;
import app.util.DeviceUtils;
import app.util.EventDispatcher;
import app.util.ShareHelper;
import app.core.AppContext;
import app.ui.dialog.ProgressDialog;
import app.gallery.thumbs.ImageItem;
import app.gallery.thumbs.ImageGridAdapter;
import app.gallery.thumbs.ViewProvider;
import app.util.ByteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the alarm pictures of a device and lets the user download, share or delete them.
 */
public class AlarmPicActivity extends BaseActivity implements XTitleBar.RightClickListener, ButtonCheck.OnButtonClickListener {

    /**
     * Alarm records shared through AppDataManager; each becomes one grid item, and onDestroy sets
     * the shared list back to null.
     */
    public List<AlarmInfo> alarmInfos;

    public XTitleBar titleBar;
    public ListView listView;
    public RelativeLayout bottomBar;
    public PicListController controller;
    public List<ImageItem> items;
    /**
     * Read by bindView to decide whether each recycled cell shows its check box, so it must be set
     * before cells are redrawn.
     */
    public boolean editMode=false;
    /**
     * Flips on each press of the select button, so presses alternate between the two values passed
     * to selectAll.
     */
    public boolean allSelected=false;

    public EventDispatcher mediaManager;
    public FileSelectHelper editHelper;
    public ButtonCheck downloadButton;
    public ButtonCheck cancelButton;
    public ButtonCheck selectButton;
    public ButtonCheck shareButton;
    public ButtonCheck deleteButton;



    /**
     * One queued picture request; resolution, type, width and height go unchanged to
     * DownloadAlarmImage, and path is both the save target and the key used to find and remove the
     * entry when its result arrives.
     */
    public class DownloadItem {
        public int resolution;
        public int type;
        public String path;
        public AlarmInfo alarm;
        public int width=0;
        public int height =0;
    }

    /**
     * Set when the share progress dialog is cancelled, so the result of the request still in
     * flight dismisses the dialog without opening the share sheet; that result resets it to false.
     */
    public boolean returnAfterDownload = false;

    /**
     * Thumbnail queue, filled from bindView with type 1.
     */
    public List<DownloadItem> pendingList = new ArrayList<DownloadItem>();
    /**
     * Queue for the bottom-bar download, type 0; downloadTotal holds its size when the batch
     * starts, so progress is total minus remaining.
     */
    public List<DownloadItem> downloadList = new ArrayList<DownloadItem>();
    private int downloadTotal = 0;
    /**
     * Queue for the share action, type 2; shareTotal plays the same role as downloadTotal.
     */
    public List<DownloadItem> shareList = new ArrayList<DownloadItem>();
    private int shareTotal = 0;

    /**
     * Paths handed to ShareHelper once the share queue is empty; only paths that enqueueDownload
     * accepted are added.
     */
    public List<String> sharePaths = new ArrayList<String>();
    public String currentPath = null;


    @Override
    public void onStateChanged(int s) {

    }

    /**
     * Uses the bottom bar's visibility as the edit-mode state: showing it enters edit mode and
     * shows the check boxes, hiding it leaves edit mode and clears the selection through
     * editHelper.
     */
    @Override
    public void onClick3() {
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
            editMode=true;
            editHelper.setCheckVisible(controller.adapter,true);
        } else {
            bottomBar.setVisibility(View.GONE);
            editHelper.clearSelection(controller.adapter);
            editMode=false;
        }
    }

    /**
     * Applies a mode change to the cells the adapter has already created, which bindView alone
     * would not refresh; leaving edit mode (z false) also resets every check button to 0 and
     * clears mChecked on every item, so no selection carries into the next edit session.
     */
    public void setCheckMode(boolean z) {

        View[] children = controller.adapter.getViews();
        for (int i = 0; i<children.length; i++){
            ButtonCheck bk= (ButtonCheck) children[i].findViewById(R.id.bcSelected);
            bk.setVisibility(z?View.VISIBLE:View.INVISIBLE);
            if (!z)
                bk.setBtnValue(0);
        }
        if(!z) {
            List<ImageItem> it = controller.adapter.getItems();
            for(int i =0;i<it.size();i++)
                ((AlarmPicItem) it.get(i).data).mChecked = false;

        }

    }

    /**
     * Cache path of an alarm's thumbnail, also used as the grid item's mPath; parseDateInto reads
     * the start time back from its third underscore part, so the device name and id must contain
     * no underscore or the parts shift.
     */
    public String tempPathOf(AlarmInfo alarm) {
        return MyApplication.snapshotDir + File.separator + getDeviceName() + "_" + alarm.getId() + "_" + alarm.getStartTime() + "_1" + "_alarm_temp.jpg";
    }


    /**
     * Fills time[0-5] with year, month, day, hour, minute and second taken from the file name
     * and returns the date as "day/month/year".
     * @param f file path whose third "_" part holds the date, such as "2014-08-25 20:22:50"
     * @param time int array of at least six elements that receives the values
     */
    public String parseDateInto(String f,int[] time) {
        // For a name such as devName_42_2014-08-25 20:22:50_1_alarm_temp.jpg, the extension is cut
        // at the last dot and the split gives devName, 42, the start time, 1, alarm and temp; part
        // 2 yields time {2014, 8, 25, 20, 22, 50} and the return value 25/8/2014, with no zero
        // padding.
        String fn = new File(f).getName();
        // A name without a dot makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        fn = fn.substring(0, fn.lastIndexOf("."));
        String[] parameter = fn.split("_");
        String v = parameter[2];
        String date = v.split(" ")[0];
        String ctime = v.split(" ")[1];
        time[0] = Integer.parseInt(date.split("-")[0]);
        time[1] = Integer.parseInt(date.split("-")[1]);
        time[2] = Integer.parseInt(date.split("-")[2]);
        time[3] = Integer.parseInt(ctime.split(":")[0]);
        time[4] = Integer.parseInt(ctime.split(":")[1]);
        time[5] = Integer.parseInt(ctime.split(":")[2]);
        String tt = time[2] + "/" + time[1] + "/" +time[0];
        return tt;
    }

    /**
     * Sends only the head of the given queue; the next entry is started from OnFunSDKResult once
     * this one's result arrives. An empty queue is the normal end of a batch and does nothing.
     */
    public void startDownload(List<DownloadItem> downloadList) {
        if (downloadList.isEmpty())
            return;

        DownloadItem item = downloadList.get(0);
        AlarmInfo alarm = item.alarm;
        XPMS_SEARCH_ALARMPIC_REQ stXPMS_SEARCH_ALARMPIC_REQ = new XPMS_SEARCH_ALARMPIC_REQ();
        ByteUtils.setString(stXPMS_SEARCH_ALARMPIC_REQ.st_0_Uuid, getDeviceName());
        stXPMS_SEARCH_ALARMPIC_REQ.st_2_ID = Long.parseLong(alarm.getId());
        stXPMS_SEARCH_ALARMPIC_REQ.st_3_Res[0] = (byte) item.resolution;
        // Device handle, save path, the alarm's original JSON, size and type all come from the
        // DownloadItem; the completion is handled under message 6004 in OnFunSDKResult, which
        // matches it by the path in ex.str.
        MpsClient.DownloadAlarmImage(obtainDeviceHandle(), getDeviceName(), item.path, alarm.getOriginJson(), item.width, item.height, item.type);
    }

    /**
     * Grid item data that carries its own alarm; mChecked, inherited from ItemData, is the
     * selection flag that download, share and delete read.
     */
    public class AlarmPicItem extends ItemData{
        public AlarmInfo alarmInfo;
    }

    public static List getAlarmInfos(AlarmPicActivity alarmPicActivity) {
        return alarmPicActivity.alarmInfos;
    }

    public class PicListController{
        public ImageGridAdapter adapter;
        public ListView listView;
        /**
         * Builds the adapter with a PicItemHandler for creating and binding cells, then adds one
         * item per alarm with its cached thumbnail path and parsed time.
         */
        public PicListController(ListView lv) {
            listView = lv;
            adapter = new ImageGridAdapter(AlarmPicActivity.this, listView,new PicItemHandler());
            adapter.setPlaceholderRes(R.drawable.pic_bg);
            listView.setAdapter(adapter);
            // Items are added in alarmInfos order, and each item keeps its own alarm in alarmInfo,
            // which the download and share handlers read.
            for(int i =0;i<getAlarmInfos(AlarmPicActivity.this).size();i++){
                AlarmPicItem picItem=new AlarmPicItem();
                picItem.mPath=tempPathOf((AlarmInfo) getAlarmInfos(AlarmPicActivity.this).get(i));
                picItem.mChecked = false;
                picItem.alarmInfo = (AlarmInfo) getAlarmInfos(AlarmPicActivity.this).get(i);
                int[] time =new int[6];
                parseDateInto(picItem.mPath,time);
                adapter.addItem(picItem.mPath,time,picItem);
            }
            adapter.resetSlots();
        }
    }

    /**
     * Puts the picture at the head of the queue and starts downloading when the queue was empty.
     * Returns "0" when the alarm has no picture to download.
     */
    public String enqueueDownload(String savePath , AlarmInfo alarm , List<DownloadItem> list, int resolution , int type ,int width , int height) {
        // A null path, an alarm with picSize 0 or a null id is rejected with "0", which the share
        // action uses to leave that path out of sharePaths; any accepted request returns an empty
        // string.
        if((savePath == null) || (alarm.getPicSize() == 0) || (alarm.getId() == null))
            return "0";

        int i =0;
        DownloadItem info = null;
        boolean found = false;
        // A path already queued is not added twice: its existing entry, keeping its original
        // resolution, type and size, is taken out and moved to the head.
        while(i <list.size()){
            if(savePath.equals(list.get(i).path)){
                found = true;
                info = list.get(i);
                list.remove(i);
                break;
            }
            i++;
        }
        if(!found){
            info = new DownloadItem();
            info.alarm = alarm;
            info.path = savePath;
            info.resolution = resolution;
            info.type = type;
            info.width = width;
            info.height = height;
        }
        // New and moved entries go to the head, so the queue runs newest first: with A
        // downloading, enqueueing B gives [B, A], and when A's result removes it, B starts next.
        // Rebinding a visible cell thus moves its thumbnail ahead of older requests.
        list.add(0, info);
        // Only a queue that was empty before this call starts a download here; otherwise the
        // request in flight starts the next one when it finishes.
        if (list.size()==1)
            startDownload(list);
        return "";
    }

    /**
     * Removes the first entry whose path matches, at most one; a path no longer queued, for
     * example after a cancel cleared the list, leaves the list unchanged.
     */
    public void discardByPath(List<DownloadItem> pathList , String path) {
        for(int i=0; i<pathList.size(); i++) {
            DownloadItem item = pathList.get(i);
            if (item.path.equals(path)) {
                pathList.remove(i);
                break;
            }
        }
    }



    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.devset_alarmpic);
        // The alarm list must be loaded before initViews, because PicListController iterates it
        // while building the grid, so it must not be null here.
        alarmInfos=AppDataManager.getInstance().getAlarmInfos();
        initViews();
        AppContext.hideLoading();
    }

    public final void initViews() {
        mediaManager=EventDispatcher.getInstance();
        titleBar= (XTitleBar) findViewById(R.id.alarm_mess_pic_title);
        bottomBar= (RelativeLayout) findViewById(R.id.mess_pic_bottom);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightIvClick(this);
        listView= (ListView) findViewById(R.id.alarm_mess_pic);
        // The controller fills the adapter, so loaders are started and items read only after it
        // exists.
        controller=new PicListController(listView);
        controller.adapter.startLoaders();
        items=controller.adapter.getItems();
        editHelper=new FileSelectHelper();

        downloadButton=findViewById(R.id.edit_download);
        cancelButton=findViewById(R.id.edit_cancle);
        selectButton=findViewById(R.id.edit_select);
        shareButton=findViewById(R.id.edit_share);
        deleteButton=findViewById(R.id.edit_delete);

        downloadButton.setOnButtonClick(this);
        cancelButton.setOnButtonClick(this);
        selectButton.setOnButtonClick(this);
        shareButton.setOnButtonClick(this);
        deleteButton.setOnButtonClick(this);

        // Deletion is hidden for devices that DeviceUtils.canDelete rejects.
        if(!DeviceUtils.canDelete(this))
            deleteButton.setVisibility(View.GONE);
    }




    /**
     * Creates and binds grid cells and handles taps on them; the item object is stored as a tag on
     * the cell, the image and the check button, and the image also holds its check button under
     * R.id.bcSelected so the tap handlers can reach both.
     */
    public class PicItemHandler implements ViewProvider,ButtonCheck.OnButtonClickListener,View.OnClickListener, View.OnLongClickListener{

        @Override
        public View createView(Context context) {
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_image, null);
            ButtonCheck buttonCheck = convertView
                    .findViewById(R.id.bcSelected);
            buttonCheck.setOnButtonClick(this);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            return convertView;
        }

        @Override
        public ImageView getImageView(View view) {
            return (ImageView) view.findViewById(R.id.imageView1);
        }

        /**
         * Runs each time a cell is shown for an item, so it sets check state and visibility from
         * the item and editMode rather than from the recycled view.
         */
        @Override
        public void bindView(View view, Object item) {
            ButtonCheck buttonCheck = (ButtonCheck) view
                    .findViewById(R.id.bcSelected);
            AlarmPicItem ap= (AlarmPicItem) item;
            buttonCheck.setBtnValue(ap.mChecked ? 1 : 0);
            buttonCheck.setVisibility(editMode ? View.VISIBLE:View.INVISIBLE);
            buttonCheck.setTag(item);
            TextView tv = (TextView) view.findViewById(R.id.tvContext);
            int[] time=new int[6];
            parseDateInto(ap.mPath,time);
            // Shows only the clock part of the parsed start time, for example 20:22:50.
            tv.setText(String.format("%02d:%02d:%02d", time[3], time[4], time[5]));
            view.setTag(item);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
            imageView.setTag(item);
            imageView.setTag(R.id.bcSelected,buttonCheck);
            ImageView play = (ImageView) view.findViewById(R.id.imageViewPlay);
            boolean isVideo = ap.mPath.endsWith(".fvideo");
            play.setVisibility(isVideo?View.VISIBLE:View.INVISIBLE);
            SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(ap.mPath);
            ImageView view1 = (ImageView) view.findViewById(R.id.fish_eye_cover);

            // The fish-eye cover appears only when the JPEG header reads as an SDK_FishEyeFrameSW
            // frame; no header or any other frame type hides it.
            if(frame != null) {
                if(frame instanceof SDK_FishEyeFrameSW) {
                    view1.setVisibility(View.VISIBLE);
                } else {
                    view1.setVisibility(View.GONE);
                }
            } else{
                view1.setVisibility(View.GONE);
            }

            // Download the thumbnail when it is not cached yet
            String temp = tempPathOf(ap.alarmInfo);
            // A missing cached thumbnail is queued with type 1 at 64 by 64; its result later makes
            // the adapter reload that path.
            if (!(new File(temp)).exists()){
                enqueueDownload(temp,ap.alarmInfo,pendingList,1,1,64,64);
            }
        }

        @Override
        public boolean onButtonClick(ButtonCheck v, boolean value) {
            // Toggles the item reached through the tag bindView put on the check button.
            ItemData ap=(AlarmPicItem) v.getTag();
            ap.mChecked = !ap.mChecked;
            return true;
        }

        @Override
        public void onClick(View v){
            ItemData ap=(ItemData) v.getTag();
            // In edit mode a tap on the image toggles the selection and mirrors it on the cell's
            // check button; outside edit mode it opens the full picture view unless the alarm has
            // no picture.
            if (editMode){
                ap.mChecked = !ap.mChecked;

                ButtonCheck b = (ButtonCheck) v.getTag(R.id.bcSelected);
                b.setBtnValue(ap.mChecked?1:0);
            }
            else {
                AlarmInfo alarm = ((AlarmPicItem) ap).alarmInfo;
                if ((alarm == null) || (alarm.getPicSize() == 0) || (alarm.getId() == null)) {
                    Toast.makeText(AlarmPicActivity.this, FunSDK.TS("No_Push_Pic"),Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(AlarmPicActivity.this, AlarmPicViewActivity.class);
                intent.putExtra("alarm", ((AlarmPicItem) ap).alarmInfo);
                intent.putExtra("devId", AppDataManager.getInstance().currentDevId);
                startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            ItemData ap=(ItemData) v.getTag();
            // Entering edit mode by long press selects the pressed item first; leaving it by long
            // press runs setCheckMode(false), which clears every selection, that one included.
            if (!editMode) {
                ap.mChecked = true;

                ButtonCheck b = (ButtonCheck) v.getTag(R.id.bcSelected);
                b.setBtnValue(ap.mChecked?1:0);
            }


            editMode = !editMode;
            setCheckMode(editMode);
            getBottomBar(AlarmPicActivity.this).setVisibility(editMode?View.VISIBLE:View.GONE);
            return true;
        }
    }



    public static RelativeLayout getBottomBar(AlarmPicActivity alarmPicActivity) {
        return alarmPicActivity.bottomBar;
    }

    public static boolean setReturnAfterDownload(AlarmPicActivity alarmPicActivity,boolean b) {
        alarmPicActivity.returnAfterDownload=b;
        return b;
    }

    /**
     * Handles the bottom bar; download, share and delete scan the adapter's items and act on those
     * with mChecked set.
     */
    @Override
    public boolean onButtonClick(ButtonCheck v, boolean value) {
        switch (v.getId()){
            case R.id.edit_cancle:
                bottomBar.setVisibility(View.GONE);
                editMode=false;
                editHelper.clearSelection(controller.adapter);
                break;
            case R.id.edit_download:
                // Clearing first drops any entries left from an earlier batch.
                downloadList.clear();
                items=controller.adapter.getItems();
                for(int i=0;i<items.size();i++){
                    AlarmPicItem item=(AlarmPicItem) items.get(i).data;
                    if (item.mChecked) {
                        // The save path uses the alarm stored in the item itself.
                        String path = MyApplication.defaultImageDir + File.separator + getDeviceName() + "_" + item.alarmInfo.getId() + ".jpg";
                        enqueueDownload(path,item.alarmInfo,downloadList,0,0,1,1);
                    }
                }

                // Nothing was queued when no item was checked or every checked alarm lacked a
                // picture.
                if(downloadList.size()==0) {
                    Toast.makeText(this, FunSDK.TS("download_pic_tip"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                ProgressDialog.show(this, FunSDK.TS("wnd_download"),
                        FunSDK.TS("wnd_download") + ":" + downloadList.size(), FunSDK.TS("remain") + ":" + downloadList.size(), FunSDK.TS("wnd_cancel"), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancelling drops the remaining entries; the request in flight
                                // still reports, finds an empty list and only dismisses the
                                // dialog.
                                downloadList.clear();

                                ProgressDialog.dismissCurrent();
                            }
                        });
                // Progress is downloadTotal minus remaining: with 5 queued, the first result
                // leaves 4 and sets progress 1.
                downloadTotal = downloadList.size();
                ProgressDialog.setMaxProgress(downloadList.size());
                // Edit mode ends at once while the queued downloads keep running.
                bottomBar.setVisibility(View.GONE);
                editMode=false;
                editHelper.clearSelection(controller.adapter);
                break;
            case R.id.edit_share:
                shareList.clear();
                sharePaths.clear();
                items=controller.adapter.getItems();
                for(int i=0;i<items.size();i++){
                    AlarmPicItem item=(AlarmPicItem) items.get(i).data;
                    if (item.mChecked) {
                        // Share copies go to the temp directory and also carry the start time in
                        // their name; currentPath keeps only the last one built.
                        currentPath = MyApplication.tempDir + File.separator + getDeviceName() + "_" + item.alarmInfo.getId() + "_" + item.alarmInfo.getStartTime() + ".jpg";
                        if (!enqueueDownload(currentPath,item.alarmInfo,shareList,0,2,0,0).equals("0")) {
                            sharePaths.add(currentPath);
                        }
                    }
                }
                if(sharePaths.size()==0) {
                    Toast.makeText(this, FunSDK.TS("share_pic_tip"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                ProgressDialog.show(this, FunSDK.TS("wnd_download"),
                        FunSDK.TS("wnd_download") + ":" + shareList.size(), FunSDK.TS("remain") + ":" + shareList.size(), FunSDK.TS("wnd_cancel"), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                shareList.clear();
                                // The flag stops the result of the request still in flight from
                                // opening the share sheet with a partial set.
                                returnAfterDownload = true;
                                ProgressDialog.dismissCurrent();
                            }
                        });
                // Unlike download, sharing leaves edit mode and the selection as they are.
                shareTotal = shareList.size();
                ProgressDialog.setMaxProgress(shareList.size());
                break;
            case R.id.edit_select:
                allSelected = !allSelected;
                editHelper.selectAll(controller.adapter,allSelected);
                break;
            case R.id.edit_delete:
                items=controller.adapter.getItems();
                List<String> ids=new ArrayList<>();
                // Each selected id is followed by a semicolon, for example 12;34; for two items,
                // and all are sent in one Delete call whose result is handled as message 6012.
                StringBuffer idstxt=new StringBuffer();
                for(int i=0;i<items.size();i++){
                    AlarmPicItem item= (AlarmPicItem) items.get(i).data;
                    if (item.mChecked) {
                        idstxt.append(item.alarmInfo.getId());
                        idstxt.append(";");
                        ids.add(item.alarmInfo.getId());
                    }
                }
                // An empty id string means nothing was selected.
                if(ScreenUtil.isEmpty(idstxt.toString())) {
                    Toast.makeText(this, FunSDK.TS("delete_pic_tip"), Toast.LENGTH_SHORT).show();
                    break;
                }
                MpsClient.Delete(obtainDeviceHandle(),getDeviceName(),idstxt.toString(),0);
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Same removal as discardByPath; the share branch of the result handler uses this copy.
     */
    public void removeByPath(List<DownloadItem> pathList , String path) {
        for(int i=0; i<pathList.size(); i++) {
            DownloadItem item = pathList.get(i);
            if (item.path.equals(path)) {
                pathList.remove(i);
                break;
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 6004: // alarm picture downloaded
                int seq = ex.seq;
                // The branch is chosen by ex.seq, matching the type each queue passes to
                // DownloadAlarmImage, and ex.str is compared with the queued paths.
                if (seq == 0/*multi-download*/) {
                    discardByPath(downloadList,ex.str);
                    if(downloadList.isEmpty()) {
                        ProgressDialog.dismissCurrent();
                    } else {
                        ProgressDialog.setMessage2(FunSDK.TS("remain") + ":" + downloadList.size());
                        ProgressDialog.setProgress(downloadTotal - downloadList.size());
                        startDownload(downloadList);
                    }
                    // Success, a non-negative arg1, is reported through mediaManager whether or
                    // not more saves remain.
                    if(msg.arg1 >= 0 )
                        mediaManager.notifyResult(0,ex.str);
                } else if (seq == 1/*List download*/) {
                    discardByPath(pendingList,ex.str);
                    // The next thumbnail starts even when this one failed; startDownload returns
                    // at once when the queue is empty.
                    startDownload(pendingList);
                    // The adapter reloads the cell only when the download succeeded and the file
                    // is now on disk.
                    if(msg.arg1 >= 0 && new File(ex.str).exists())
                        controller.adapter.recycleByPath(ex.str);

                } else if (seq == 2/* download and share */){
                    removeByPath(shareList,ex.str);
                    if(shareList.isEmpty()) {
                        ProgressDialog.dismissCurrent();
                        // After a cancel the flag is reset and nothing is shared; otherwise all
                        // collected paths are shared together.
                        if(returnAfterDownload)
                            returnAfterDownload = false;
                        else
                            ShareHelper.getInstance(this).shareImages(sharePaths);
                    } else {
                        ProgressDialog.setMessage2(FunSDK.TS("remain") + shareList.size());
                        ProgressDialog.setProgress(shareTotal - shareList.size());
                        startDownload(shareList);
                    }
                }
                break;
            case 6012: // alarm pictures deleted
                if (msg.arg1 < 0) {
                    Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();

                }
                else {
                    // The slots are reset only when editHelper.deleteSelected returns true; a
                    // negative arg1 leaves the grid unchanged.
                    if(editHelper.deleteSelected(controller.adapter))
                        controller.adapter.resetSlots();
                    editHelper.setChanged(false);
                    Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();

                }

                break;
        }
        return 0;
    }


    @Override
    public void onDestroy() {

        // Loaders stop and all three queues are emptied, so later results find no entries to
        // start; the shared alarm list is released and any open progress dialog dismissed before
        // the base class runs.
        controller.adapter.stopLoaders();
        controller.adapter.resetSlots();
        pendingList.clear();
        downloadList.clear();
        shareList.clear();
        AppDataManager.getInstance().setAlarmInfos((List)null);
        ProgressDialog.dismissCurrent();
        super.onDestroy();
    }
}

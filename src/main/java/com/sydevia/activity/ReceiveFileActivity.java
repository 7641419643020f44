/*
 * Lists the files kept in the user directory and, on Android 10 or later, shows whether a file
 * forwarded to this screen could be resolved to a path. onSetup binds the views and then calls
 * handleIntent. onNewIntent swaps in the new intent and calls handleIntent again, so the list and
 * its adapter are rebuilt on each launch. Every result dialog leads to jumpToLoginOrMain, which
 * opens the login or main screen and then finishes this activity. Deleting a row through the
 * adapter listener removes the file from disk and from fileList, the same list the adapter
 * displays.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.RecelveFile;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;

import app.base.BaseActivity;
import app.device.AppDataManager;
import app.ui.adapter.ReceiveFileAdapter;
import alarm.dialog.DialogUtils;
import app.devicelist.ConfigManager;
import app.ui.listener.IntRangeListener;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 接收文件页面
 */
public class ReceiveFileActivity extends BaseActivity {

    //接收文件列表
    public ArrayList<RecelveFile> fileList;
    //存放目录
    public String dirPath;

    public XTitleBar titleBar;
    public ListView listView;
    public ImageView emptyView;

    public ReceiveFileAdapter adapter;

    /**
     * Path resolved from the incoming share; it is reset to null on each pass, so a path from an
     * earlier intent cannot produce a success dialog.
     */
    public String sharedFilePath;

    @Override
    public void onSetup(Bundle bundle) {
        setContentView(R.layout.activity_receive_file);

        //初始化文件夹路径
        dirPath = MyApplication.userDirectory;

        // initViews must run first, because handleIntent uses listView and emptyView.
        initViews();

        handleIntent();
    }

    public final void handleIntent() {
        // Below Android 10 only a failure dialog is shown, and the list is never filled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent outIntent = getIntent();
            if (outIntent != null) {
                //获取跳转来源字段
                int from = outIntent.getIntExtra("receive_file_jump_from", 0);
                if (from == 0) {
                    sharedFilePath = null;
                    Intent intent = outIntent.getParcelableExtra("receive_file_intent");
                    if (intent != null) {
                        String action = intent.getAction();
                        if (!StringUtils.isStringNULL(action) ) {
                            if (Intent.ACTION_SEND.equals(action)) {
                                // ACTION_SEND carries the file as the EXTRA_STREAM uri.
                                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                sharedFilePath = ConfigManager.getFilePath(this, uri);
                            } else if (Intent.ACTION_VIEW.equals(action)) {
                                Uri uri = intent.getData();
                                String scheme = intent.getScheme();
                                // A file scheme stops here with a no-permission dialog; the return
                                // also skips the list refresh below.
                                if ("file".equalsIgnoreCase(scheme)) {
                                    DialogUtils.showConfirm(this,
                                            FunSDK.TS("TR_Receive_File_No_Permission_Tip"), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    //跳转到登录界面或主页
                                                    jumpToLoginOrMain();
                                                }
                                            }, false);
                                    return;
                                } else if ("content".equals(scheme)) {
                                    sharedFilePath = ConfigManager.getFilePath(this, uri);
                                }
                            }
                        }
                    }

                    // Success depends only on a non-empty resolved path. For example, an unknown
                    // action or a scheme other than content leaves it null and shows the failure
                    // dialog.
                    if (!TextUtils.isEmpty(sharedFilePath)) {
                        DialogUtils.showConfirm(this, FunSDK.TS("TR_Receive_File_Success_Tip"),
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转到登录界面或主页
                                jumpToLoginOrMain();
                            }
                        }, false);
                    } else {
                        DialogUtils.showConfirm(this, FunSDK.TS("TR_Receive_File_Failed_Tip"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到登录界面或主页
                                        jumpToLoginOrMain();
                                    }
                                }, true);
                    }
                }
            }

            //刷新列表数据
            fileList = scanFiles(dirPath);
            if (fileList.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            // The adapter is given fileList itself, so removals from it show after
            // notifyDataSetChanged.
            adapter = new ReceiveFileAdapter(this, fileList);
            listView.setAdapter(adapter);

            adapter.setListener(new IntRangeListener() {
                @Override
                public void onRange(int type, int value) {
                    // Type 0 is the delete event, and value is the row's position in fileList.
                    if (type == 0) {
                        RecelveFile file = fileList.get(value);
                        if (file != null) {
                                            //删除文件
                                            FileUtils.deleteFile(file.getFilePath());

                                            fileList.remove(file);
                                            //刷新列表
                                            adapter.notifyDataSetChanged();

                                            // Only switches to the empty view; the list is shown
                                            // again only on the next handleIntent.
                                            if (fileList.size() == 0) {
                                                listView.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                        }
                    }
                }
            });
        } else {
            DialogUtils.showConfirm(this, FunSDK.TS("TR_Receive_File_Android_Version_Failed_Tips"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到登录界面或主页
                            jumpToLoginOrMain();
                        }
                    }, true);
        }
    }

    public final void initViews() {
        listView = (ListView) findViewById(R.id.lv_receive_list);
        emptyView = (ImageView) findViewById(R.id.iv_empty);
        titleBar = (XTitleBar) findViewById(R.id.xtb_receive_file);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                ReceiveFileActivity.this.finish();
            }
        });
    }

    /**
     * Login type 0 opens the login page and any other value opens the main screen; finish keeps
     * back navigation from returning here.
     */
    public final void jumpToLoginOrMain() {
        //跳转到登录界面或主页
        int loginType = AppDataManager.getInstance().getLoginType(this);
        if (loginType == 0) {
            startActivity(new Intent(this, LoginPageActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }

        finish();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent is needed because handleIntent reads the intent through getIntent.
        setIntent(intent);

        handleIntent();
    }

    @Override
    public void onStateChanged(int i) {

    }

    /**
     * Builds one RecelveFile for each regular file directly inside filePath and skips
     * subdirectories without descending into them. If the directory is missing or unreadable,
     * listFiles returns null, the loop throws, and the catch returns the list as built so far,
     * which here is empty.
     */
    public final ArrayList<RecelveFile> scanFiles(String filePath) {
        ArrayList<RecelveFile> list = new ArrayList<>();

        try {
            File dir = new File(filePath);
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    RecelveFile recelveFile = new RecelveFile();
                    String name = files[i].getName();
                    String path = files[i].getPath();
                    //单位为Byte
                    long length = files[i].length();

                    recelveFile.setFilePath(path);
                    recelveFile.setFileName(name);
                    recelveFile.setFileSize(length);

                    list.add(recelveFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}

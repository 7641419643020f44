/*
 * Lets the user browse external storage and return a chosen path. FileListAdapter lists the
 * current directory and moves into the entry that is tapped. The title bar holds the selected
 * path, which onOk returns as "save_path" with RESULT_OK. With a "file_suffix" extra, OK is
 * enabled only after picking a file, not a directory, that ends in that suffix; with no suffix,
 * any path can be confirmed.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.XTitleBar;

import app.ui.adapter.FileListAdapter;

import java.io.File;

/**
 * 显示机器上的文件目录列表
 *
 */
public class FileManagerActivity extends ListActivity {
    public String currentPath = null;
    public FileListAdapter fileAdapter = null;
    public XTitleBar titleBar;
    public Button okButton;
    public String fileSuffix;
    
    public final void initData(){
        Intent intent = getIntent();
        currentPath = intent.getStringExtra("cur_path");
        fileSuffix = intent.getStringExtra("file_suffix");
        // Without a "cur_path" extra, browsing starts at the root of external storage.
        if(currentPath == null) {
        	currentPath = "" + Environment.getExternalStorageDirectory();
        }
        // Uses okButton and titleBar, so onCreate must find those views before calling initData.
        okButton.setEnabled(StringUtils.isStringNULL(fileSuffix));
        titleBar.setTitleText(currentPath);
        fileAdapter = new FileListAdapter(this, currentPath);
    }
    
    public void close(){
    	this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_ui_lib_filemanager);
        
        titleBar = (XTitleBar) findViewById(R.id.xb_file_manager);
        titleBar.setTitleText("" + Environment.getExternalStorageDirectory());
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() 
        {			
			@Override
			public void onClick2() 
			{
				close();
			}
		});
        okButton = (Button) findViewById(R.id.xm_ui_lib_ok);

        initData();
        
        setListAdapter(fileAdapter);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // An empty result leaves the title and button unchanged; for example, with suffix ".bin",
        // tapping the file "/sdcard/a.bin" enables OK.
        String dirPath = fileAdapter.enterDirectory(position);
        if(!StringUtils.isStringNULL(dirPath)){
        	File dir = new File(dirPath);
            titleBar.setTitleText(dirPath);
            if(StringUtils.isStringNULL(fileSuffix) 
            		|| (dirPath.endsWith(fileSuffix) && !dir.isDirectory()))
            {
            	 okButton.setEnabled(true);
            }else{
            	okButton.setEnabled(false);
            }
        }
    }
    
    /**
     * Returns the title text, which is the last path tapped or, if none was tapped, the starting
     * directory.
     */
    public void onOk(View view){
    	Intent intent = new Intent();
    	intent.putExtra("save_path", titleBar.getTitleText());
    	setResult(Activity.RESULT_OK, intent);
    	finish();
    }
}

/*
 * Lists one directory at a time for a ListView, hiding dot-entries and sorting directories first,
 * then by name. loadDirectory refills files from a folder, reusing FileInfo objects kept in
 * fileCache by absolute path; enterDirectory descends into a row and refreshes the list. An empty
 * or unreadable folder becomes one type-2 placeholder, for which getCount reports 0 and the path
 * getters return null. The constructor falls back to a storage root when the given path cannot be
 * loaded, and selectedIndex paints one file row red.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.sydevia.data.FileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<FileInfo> files;
    /**
     * Nothing here clears it, so a revisited entry reuses its first FileInfo, including the type
     * and level recorded then.
     */
    public HashMap<String, FileInfo> fileCache;

    public int selectedIndex = -1;

    public String currentPath;

    public Comparator<FileInfo> fileComparator = new Comparator<FileInfo>() {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {

            // Each comparison asks the file system about both entries.
            String lPath = lhs.getPath() + File.separator + lhs.getFileName();
            String rPath = rhs.getPath() + File.separator + rhs.getFileName();

            File f1 = new File(lPath);
            File f2 = new File(rPath);

            if (f1.isDirectory() && f2.isDirectory()) {
                return f1.getName().toString().compareTo(
                        f2.getName().toString());
            }

            // Directories sort before files, e.g. folder "z" before file "a.txt"; names compare
            // case-sensitively, so "B" comes before "a".
            if (f1.isDirectory() && f2.isDirectory() == false) {
                return -1;
            } else if (f2.isDirectory() && f1.isDirectory() == false) {
                return 1;
            } else {
                return f1.getName().toString().compareTo(
                        f2.getName().toString());
            }
        }
    };

    public FileListAdapter(Context context, String path) {

        inflater = LayoutInflater.from(context);
        this.files = new ArrayList<FileInfo>();
        this.fileCache = new HashMap<String, FileInfo>();
        this.currentPath = path;
        try {
            // A null or empty path, or a climb up missing parents that ends without a folder,
            // returns false and triggers the fallback.
            if (!loadDirectory(currentPath == null ? null : new File(currentPath), 1)) {

                // From Android 10 the fallback is MyApplication.userDirectory, before that the
                // external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    this.currentPath = "" + MyApplication.userDirectory;
                } else {

                    this.currentPath = "" + Environment.getExternalStorageDirectory();
                }

                loadDirectory(new File(currentPath), 1);

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    public final boolean loadDirectory(File f, int level) throws FileNotFoundException {
        boolean isSuccess = true;

        if (f == null || f.getPath().equals("")) {
            isSuccess = false;
            return isSuccess;
        }

        // A missing folder climbs to its parent with the level reset to 1, e.g. missing "/a/b/c"
        // tries "/a/b"; "/a" yields no parent, so the load fails.
        if (!f.exists()) {

            String parentPath = getParentPath(f.getPath());
            return loadDirectory(parentPath == null ? null : new File(parentPath), 1);
        }

        // listFiles gives null for a non-directory or an I/O error; files then stays empty and
        // becomes the placeholder.
        File[] directories = f.listFiles();
        files.clear();

        if (directories != null) {
            for (File info : directories) {
                if (info.getName().startsWith(".")) {
                    continue;
                }
                if (fileCache.containsKey(info.getAbsolutePath())) {
                    files.add(fileCache.get(info.getAbsolutePath()));
                } else {
                    FileInfo o = new FileInfo();
                    if (info.isDirectory()) {
                        o.setType(0);
                    } else {
                        o.setType(1);
                    }
                    o.setFileName(info.getName());
                    o.setPfileName(f.getName());
                    o.setLevel(level);
                    // Path holds the parent folder, so getPath() + separator + getFileName()
                    // rebuilds the full path.
                    o.setPath(info.getParent());

                    fileCache.put(info.getAbsolutePath(), o);
                    files.add(o);
                }

            }
        }

        // The placeholder keeps the folder's path and name so an empty folder still has a
        // location.
        if (files.isEmpty()) {
            FileInfo o = new FileInfo();
            o.setType(2);
            o.setPfileName(f.getName());
            o.setLevel(level);
            o.setPath(f.getPath());

            files.add(o);
        } else {
            Collections.sort(files, fileComparator);
        }
        // A new listing drops the highlight, since old positions no longer match.
        selectedIndex = -1;

        return isSuccess;
    }

    public String getFilePath(int position) {
        String path = null;

        try {
            // Out-of-range positions and the empty placeholder give null; a negative position
            // throws inside the try and also ends as null.
            if (position >= files.size() || files.get(0).getType() == 2) {
                return path;
            }

            path = files.get(position).getPath() + File.separator
                    + files.get(position).getFileName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public String enterDirectory(int position) {
        String path = null;
        if (position >= files.size() || files.get(0).getType() == 2) {
            return path;
        }

        try {

            path = files.get(position).getPath() + File.separator
                    + files.get(position).getFileName();
            // The child listing gets its row's level plus 1.
            loadDirectory(new File(path), files.get(position).getLevel() + 1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        this.notifyDataSetChanged();

        return path;
    }

    @Override
    public int getCount() {
        if (files != null) {

            // A type-2 first entry is the empty-folder placeholder, shown as no rows.
            if (files.size() > 0 && files.get(0).getType() == 2) {

                return 0;
            }
            return files.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xm_ui_lib_filemanager_filelist, null);

            holder = new FileViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.filename);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        // Recycled views may still be red from a selected row, so the normal colour goes back
        // first; only file rows, never folders, turn red.
        holder.name.setTextColor(holder.name.getResources().getColor(R.color.default_normal_text_color));
        if (files.get(position).getType() == 0) {
            holder.icon.setImageResource(R.drawable.xm_ui_lib_folder);
        } else if (files.get(position).getType() == 1) {
            holder.icon.setImageResource(R.drawable.xm_ui_lib_file);

            if (selectedIndex == position) {

                holder.name.setTextColor(holder.name.getResources().getColor(R.color.red));
            }
        }
        holder.name.setText((files.get(position)).getFileName());

        return convertView;
    }

    public final String getParentPath(String path) {
        if (path == null)
            return "";

        // Climbing stops at userDirectory minus its last character and at the external storage
        // root: when StringUtils.contrast matches, the path itself comes back.
        if (MyApplication.userDirectory != null
                && StringUtils.contrast(path, MyApplication.userDirectory.substring(0, MyApplication.userDirectory.length() - 1))) {
            return path;
        }

        if (StringUtils.contrast(path, "" + Environment.getExternalStorageDirectory())) {
            return path;
        }

        int lastIndex = path.lastIndexOf("/");

        // "/a/b" gives "/a"; "/a" and "a" give null, as the only slash is at index 0 or there is
        // none.
        if (lastIndex > 0) {
            return path.substring(0, lastIndex);
        } else {
            return null;
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    public class FileViewHolder {
        public ImageView icon;
        public TextView name;
    }

}

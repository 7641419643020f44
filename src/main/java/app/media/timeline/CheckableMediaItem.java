/*
 * Timeline entry that also carries panorama, video and selection flags for the selectable grid
 * adapter.
 */
package app.media.timeline;

public class CheckableMediaItem extends TimelineItem{
    public CheckableMediaItem(String localPath) {
        super(localPath);
    }

    //是否是全景
    public boolean fishEye = false;
    //是否是视频文件
    public boolean video = false;

    //是否被选中
    public boolean checked = false;
}

/*
 * Builds local file names for recordings found on a device. buildFileName joins a file's begin and
 * end times with an id taken from its name, adds an optional thumb marker and picks the extension
 * by type. buildFindInfoName spells out a search's start date-time and end time. A null file or
 * search gives an empty base name.
 */
package app.util;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import app.util.ByteUtils;
import app.util.ScreenUtil;

public class RecordFileName {
    /**
     * Returns 0 for a null file; otherwise it returns the value IndexParser.parseParenInt reads
     * from the device file name.
     */
    public static int getFileId(H264_DVR_FILE_DATA file) {
        int nFileId = 0;
        if (file != null) {
            nFileId = IndexParser.parseParenInt(ByteUtils.bytesToString(file.st_2_fileName));
        }
        return nFileId;
    }

    /**
     * Works like the single-argument overload but goes through IndexParser.parseBracketInt with
     * the given index. Type 1 names pass index 1.
     */
    public static int getFileId(H264_DVR_FILE_DATA file, int nIndex) {
        int nFileId = 0;
        if (file != null) {
            nFileId = IndexParser.parseBracketInt(ByteUtils.bytesToString(file.st_2_fileName), nIndex);
        }
        return nFileId;
    }

    /**
     * Forwards with type 0, so a non-null file gets a .mp4 or _thumb.mp4 name. devSn and type play
     * no part.
     */
    public static String buildFileName(String devSn, H264_DVR_FILE_DATA file, int type, boolean bThumb) {
        return buildFileName(file, 0, bThumb);
    }

    /**
     * The layout is begin_end_id[_thumb].ext. Example: begin time 100, end 200, id 3, type 0 and
     * thumb give "100_200_3_thumb.mp4". Type 1 takes the bracket id and .jpg, and type 2 the paren
     * id and .fvideo. Any other type stops at "100_200" with no extension.
     */
    public static String buildFileName(H264_DVR_FILE_DATA file, int type, boolean bThumb) {
        StringBuffer sb = new StringBuffer();
        if (file != null) {
            sb.append(file.st_3_beginTime.getTime()).append("_");
            sb.append(file.st_4_endTime.getTime());
            if (type == 1) {
                sb.append("_");
                sb.append(getFileId(file, 1));
                if (bThumb) {
                    sb.append("_thumb");
                }
                sb.append(".jpg");
            } else if (type == 0) {
                sb.append("_");
                sb.append(getFileId(file));
                if (bThumb) {
                    sb.append("_thumb");
                }
                sb.append(".mp4");
            } else if (type == 2) {
                sb.append("_");
                sb.append(getFileId(file));
                if (bThumb) {
                    sb.append("_thumb");
                }
                sb.append(".fvideo");
            }
        }
        return sb.toString();
    }

    /**
     * Only the start carries a date; the end contributes hour, minute and second. A search that
     * crosses midnight therefore reads like one ending the same day. Each field after the year
     * goes through ScreenUtil.formatTimeUnit.
     */
    public static String buildFindInfoName(H264_DVR_FINDINFO file) {
        StringBuffer sb = new StringBuffer();
        if (file != null) {
            sb.append(file.st_2_startTime.st_0_dwYear);
            sb.append(ScreenUtil.formatTimeUnit(file.st_2_startTime.st_1_dwMonth));
            sb.append(ScreenUtil.formatTimeUnit(file.st_2_startTime.st_2_dwDay));
            sb.append(ScreenUtil.formatTimeUnit(file.st_2_startTime.st_3_dwHour));
            sb.append(ScreenUtil.formatTimeUnit(file.st_2_startTime.st_4_dwMinute));
            sb.append(ScreenUtil.formatTimeUnit(file.st_2_startTime.st_5_dwSecond));
            sb.append("-");
            sb.append(ScreenUtil.formatTimeUnit(file.st_3_endTime.st_3_dwHour));
            sb.append(ScreenUtil.formatTimeUnit(file.st_3_endTime.st_4_dwMinute));
            sb.append(ScreenUtil.formatTimeUnit(file.st_3_endTime.st_5_dwSecond));
            sb.append(".mp4");
        }
        return sb.toString();
    }

    /**
     * The prefix and an underscore are added only when ScreenUtil.isNotEmpty accepts the prefix.
     * With a null search the result is just the prefix and the underscore.
     */
    public static String buildFindInfoName(H264_DVR_FINDINFO file, String filePre) {
        if (ScreenUtil.isNotEmpty(filePre)) {
            return filePre + "_" + buildFindInfoName(file);
        }
        return buildFindInfoName(file);
    }
}

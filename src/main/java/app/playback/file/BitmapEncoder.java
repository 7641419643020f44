/*
 * Splits one record-map byte into two slot flags, stores both in the shared channelFlags map, and
 * returns the first recorded slot or -1.
 */
package app.playback.file;

import app.device.AppDataManager;

public class BitmapEncoder extends FileSearcher {

    public int encodeSlot(int index,byte cRecordMap) {
        // each byte holds two slots: low nibble first, high nibble second
        final int idx0=index<<1;
        final int idx1=idx0|1;
        int retValue=0;                          // 默认返回索引0
        boolean isTime0=(cRecordMap&0xf)!=0;
        boolean isTime1=cRecordMap>>4!=0;
        boolean isRecord=isTime0||isTime1;

        if ((isTime0 && isRecord)) {
            retValue =idx0;
        }
        AppDataManager.getInstance().channelFlags.put(idx0,isTime0);
        // E.g. index 3, byte 0x10: slots 6 and 7 get false and true, and the result is 7.
        if ((isTime1 && isRecord && !isTime0)) {
            retValue =idx1;
        }
        AppDataManager.getInstance().channelFlags.put(idx1,isTime1);
        // 判断该时间段是否有录像
        return isRecord?retValue:-1;
    }
}

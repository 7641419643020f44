// Stands in for the device SDK's DoorLockOpenCountBean (door openings per user, by opening type).
package com.lib.sdk.bean.doorlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoorLockOpenCountBean implements Serializable {
    public List<MsgUserInfo> Passwd;
    public List<MsgUserInfo> Card;
    public List<MsgUserInfo> FingerPrint;

    public List<MsgUserInfo> getAllMsgUserInfo() {
        List<MsgUserInfo> all = new ArrayList<>();
        collect(all, "Passwd", Passwd);
        collect(all, "Card", Card);
        collect(all, "FingerPrint", FingerPrint);
        return all;
    }

    private static void collect(List<MsgUserInfo> all, String type, List<MsgUserInfo> users) {
        if (users == null) {
            return;
        }
        for (MsgUserInfo user : users) {
            user.openDoorType = type;
            all.add(user);
        }
    }

    public static class MsgUserInfo implements Serializable {
        public String UserNickName;
        public int OpenCount;
        String openDoorType;

        public String getOpenDoorType() {
            return openDoorType;
        }

        public String getUserNickName() {
            return UserNickName;
        }

        public int getOpenCount() {
            return OpenCount;
        }
    }
}

// Stands in for the device SDK's DoorLockAuthManageBean (the users of a door lock, by opening type).
package com.lib.sdk.bean.doorlock;

import java.util.ArrayList;
import java.util.List;

public class DoorLockAuthManageBean {
    public String DoorLockID;
    public UserListBean UserList;

    public List<UserListBean.UserBean> getAllUserInfo() {
        List<UserListBean.UserBean> all = new ArrayList<>();
        if (UserList != null) {
            UserList.collect(all, "FingerManger", UserList.FingerManger);
            UserList.collect(all, "CardManger", UserList.CardManger);
            UserList.collect(all, "PassWdManger", UserList.PassWdManger);
        }
        return all;
    }

    public static class UserListBean {
        public List<UserBean> FingerManger;
        public List<UserBean> CardManger;
        public List<UserBean> PassWdManger;

        void collect(List<UserBean> all, String type, List<UserBean> users) {
            if (users == null) {
                return;
            }
            for (int i = 0; i < users.size(); i++) {
                users.get(i).openDoorType = type;
                users.get(i).doorTypeShow = i == 0;
                all.add(users.get(i));
            }
        }

        public static class UserBean {
            public String NickName;
            transient String openDoorType;
            transient boolean doorTypeShow;

            public String getOpenDoorType() {
                return openDoorType;
            }

            public boolean isDoorTpyeShow() {
                return doorTypeShow;
            }
        }
    }
}

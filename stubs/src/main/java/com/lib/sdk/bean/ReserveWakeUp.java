// Stands in for the device SDK's ReserveWakeUp bean (a doorbell call reservation command).
package com.lib.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReserveWakeUp {
    public String Action;
    public Parameter Parameter;

    public static class Parameter implements Parcelable {
        public String ID;
        public String Name;
        public String DateTime;
        public boolean Loop;
        public boolean DoorBellEnable;
        public boolean SnapEnable;
        public boolean PushMsg;
        public boolean RecordEnable;

        public Parameter() {
        }

        protected Parameter(Parcel in) {
            ID = in.readString();
            Name = in.readString();
            DateTime = in.readString();
            boolean[] flags = new boolean[5];
            in.readBooleanArray(flags);
            Loop = flags[0];
            DoorBellEnable = flags[1];
            SnapEnable = flags[2];
            PushMsg = flags[3];
            RecordEnable = flags[4];
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ID);
            dest.writeString(Name);
            dest.writeString(DateTime);
            dest.writeBooleanArray(new boolean[]{Loop, DoorBellEnable, SnapEnable, PushMsg, RecordEnable});
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
            @Override
            public Parameter createFromParcel(Parcel in) {
                return new Parameter(in);
            }

            @Override
            public Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };
    }
}

// Stands in for the device SDK's DoorLockAdded bean (Consumer.IsDoorLockAdded).
package com.lib.sdk.bean.doorlock;

import java.util.List;

public class DoorLockAdded {
    public boolean ADD;
    public List<String> DoorLockID;
}

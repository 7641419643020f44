/*
 * Plain holder for five integer status fields of a device.
 */
package app.parser;

public class DeviceStatus {
    public int type;
    public int mode;
    public int state;
    public int code;
    public int level;
}

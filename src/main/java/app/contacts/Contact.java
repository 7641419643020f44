/*
 * A user entry that fastjson fills from each element of the device user list.
 */
package app.contacts;

public class Contact {
    public String userId;
    public String userName;
    public boolean admin;
}

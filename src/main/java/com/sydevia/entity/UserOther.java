package com.sydevia.entity;

/**
 * One user of System.ExUserMap
 */
public class UserOther {
    public String AuthorityList;
    public String Group;
    public String Memo;
    public String Name;
    public String Password;
    public boolean Reserved;
    public boolean Sharable;
}

// Stand-in for the device SDK's FunSDK: an in-process simulation of the cloud account service and
// of the devices. Requests answer later on the main looper through IFunSDKResult; accounts,
// devices, their configs, alarms and records are kept by SDKStore. Nothing touches the network.
package com.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.lib.sdk.struct.SDK_TIME;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.ByteUtils;

public class FunSDK {
    static final Map<Integer, IFunSDKResult> users = new ConcurrentHashMap<>();
    static int nextId;
    static Context context;
    static final Map<String, String> lang = new HashMap<>();
    static final Map<Integer, Integer> intAttrs = new HashMap<>();
    static final Map<Integer, String> strAttrs = new HashMap<>();
    static final Map<String, String> servers = new HashMap<>();
    /** 0 none, 1 account, 2 local (guest), 3 device AP. */
    static int mode;
    static String account;
    static final JSONObject apDevs = new JSONObject(true);
    static final List<String> verified = new ArrayList<>();
    static final List<Runnable> configTasks = new ArrayList<>();
    static final Map<Integer, Runnable> downloads = new HashMap<>();
    static final Map<String, Integer> uploads = new HashMap<>();
    static final Map<String, ByteArrayOutputStream> transfers = new HashMap<>();
    static final Map<Integer, Play> plays = new HashMap<>();
    static final Random random = new Random();

    static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    // ---- registration, attributes, language ----

    public static synchronized int RegUser(IFunSDKResult result) {
        users.put(++nextId, result);
        return nextId;
    }

    public static void UnRegUser(int hUser) {
        users.remove(hUser);
    }

    public static int GetId(int hUser, IFunSDKResult result) {
        return hUser != 0 && users.get(hUser) == result ? hUser : RegUser(result);
    }

    public static String TS(String key) {
        String v = key == null ? null : lang.get(key);
        return v != null ? v : key;
    }

    public static void InitLanguage(AssetManager assets, String path) {
        lang.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    lang.put(line.substring(0, eq).trim(), line.substring(eq + 1).replace("\\n", "\n"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetApplication(Context app) {
        context = app;
        SDKStore.init(app);
        BatteryDevice.reset();
        talks.clear();
    }

    public static void InitExV2(int type, byte[] initParam, int customPwdType, String customPwd, String customServer, int port) {
    }

    public static void MyInitNetSDK() {
    }

    public static void MyUnInitNetSDK() {
        logout();
    }

    public static void MyUnInitNetSDK(String except) {
        logout();
    }

    public static void LogInit(int type, String server, int port, String file, int flags) {
        servers.put("LOG_SERVER", server + ":" + port);
    }

    public static void SysInitNet(String servers, int port) {
        FunSDK.servers.put("NET", servers + ":" + port);
        if (mode == 2 || mode == 3) {
            mode = 0;
        }
    }

    public static void SysInitLocal(String dbFile) {
        logout();
        mode = 2;
    }

    public static void SysInitAsAPModle(String dbFile) {
        logout();
        apDevs.clear();
        mode = 3;
    }

    public static void SysSetServerIPPort(String name, String host, int port) {
        servers.put(name, host + ":" + port);
    }

    public static void XMCloundPlatformInit(String uuid, String appKey, String appSecret, int moveCard) {
    }

    public static void SetFunIntAttr(int attr, int value) {
        intAttrs.put(attr, value);
    }

    public static void SetFunStrAttr(int attr, String value) {
        strAttrs.put(attr, value);
    }

    /** Attribute 12 is the id of the account logged in ("" for none). */
    public static String GetFunStrAttr(int attr) {
        if (attr == 12) {
            JSONObject u = user();
            return u == null ? "" : u.getString("id");
        }
        String v = strAttrs.get(attr);
        return v == null ? "" : v;
    }

    // ---- helpers without a reply ----

    /** {year, month, day, hour, minute, second} in local time to seconds since 1970. */
    public static int ToTimeType(int[] t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(at(t, 0), at(t, 1) - 1, at(t, 2), at(t, 3), at(t, 4), at(t, 5));
        return (int) (c.getTimeInMillis() / 1000);
    }

    public static void ToTime(int time, int[] out) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        System.arraycopy(v, 0, out, 0, Math.min(v.length, out.length));
    }

    static int at(int[] a, int i) {
        return a != null && i < a.length ? a[i] : 0;
    }

    public static String DevMD5Encrypt(String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(utf8(pwd == null ? "" : pwd));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "devId,user,password,type,seconds" made into URL-safe Base64. */
    public static String EncDevInfo(String devId, String user, String pwd, int type) {
        return EncGeneralDevInfo(devId + "," + user + "," + pwd + "," + type + "," + System.currentTimeMillis() / 1000);
    }

    public static String DecDevInfo(String info) {
        return DecGeneralDevInfo(info);
    }

    public static String EncGeneralDevInfo(String info) {
        return Base64.encodeToString(utf8(info), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String DecGeneralDevInfo(String info) {
        try {
            return new String(Base64.decode(info, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** AES-128-CBC with PKCS7 padding; the key is the UTF-8 key text cut or zero-padded to 16 bytes. */
    public static String GenEncAesCbc128PKCS7RetBase64(byte[] data, String key, byte[] iv) {
        try {
            byte[] k = new byte[16];
            byte[] kb = utf8(key);
            System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
            byte[] v = new byte[16];
            System.arraycopy(iv, 0, v, 0, Math.min(16, iv.length));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(v));
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- accounts ----

    static JSONObject users() {
        return SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("users");
    }

    static JSONObject user() {
        return mode == 1 && account != null ? users().getJSONObject(account) : null;
    }

    static void saveAccounts() {
        SDKStore.save(SDKStore.ACCOUNTS);
    }

    static void logout() {
        mode = 0;
        account = null;
        verified.clear();
    }

    /** 0, or the error for an unknown name or a wrong password. */
    static int checkUser(String name, String pwd) {
        JSONObject u = name == null ? null : users().getJSONObject(name);
        if (u == null) {
            return EFUN_ERROR.EE_USER_NOT_EXIST;
        }
        return u.getString("pwd").equals(pwd) ? 0 : EFUN_ERROR.EE_PASSWORD_NOT_VALID;
    }

    /** The name of the account whose mail or phone is the contact, or null. */
    static String byContact(String contact) {
        if (contact == null || contact.isEmpty()) {
            return null;
        }
        for (String name : users().keySet()) {
            JSONObject u = users().getJSONObject(name);
            if (contact.equals(u.getString("mail")) || contact.equals(u.getString("phone"))) {
                return name;
            }
        }
        return null;
    }

    /** A new 6-digit code for the contact; the matching check call accepts it once. */
    static String newCode(String contact) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("codes").put(contact, code);
        saveAccounts();
        return code;
    }

    static boolean takeCode(String contact, String code) {
        JSONObject codes = SDKStore.get(SDKStore.ACCOUNTS).getJSONObject("codes");
        if (contact == null || code == null || !code.equals(codes.getString(contact))) {
            return false;
        }
        codes.remove(contact);
        saveAccounts();
        return true;
    }

    /**
     * Third-party (WeChat) sign-ins: accounts.json "wx": {uaes: {paes, name, sys}}. A sign-in logs
     * in to its bound account "sys"; while it has none, login answers -604034 and
     * SysBindingAccount binds it.
     */
    public static JSONObject wxSignIns() {
        JSONObject store = SDKStore.get(SDKStore.ACCOUNTS);
        if (store.getJSONObject("wx") == null) {
            store.put("wx", new JSONObject(true));
        }
        return store.getJSONObject("wx");
    }

    static String unboundWx;

    /** Login: a user name and password, or "" and "" after SysInitLocal for the guest list. */
    public static void SysGetDevList(int hUser, String user, String pwd, int seq) {
        String str = null;
        JSONObject wx = user == null ? null : wxSignIns().getJSONObject(user);
        if ((user == null || user.isEmpty()) && (pwd == null || pwd.isEmpty())) {
            mode = 2;
            account = null;
        } else if (wx != null) {
            String sys = wx.getString("sys");
            int err = !wx.getString("paes").equals(pwd) ? EFUN_ERROR.EE_PASSWORD_NOT_VALID
                    : sys == null || !users().containsKey(sys) ? EFUN_ERROR.EE_ACCOUNT_NOT_BOUND : 0;
            unboundWx = err == EFUN_ERROR.EE_ACCOUNT_NOT_BOUND ? user : null;
            if (err < 0) {
                SDKStore.reply(hUser, 5000, err, seq, null, null);
                return;
            }
            mode = 1;
            account = sys;
            str = "name=" + wx.getString("name") + ";uaes=" + user + ";paes=" + pwd + ";sysUserName=" + sys;
        } else {
            int err = checkUser(user, pwd);
            if (err < 0) {
                SDKStore.reply(hUser, 5000, err, seq, null, null);
                return;
            }
            mode = 1;
            account = user;
        }
        JSONObject devs = devList();
        SDKStore.reply(hUser, 5000, devs.size(), seq, str, packDevices(devs));
    }

    public static void XMVideoLogin(int hUser, String user, String pwd, int seq) {
        SDKStore.reply(hUser, 8504, Math.min(0, checkUser(user, pwd)), seq, null, null);
    }

    public static void XMVideoLogout(int hUser, int seq) {
    }

    public static void SysLogout(int hUser, int seq) {
        logout();
    }

    public static void SysCheckUserRegiste(int hUser, String name, int seq) {
        SDKStore.reply(hUser, 5046, users().containsKey(name) ? EFUN_ERROR.EE_USER_EXIST : 0, seq, name, null);
    }

    public static void SysSendPhoneMsg(int hUser, String user, String phone, int seq) {
        newCode(phone);
        SDKStore.reply(hUser, 5010, 0, seq, phone, null);
    }

    public static void SysSendEmailCode(int hUser, String mail, int seq) {
        newCode(mail);
        SDKStore.reply(hUser, 5041, 0, seq, mail, null);
    }

    /** Without code and phone the account is made at once; else the phone's code must match. */
    public static void SysRegUserToXM(int hUser, String user, String pwd, String code, String phone, int seq) {
        SDKStore.reply(hUser, 5011, register(user, pwd, code, phone, false), seq, user, null);
    }

    public static void SysRegisteByEmail(int hUser, String user, String pwd, String mail, String code, int seq) {
        SDKStore.reply(hUser, 5048, register(user, pwd, code, mail, true), seq, user, null);
    }

    static int register(String user, String pwd, String code, String contact, boolean mail) {
        if (user == null || user.isEmpty() || users().containsKey(user)) {
            return EFUN_ERROR.EE_USER_EXIST;
        }
        boolean withCode = code != null && !code.isEmpty();
        if ((withCode || mail) && !takeCode(contact, code)) {
            return EFUN_ERROR.EE_CODE_NOT_VALID;
        }
        users().put(user, SDKStore.newUser(pwd, mail ? contact : "", withCode && !mail ? contact : ""));
        saveAccounts();
        return 0;
    }

    public static void SysForgetPwdXM(int hUser, String phone, int seq) {
        sendResetCode(hUser, 5014, phone, seq);
    }

    public static void SysSendCodeForEmail(int hUser, String mail, int seq) {
        sendResetCode(hUser, 5043, mail, seq);
    }

    static void sendResetCode(int hUser, int what, String contact, int seq) {
        String name = byContact(contact);
        if (name == null) {
            SDKStore.reply(hUser, what, EFUN_ERROR.EE_USER_NOT_EXIST, seq, contact, null);
            return;
        }
        newCode(contact);
        SDKStore.reply(hUser, what, 0, seq, name, null);
    }

    public static void CheckResetCodeXM(int hUser, String phone, String code, int seq) {
        checkResetCode(hUser, 5015, phone, code, seq);
    }

    public static void SysCheckCodeForEmail(int hUser, String mail, String code, int seq) {
        checkResetCode(hUser, 5044, mail, code, seq);
    }

    static void checkResetCode(int hUser, int what, String contact, String code, int seq) {
        String name = byContact(contact);
        if (name == null) {
            SDKStore.reply(hUser, what, EFUN_ERROR.EE_USER_NOT_EXIST, seq, contact, null);
        } else if (!takeCode(contact, code)) {
            SDKStore.reply(hUser, what, EFUN_ERROR.EE_CODE_NOT_VALID, seq, contact, null);
        } else {
            verified.add(contact);
            SDKStore.reply(hUser, what, 0, seq, name, null);
        }
    }

    public static void ResetPwdXM(int hUser, String phone, String pwd, int seq) {
        resetPwd(hUser, 5016, phone, pwd, seq);
    }

    public static void SysChangePwdByEmail(int hUser, String mail, String pwd, int seq) {
        resetPwd(hUser, 5045, mail, pwd, seq);
    }

    /** Only after the contact's code was checked. */
    static void resetPwd(int hUser, int what, String contact, String pwd, int seq) {
        String name = byContact(contact);
        int ret = 0;
        if (name == null) {
            ret = EFUN_ERROR.EE_USER_NOT_EXIST;
        } else if (!verified.remove(contact)) {
            ret = EFUN_ERROR.EE_CODE_NOT_VALID;
        } else {
            users().getJSONObject(name).put("pwd", pwd);
            saveAccounts();
        }
        SDKStore.reply(hUser, what, ret, seq, contact, null);
    }

    public static void SysEditPwdXM(int hUser, String user, String oldPwd, String newPwd, int seq) {
        int ret = checkUser(user, oldPwd);
        if (ret == 0) {
            users().getJSONObject(user).put("pwd", newPwd);
            saveAccounts();
        }
        SDKStore.reply(hUser, 5013, ret, seq, user, null);
    }

    public static void SysBindingAccount(int hUser, String user, String pwd, int seq) {
        int ret = checkUser(user, pwd);
        if (ret == 0 && unboundWx != null) {
            wxSignIns().getJSONObject(unboundWx).put("sys", user);
            unboundWx = null;
            saveAccounts();
        }
        SDKStore.reply(hUser, 8504, ret, seq, user, null);
    }

    public static void SysSendBindingPhoneCode(int hUser, String phone, String user, String pwd, int seq) {
        sendBindingCode(hUser, 5050, phone, user, pwd, seq);
    }

    public static void SysSendBindingEmailCode(int hUser, String mail, String user, String pwd, int seq) {
        sendBindingCode(hUser, 5054, mail, user, pwd, seq);
    }

    static void sendBindingCode(int hUser, int what, String contact, String user, String pwd, int seq) {
        int ret = checkUser(user, pwd);
        if (ret == 0) {
            newCode(contact);
        }
        SDKStore.reply(hUser, what, ret, seq, contact, null);
    }

    public static void SysBindingPhone(int hUser, String user, String pwd, String phone, String code, int seq) {
        bind(hUser, 5051, user, pwd, "phone", phone, code, seq);
    }

    public static void SysBindingEmail(int hUser, String user, String pwd, String mail, String code, int seq) {
        bind(hUser, 5055, user, pwd, "mail", mail, code, seq);
    }

    static void bind(int hUser, int what, String user, String pwd, String key, String contact, String code, int seq) {
        int ret = checkUser(user, pwd);
        if (ret == 0 && !takeCode(contact, code)) {
            ret = EFUN_ERROR.EE_CODE_NOT_VALID;
        }
        if (ret == 0) {
            users().getJSONObject(user).put(key, contact);
            saveAccounts();
        }
        SDKStore.reply(hUser, what, ret, seq, contact, null);
    }

    /**
     * str: {"data": {username, mail, phone, userId, authorizesEntity: {wxBind}}}, wxBind when a WeChat
     * sign-in is bound to the account. Names other than an account's mean the one logged in.
     */
    public static void SysGetUerInfo(int hUser, String user, String pwd, int seq) {
        String name = user != null && users().containsKey(user) ? user : account;
        int ret = name == null ? EFUN_ERROR.EE_USER_NOT_EXIST : 0;
        if (ret == 0 && name.equals(user) && !name.equals(account)) {
            ret = checkUser(name, pwd);
        }
        String str = null;
        if (ret == 0) {
            JSONObject u = users().getJSONObject(name);
            JSONObject data = new JSONObject();
            data.put("username", name);
            data.put("userId", u.getString("id"));
            data.put("mail", u.getString("mail"));
            data.put("phone", u.getString("phone"));
            boolean wxBind = false;
            for (String id : wxSignIns().keySet()) {
                wxBind |= name.equals(wxSignIns().getJSONObject(id).getString("sys"));
            }
            data.put("authorizesEntity", new JSONObject().fluentPut("wxBind", wxBind));
            JSONObject o = new JSONObject();
            o.put("data", data);
            str = o.toJSONString();
        }
        SDKStore.reply(hUser, 5049, ret, seq, str, null);
    }

    public static void SysModifyUserName(int hUser, String name, int seq) {
        int ret = account == null ? EFUN_ERROR.EE_USER_NOT_EXIST : users().containsKey(name) ? EFUN_ERROR.EE_USER_EXIST : 0;
        if (ret == 0) {
            users().put(name, users().remove(account));
            for (String id : wxSignIns().keySet()) {
                if (account.equals(wxSignIns().getJSONObject(id).getString("sys"))) {
                    wxSignIns().getJSONObject(id).put("sys", name);
                }
            }
            account = name;
            saveAccounts();
        }
        SDKStore.reply(hUser, 5070, ret, seq, name, null);
    }

    /** An empty code sends one to the account's mail, phone or name (-604302, str = where). */
    public static void SysCancellationAccount(int hUser, String code, int seq) {
        JSONObject u = user();
        if (u == null) {
            SDKStore.reply(hUser, 5075, EFUN_ERROR.EE_USER_NOT_EXIST, seq, null, null);
            return;
        }
        String contact = !u.getString("mail").isEmpty() ? u.getString("mail")
                : !u.getString("phone").isEmpty() ? u.getString("phone") : account;
        if (code == null || code.isEmpty()) {
            newCode(contact);
            SDKStore.reply(hUser, 5075, EFUN_ERROR.EE_NEED_VERIFY_CODE, seq, contact, null);
        } else if (!takeCode(contact, code)) {
            SDKStore.reply(hUser, 5075, EFUN_ERROR.EE_CODE_NOT_VALID, seq, contact, null);
        } else {
            for (String sn : u.getJSONObject("devs").keySet()) {
                JSONObject d = device(sn);
                if (d != null && u.getString("id").equals(d.getString("master"))) {
                    d.put("master", "");
                }
            }
            users().remove(account);
            saveAccounts();
            saveDevices();
            logout();
            SDKStore.reply(hUser, 5075, 0, seq, contact, null);
        }
    }

    // ---- the device list of the session ----

    static JSONObject devList() {
        if (mode == 1 && user() != null) {
            return user().getJSONObject("devs");
        }
        return mode == 3 ? apDevs : SDKStore.get(SDKStore.LOCAL).getJSONObject("devs");
    }

    static void saveList() {
        if (mode == 1) {
            saveAccounts();
        } else if (mode != 3) {
            SDKStore.save(SDKStore.LOCAL);
        }
    }

    static JSONObject device(String sn) {
        return sn == null ? null : SDKStore.get(SDKStore.DEVICES).getJSONObject(sn);
    }

    static void saveDevices() {
        SDKStore.save(SDKStore.DEVICES);
    }

    static byte[] packDevices(JSONObject devs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String sn : devs.keySet()) {
            JSONObject e = devs.getJSONObject(sn);
            SDBDeviceInfo info = new SDBDeviceInfo();
            put(info.st_0_Devmac, sn);
            put(info.st_1_Devname, e.getString("name"));
            put(info.st_4_loginName, e.getString("user"));
            put(info.st_5_loginPsw, e.getString("pwd"));
            info.st_6_nDMZTcpPort = e.getIntValue("port");
            info.st_7_nType = e.getIntValue("type");
            byte[] b = ByteUtils.objToBytes(info);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    static JSONObject entryOf(SDBDeviceInfo info) {
        JSONObject e = SDKStore.listEntry(text(info.st_1_Devname), info.st_7_nType);
        e.put("user", text(info.st_4_loginName));
        e.put("pwd", text(info.st_5_loginPsw));
        if (info.st_6_nDMZTcpPort > 0) {
            e.put("port", info.st_6_nDMZTcpPort);
        }
        return e;
    }

    static void put(byte[] dst, String s) {
        if (dst == null) {
            return;
        }
        java.util.Arrays.fill(dst, (byte) 0);
        byte[] b = utf8(s == null ? "" : s);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
    }

    static String text(byte[] b) {
        if (b == null) {
            return "";
        }
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    public static void SysAddDevice(int hUser, byte[] devInfo, String ext, String ext2, int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteUtils.bytesToObj(info, devInfo);
        String sn = text(info.st_0_Devmac);
        JSONObject d = device(sn);
        int ret = 0;
        if (d == null) {
            ret = EFUN_ERROR.EE_DEV_NOT_EXIST;
        } else if (devList().containsKey(sn)) {
            ret = EFUN_ERROR.EE_ADD_DEVICE_EXSIT_ERROR;
        } else {
            JSONObject e = entryOf(info);
            e.put("type", d.getIntValue("type"));
            if (e.getString("name").isEmpty()) {
                e.put("name", d.getString("name"));
            }
            devList().put(sn, e);
            saveList();
            JSONObject u = user();
            if (u != null && d.getString("master").isEmpty()) {
                d.put("master", u.getString("id"));
                saveDevices();
            }
        }
        SDKStore.reply(hUser, 5004, ret, seq, sn, utf8(sn));
    }

    public static void SysDeleteDev(int hUser, String sn, String user, String pwd, int seq) {
        int ret = devList().remove(sn) == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0;
        if (ret == 0) {
            saveList();
            JSONObject d = device(sn);
            JSONObject u = user();
            if (d != null && u != null && u.getString("id").equals(d.getString("master"))) {
                d.put("master", "");
                saveDevices();
            }
        }
        SDKStore.reply(hUser, 5006, ret, seq, sn, null);
    }

    /** Rename and login data of a listed device. */
    public static void SysChangeDevInfo(int hUser, byte[] devInfo, String user, String pwd, int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteUtils.bytesToObj(info, devInfo);
        String sn = text(info.st_0_Devmac);
        JSONObject e = devList().getJSONObject(sn);
        if (e != null) {
            JSONObject n = entryOf(info);
            n.put("type", e.getIntValue("type"));
            devList().put(sn, n);
            saveList();
        }
        SDKStore.reply(hUser, 5005, e == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq, sn, null);
    }

    /**
     * One 5009 per id of "id1;id2;": arg1 1 online (a sleeping battery device answers once woken, with its
     * battery in pData), 0 offline.
     */
    public static void SysGetDevState(int hUser, String ids, int seq) {
        for (String sn : ids.split(";")) {
            if (sn.isEmpty()) {
                continue;
            }
            JSONObject d = device(sn);
            int state = d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : d.getBooleanValue("online") ? 1 : 0;
            long wake = state == 1 ? BatteryDevice.wake(sn, d) : 0;
            SDKStore.send(hUser, 5009, state, 0, SDKStore.ex(seq, sn, state == 1 ? BatteryDevice.battery(d) : null), wake);
        }
    }

    public static void DevLogout(int hUser, String sn, int seq) {
    }

    public static String DevGetLocalPwd(String sn) {
        String pwd = SDKStore.get(SDKStore.LOCAL_PWD).getString(sn);
        if (pwd == null) {
            JSONObject e = devList().getJSONObject(sn);
            pwd = e == null ? "" : e.getString("pwd");
        }
        return pwd;
    }

    public static void DevSetLocalPwd(String sn, String user, String pwd) {
        SDKStore.get(SDKStore.LOCAL_PWD).put(sn, pwd == null ? "" : pwd);
        SDKStore.save(SDKStore.LOCAL_PWD);
    }

    /** A device added to the list here without the account service (a shared device). */
    public static void AddDevInfoToDataCenter(byte[] devInfo, int a, int b, String ext) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        ByteUtils.bytesToObj(info, devInfo);
        devList().put(text(info.st_0_Devmac), entryOf(info));
        saveList();
    }

    public static void DeleteDevsInfoFromDataCenter(String sn) {
        if (devList().remove(sn) != null) {
            saveList();
        }
    }

    /** -604118 when the device left the account's list; else arg1 1 for the master account, 0 otherwise. */
    public static void SysIsDevMasterAccountFromServer(int hUser, String sn, int seq) {
        JSONObject d = device(sn);
        JSONObject u = user();
        int ret = d == null || !devList().containsKey(sn) ? EFUN_ERROR.EE_DEV_DELETED
                : u != null && u.getString("id").equals(d.getString("master")) ? 1 : 0;
        SDKStore.reply(hUser, 5072, ret, seq, sn, null);
    }

    public static void SysSetDevMasterAccount(int hUser, String sn, String userId, int seq) {
        JSONObject d = device(sn);
        if (d != null) {
            d.put("master", userId == null ? "" : userId);
            saveDevices();
        }
        SDKStore.reply(hUser, 5069, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq, sn, null);
    }

    /** str: {"data": [{userId, userName, admin}]}, every account listing the device. */
    public static void SysGetDevUserInfo(int hUser, String sn, int seq) {
        JSONObject d = device(sn);
        if (d == null) {
            SDKStore.reply(hUser, 5068, EFUN_ERROR.EE_DEV_NOT_EXIST, seq, sn, null);
            return;
        }
        JSONArray data = new JSONArray();
        for (String name : users().keySet()) {
            JSONObject u = users().getJSONObject(name);
            if (u.getJSONObject("devs").containsKey(sn)) {
                JSONObject c = new JSONObject();
                c.put("userId", u.getString("id"));
                c.put("userName", name);
                c.put("admin", u.getString("id").equals(d.getString("master")));
                data.add(c);
            }
        }
        JSONObject o = new JSONObject();
        o.put("data", data);
        SDKStore.reply(hUser, 5068, 0, seq, o.toJSONString(), null);
    }

    /** 1 when the device's SystemFunction has "Group/Key" set, else 0. */
    public static int GetDevAbility(String sn, String key) {
        JSONObject d = device(sn);
        if (d == null || key == null) {
            return 0;
        }
        Object v = SDKStore.value(sn, d, "SystemFunction");
        for (String part : key.split("/")) {
            v = v instanceof JSONObject ? ((JSONObject) v).get(part) : null;
        }
        return Boolean.TRUE.equals(v) ? 1 : 0;
    }

    /** Bit n for each picture size the main and extra streams of "Simplify.Encode" send (n as in DSS_SIZES). */
    public static int GetDSSAbility(String sn, int chn) {
        JSONObject d = device(sn);
        Object v = d == null ? null : SDKStore.value(sn, d, "Simplify.Encode");
        int mask = 0;
        for (String stream : new String[]{"MainFormat", "ExtraFormat"}) {
            JSONObject f = v instanceof JSONObject ? ((JSONObject) v).getJSONObject(stream) : null;
            int n = f == null || f.getJSONObject("Video") == null ? -1 : DSS_SIZES.indexOf(f.getJSONObject("Video").getString("Resolution"));
            mask |= n < 0 ? 0 : 1 << n;
        }
        return mask;
    }

    static final List<String> DSS_SIZES = java.util.Arrays.asList("CIF", "D1", "720P", "1080P", "5M", "2K", "3K", "4K");

    /** 5073, str = {"caps": {name: value}} for each name asked in "caps": the device's "cloud" service state, else false (0 for a time). */
    public static void SysGetDevAbilitySetFromServer(int hUser, String json, int seq) {
        JSONObject caps = new JSONObject();
        try {
            JSONObject req = JSON.parseObject(json);
            JSONObject d = device(req.getString("sn"));
            JSONObject cloud = d == null ? null : d.getJSONObject("cloud");
            JSONArray names = req.getJSONArray("caps");
            for (int i = 0; names != null && i < names.size(); i++) {
                Object v = cloud == null ? null : cloud.get(names.getString(i));
                caps.put(names.getString(i), v != null ? v : names.getString(i).endsWith("time") ? (Object) 0 : false);
            }
        } catch (RuntimeException e) {
            caps.clear();
        }
        JSONObject o = new JSONObject();
        o.put("caps", caps);
        SDKStore.reply(hUser, 5073, 0, seq, o.toJSONString(), null);
    }

    // ---- LAN search and network configuration ----

    static SDK_CONFIG_NET_COMMON_V2 netCommon(String sn, int index) {
        SDK_CONFIG_NET_COMMON_V2 c = new SDK_CONFIG_NET_COMMON_V2();
        JSONObject d = device(sn);
        put(c.st_00_HostName, d.getString("name"));
        put(c.st_14_sSn, sn);
        c.st_15_DeviceType = d.getIntValue("type");
        c.st_01_HostIP.st_0_ip = new byte[]{(byte) 192, (byte) 168, 1, (byte) (100 + index)};
        return c;
    }

    /** 5126: arg2 = the number of online devices, pData = their SDK_CONFIG_NET_COMMON_V2. */
    public static void DevSearchDevice(int hUser, int timeout, int seq) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0, i = 0;
        for (String sn : SDKStore.get(SDKStore.DEVICES).keySet()) {
            i++;
            if (device(sn).getBooleanValue("online")) {
                byte[] b = ByteUtils.objToBytes(netCommon(sn, i));
                out.write(b, 0, b.length);
                n++;
            }
        }
        SDKStore.send(hUser, 5126, n, n, SDKStore.ex(seq, null, out.toByteArray()), 1000);
    }

    public static int DevIsSearched(String sn, byte[] netCommon) {
        return 0;
    }

    /** The first online device not yet in the list and not asleep, as a device waiting to be configured. */
    static String unconfigured() {
        for (String sn : SDKStore.get(SDKStore.DEVICES).keySet()) {
            if (device(sn).getBooleanValue("online") && !devList().containsKey(sn) && BatteryDevice.isAwake(sn, device(sn))) {
                return sn;
            }
        }
        return null;
    }

    static synchronized void configTask(Runnable r) {
        configTasks.add(r);
    }

    /** 5106 with the SDK_CONFIG_NET_COMMON_V2 of the device that joined the network. */
    public static void DevStartAPConfig(int hUser, int type, String ssid, String data, String dataEx, String gateway, int security, int a, String mac, int seq) {
        String sn = unconfigured();
        if (sn != null) {
            JSONObject d = device(sn);
            d.getJSONObject("cfg").put("NetWork.Wifi", wifi(ssid, data));
            saveDevices();
            configTask(SDKStore.send(hUser, 5106, 0, 0, SDKStore.ex(seq, sn, ByteUtils.objToBytes(netCommon(sn, 0))), 1500));
        }
    }

    static JSONObject wifi(String ssid, String keys) {
        JSONObject w = new JSONObject();
        w.put("Enable", true);
        w.put("SSID", ssid);
        w.put("Keys", keys);
        return w;
    }

    public static synchronized void DevStopAPConfig() {
        stopConfig();
    }

    public static synchronized void DevStopWifiConfig() {
        stopConfig();
    }

    static synchronized void stopConfig() {
        for (Runnable r : configTasks) {
            SDKStore.main().removeCallbacks(r);
        }
        configTasks.clear();
    }

    /** Smart-link reaches a device of the list by its sn, else whichever device waits for a configuration. */
    public static void DevStartWifiConfig(int hUser, String sn, String ssid, String pwd, int seq) {
        wifiConfig(hUser, devList().containsKey(sn) ? sn : unconfigured(), ssid, pwd, seq);
    }

    public static void DevStartWifiConfigByAPLogin(int hUser, String host, String ssid, String pwd, int seq) {
        wifiConfig(hUser, unconfigured(), ssid, pwd, seq);
    }

    /** 5127: arg1 1 while the device joins, then arg1 = struct size with its SDK_CONFIG_NET_COMMON_V2. */
    static void wifiConfig(int hUser, String sn, String ssid, String pwd, int seq) {
        int err = sn == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : access(sn);
        if (err < 0) {
            SDKStore.reply(hUser, 5127, err, seq, sn, null);
            return;
        }
        device(sn).getJSONObject("cfg").put("NetWork.Wifi", wifi(ssid, pwd));
        saveDevices();
        configTask(SDKStore.send(hUser, 5127, 1, 0, SDKStore.ex(seq, sn, null), 300));
        byte[] data = ByteUtils.objToBytes(netCommon(sn, 0));
        configTask(SDKStore.send(hUser, 5127, data.length, 0, SDKStore.ex(seq, sn, data), 1500));
    }

    // ---- upgrade ----

    /** A device reached on the LAN only can't reach the upgrade server. */
    public static void DevCheckUpgradeAllNet(int hUser, String sn, int seq) {
        JSONObject d = device(sn);
        SDKStore.reply(hUser, 5125, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : "lan".equals(d.getString("link"))
                ? EFUN_ERROR.EE_DEV_NOT_ONLINE : d.getIntValue("upgrade"), seq, sn, null);
    }

    public static void DevStartUpgrade(int hUser, String sn, int upgradeId, int seq) {
        upgrade(hUser, sn, null, seq);
    }

    public static void DevStartUpgradeByFile(int hUser, String sn, String path, int seq) {
        upgrade(hUser, sn, path, seq);
    }

    /** 5119, then 5120 progress: stage 1 download (not for a file), 2 upload, 3 flash, 10 done. */
    static void upgrade(int hUser, String sn, String path, int seq) {
        int err = access(sn);
        if (err == 0 && path != null && !new File(path).isFile()) {
            err = EFUN_ERROR.EE_FILE_NOT_FOUND;
        }
        SDKStore.reply(hUser, 5119, err, seq, sn, null);
        if (err < 0) {
            return;
        }
        long t = 0;
        for (int stage = path == null ? 1 : 2; stage <= 3; stage++) {
            for (int p = 0; p <= 100; p += 25) {
                SDKStore.send(hUser, 5120, stage, p, SDKStore.ex(seq, sn, null), t += 200);
            }
        }
        JSONObject d = device(sn);
        d.put("upgrade", 0);
        d.put("version", d.getString("firmware"));
        saveDevices();
        SDKStore.send(hUser, 5120, 10, 0, SDKStore.ex(seq, sn, null), t + 200);
    }

    // ---- configs and commands ----

    /** On a device's own hotspot the device answers at 192.168.10.1: the one waiting to be configured. */
    static String byAddress(String sn) {
        return sn != null && sn.startsWith("192.168.10.1") ? unconfigured() : sn;
    }

    /** 0 when the device exists, is online and the local password matches; else the error. */
    static int access(String sn) {
        JSONObject d = device(sn);
        if (d == null) {
            return EFUN_ERROR.EE_DEV_NOT_EXIST;
        }
        if (!d.getBooleanValue("online") || !BatteryDevice.use(sn, d)) {
            return EFUN_ERROR.EE_DEV_NOT_ONLINE;
        }
        return DevMD5Encrypt(DevGetLocalPwd(sn)).equals(d.getString("pwd")) ? 0 : EFUN_ERROR.EE_DVR_PASSWORD_NOT_VALID;
    }

    /**
     * 5128: str = name, pData = {"Name": name[.[chn]], "Ret": 100, name[.[chn]]: value}, arg2 = the device's connection
     * type: 0 through the cloud, 2 on the LAN or at its own hotspot.
     */
    public static void DevGetConfigByJson(int hUser, String sn, String name, int bufLen, int chn, int timeout, int seq) {
        String at = sn;
        sn = byAddress(sn);
        int err = access(sn);
        byte[] data = err < 0 ? null : utf8(SDKStore.envelope(name, chn, SDKStore.channelValue(sn, device(sn), name, chn)));
        int link = err == 0 && (!at.equals(sn) || "lan".equals(device(sn).getString("link"))) ? 2 : 0;
        SDKStore.send(hUser, 5128, err, link, SDKStore.ex(seq, name, data), 0);
    }

    /** 5129: the value under the JSON's "Name" (or the whole JSON) becomes the config. */
    public static void DevSetConfigByJson(int hUser, String sn, String name, String json, int chn, int timeout, int seq) {
        int err = access(sn);
        if (err == 0) {
            err = SDKStore.set(sn, device(sn), name, json);
            saveDevices();
        }
        SDKStore.reply(hUser, 5129, err, seq, name, err < 0 ? null : utf8(SDKStore.envelope(name, chn, null)));
    }

    /** 5131: a command with data stores it under its name; without data it answers what is kept. A device Ret other than 100 answers -70000 - Ret. */
    public static void DevCmdGeneral(int hUser, String sn, int cmdId, String name, int bufLen, int timeout, byte[] data, int chn, int seq) {
        int err = access(sn);
        String out = null;
        if (err == 0 && "OPSCalendar".equals(name)) {
            err = sdCard(device(sn));
        }
        if (err == 0 && SensorHub.handles(name, data)) {
            SensorHub.command(hUser, sn, device(sn), name, data, seq);
            return;
        }
        Object reserved = err == 0 && data != null ? BatteryDevice.reserve(device(sn), data) : null;
        if (reserved instanceof Integer) {
            err = (Integer) reserved;
        } else if (reserved != null) {
            out = SDKStore.envelope("Consumer.ReserveWakeUp", -1, reserved);
            saveDevices();
        } else if (err == 0) {
            Object req = cmdId == 1400 && data != null ? JSON.parse(new String(data, StandardCharsets.UTF_8).trim()) : null;
            if (req instanceof JSONObject && ((JSONObject) req).get("OPPTZControl") instanceof JSONObject) {
                DevicePtz.control(hUser, sn, device(sn), ((JSONObject) req).getJSONObject("OPPTZControl"));
            }
            out = SDKStore.command(sn, device(sn), name, data);
            saveDevices();
            int ret = JSON.parseObject(out).getIntValue("Ret");
            err = ret == 100 ? 0 : -70000 - ret;
            if ("ManualSetLightSwitch".equals(name) && uploads.containsKey(sn)) {
                uploadState(uploads.get(sn), sn);
            }
        }
        SDKStore.reply(hUser, 5131, err, seq, name, utf8(out));
    }

    /** Time zone and clock structs; no result message is known for them. */
    public static void DevSetConfig(int hUser, String sn, int cmd, byte[] data, int chn, int timeout, int seq) {
        JSONObject d = device(sn);
        if (d != null && data != null) {
            d.getJSONObject("cfg").put("struct." + cmd, Base64.encodeToString(data, Base64.NO_WRAP));
            saveDevices();
        }
    }

    /** 5105; the head keeps how it turns ("PTZ.Move") until a stop. */
    public static void DevPTZControl(int hUser, String sn, int chn, int command, int stop, int speed, int seq) {
        int err = access(sn);
        if (err == 0) {
            DevicePtz.move(sn, device(sn), command, stop == 0 ? speed : 0);
            saveDevices();
        }
        SDKStore.reply(hUser, 5105, err, seq, sn, null);
    }

    /**
     * 5152 answers the start of a file transfer, 5153 each chunk; the last chunk has seq -1. The
     * device keeps the whole file under its name and rings it as its custom alarm ring (the 550
     * tip of Ability.VoiceTipType).
     */
    public static void DevStartFileTransfer(int hUser, String sn, String json, int timeout, int seq) {
        int err = access(sn);
        if (err == 0) {
            transfers.put(sn, new ByteArrayOutputStream());
            device(sn).getJSONObject("cfg").put("OPFile", JSON.parse(json));
            saveDevices();
        }
        SDKStore.reply(hUser, 5152, err, seq, sn, null);
    }

    public static void DevFileDataTransfer(int hUser, String sn, byte[] data, int last, int timeout, int seq) {
        ByteArrayOutputStream got = transfers.get(sn);
        if (got == null) {
            SDKStore.reply(hUser, 5153, EFUN_ERROR.EE_FILE_NOT_FOUND, seq, sn, null);
            return;
        }
        if (data != null) {
            got.write(data, 0, data.length);
        }
        if (last == 1) {
            transfers.remove(sn);
            JSONObject d = device(sn);
            File file = new File(SDKStore.dir, sn + "/" + d.getJSONObject("cfg").getJSONObject("OPFile").getJSONObject("OPFile").getString("fileName"));
            try {
                file.getParentFile().mkdirs();
                java.nio.file.Files.write(file.toPath(), got.toByteArray());
            } catch (java.io.IOException e) {
                SDKStore.reply(hUser, 5153, EFUN_ERROR.EE_FILE_NOT_FOUND, seq, sn, null);
                return;
            }
            for (String name : new String[]{"Detect.MotionDetect", "Alarm.PIR"}) {
                JSONObject alarm = (JSONObject) SDKStore.value(sn, d, name);
                alarm.getJSONObject("EventHandler").put("VoiceType", 550);
                d.getJSONObject("cfg").put(name, alarm);
            }
            saveDevices();
        }
        SDKStore.reply(hUser, 5153, got.size(), seq, sn, null);
    }

    /** 5135, then 5137 with the light state; again after each ManualSetLightSwitch. */
    public static void DevStartUploadData(int hUser, String sn, int type, int seq) {
        int err = access(sn);
        SDKStore.reply(hUser, 5135, err, seq, sn, null);
        if (err == 0) {
            uploads.put(sn, hUser);
            uploadState(hUser, sn);
        }
    }

    static void uploadState(int hUser, String sn) {
        SDKStore.reply(hUser, 5137, 0, 0, sn, utf8(SDKStore.envelope("WhiteLightState", -1, SDKStore.value(sn, device(sn), "WhiteLightState"))));
    }

    public static void DevStopUploadData(int hUser, String sn, int type, int seq) {
        uploads.remove(sn);
    }

    // ---- WeChat alarm switch ----

    public static void SysOpenWXAlarmListen(int hUser, String sn, int seq) {
        setWx(hUser, 5064, sn, true, seq);
    }

    public static void SysCloseWXAlarmListen(int hUser, String sn, int seq) {
        setWx(hUser, 5065, sn, false, seq);
    }

    static void setWx(int hUser, int what, String sn, boolean on, int seq) {
        JSONObject d = device(sn);
        if (d != null) {
            d.put("wx", on);
            saveDevices();
        }
        SDKStore.reply(hUser, what, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq, sn, null);
    }

    /** 0 while the WeChat alarm is on, -604600 while it is off. */
    public static void SysWXAlarmStateCheck(int hUser, String sn, int seq) {
        JSONObject d = device(sn);
        int ret = d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : d.getBooleanValue("wx") ? 0 : EFUN_ERROR.EE_WX_ALARM_NOT_OPEN;
        SDKStore.reply(hUser, 5066, ret, seq, sn, null);
    }

    // ---- records on the device's SD card ----

    static long seconds(SDK_SYSTEM_TIME t) {
        return ToTimeType(new int[]{t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second});
    }

    static long seconds(SDK_TIME t) {
        return ToTimeType(new int[]{t.st_0_dwYear, t.st_1_dwMonth, t.st_2_dwDay, t.st_3_dwHour, t.st_4_dwMinute, t.st_5_dwSecond});
    }

    static void fill(SDK_SYSTEM_TIME t, long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        t.st_0_year = c.get(Calendar.YEAR);
        t.st_1_month = c.get(Calendar.MONTH) + 1;
        t.st_2_day = c.get(Calendar.DAY_OF_MONTH);
        t.st_3_wday = c.get(Calendar.DAY_OF_WEEK) - 1;
        t.st_4_hour = c.get(Calendar.HOUR_OF_DAY);
        t.st_5_minute = c.get(Calendar.MINUTE);
        t.st_6_second = c.get(Calendar.SECOND);
    }

    /**
     * The SD card of a device: since two days before it was first seen, a 10-minute video at
     * every even hour and a snapshot at its start, up to now. Each is {begin, end, name, size,
     * alarm}; a video is an alarm record ("[A]", sub type 0) when one of the device's alarms falls
     * in its two hours, else a regular one ("[R]", sub type 7).
     */
    static List<JSONObject> sdFiles(JSONObject d, long from, long to, boolean pictures) {
        List<JSONObject> files = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        long created = Math.max(d.getLongValue("created"), d.getLongValue("cleared"));
        for (long t = created; t <= Math.min(to, now); t += 7200) {
            long end = pictures ? t : t + 600;
            if (end < from || end > now) {
                continue;
            }
            int index = (int) ((t - created) / 7200);
            long slot = t;
            boolean alarm = !pictures && d.getJSONArray("alarms").stream()
                    .anyMatch(a -> ((JSONObject) a).getLongValue("ID") >= slot && ((JSONObject) a).getLongValue("ID") < slot + 7200);
            String day = SDKStore.timeText(t).substring(0, 10);
            String span = SDKStore.timeText(t).substring(11).replace(':', '.') + "-" + SDKStore.timeText(end).substring(11).replace(':', '.');
            JSONObject f = new JSONObject();
            f.put("begin", t);
            f.put("end", end);
            f.put("name", "/idea0/" + day + "/001/" + span + (pictures ? "[M][" + index + "].jpg" : (alarm ? "[A](" : "[R](") + index + ").h264"));
            f.put("size", pictures ? 96 : 12288);
            f.put("alarm", alarm);
            files.add(f);
        }
        return files;
    }

    /** The videos of the sub types in mask (file type 1); file type 0 takes all. */
    static List<JSONObject> ofTypes(List<JSONObject> files, int fileType, int mask) {
        if (fileType == 1) {
            files.removeIf(f -> (mask & (1 << (f.getBooleanValue("alarm") ? 0 : 7))) == 0);
        }
        return files;
    }

    /** 0, or EE_NO_SDCARD when the device's StorageInfo lists no partition. */
    static int sdCard(JSONObject d) {
        Object info = SDKStore.value(null, d, "StorageInfo");
        return info instanceof JSONArray && !((JSONArray) info).isEmpty()
                && ((JSONArray) info).getJSONObject(0).getIntValue("PartNumber") > 0 ? 0 : EFUN_ERROR.EE_NO_SDCARD;
    }

    static JSONObject sdFile(JSONObject d, String name) {
        if (d == null || name == null) {
            return null;
        }
        boolean pic = name.endsWith(".jpg");
        for (JSONObject f : sdFiles(d, 0, Long.MAX_VALUE / 2, pic)) {
            if (name.equals(f.getString("name")) || f.getString("name").endsWith(name)) {
                return f;
            }
        }
        return null;
    }

    /** 5101: arg1 = count, pData = that many H264_DVR_FILE_DATA, newest first. File types 0 and 1 are video, others pictures. */
    public static void DevFindFile(int hUser, String sn, byte[] findInfo, int max, int timeout, int seq) {
        int err = access(sn);
        if (err == 0) {
            err = sdCard(device(sn));
        }
        if (err < 0) {
            SDKStore.reply(hUser, 5101, err, seq, sn, null);
            return;
        }
        H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
        ByteUtils.bytesToObj(find, findInfo);
        List<JSONObject> files = ofTypes(sdFiles(device(sn), seconds(find.st_2_startTime), seconds(find.st_3_endTime), find.st_1_nFileType > 1),
                find.st_1_nFileType, find.st_5_nSubTypeMask);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        for (int i = files.size() - 1; i >= 0 && n < (max > 0 ? max : Integer.MAX_VALUE); i--, n++) {
            JSONObject f = files.get(i);
            H264_DVR_FILE_DATA fd = new H264_DVR_FILE_DATA();
            fd.st_1_size = f.getIntValue("size");
            put(fd.st_2_fileName, f.getString("name"));
            fill(fd.st_3_beginTime, f.getLongValue("begin"));
            fill(fd.st_4_endTime, f.getLongValue("end"));
            byte[] b = ByteUtils.objToBytes(fd);
            out.write(b, 0, b.length);
        }
        SDKStore.reply(hUser, 5101, n, seq, sn, out.toByteArray());
    }

    /** 5102: pData = SDK_SearchByTimeResult, a 720-slot bitmap of the day (one byte per two minutes). */
    public static void DevFindFileByTime(int hUser, String sn, byte[] search, int timeout, int seq) {
        int err = access(sn);
        if (err == 0) {
            err = sdCard(device(sn));
        }
        if (err < 0) {
            SDKStore.reply(hUser, 5102, err, seq, sn, null);
            return;
        }
        SDK_SearchByTime req = new SDK_SearchByTime();
        ByteUtils.bytesToObj(req, search);
        long dayStart = seconds(req.st_3_stBeginTime);
        SDK_SearchByTimeResult result = new SDK_SearchByTimeResult();
        byte[] map = result.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
        int n = 0;
        for (JSONObject f : ofTypes(sdFiles(device(sn), dayStart, seconds(req.st_4_stEndTime), false), req.st_2_nFileType, req.st_5_nSubTypeMask)) {
            for (long t = Math.max(f.getLongValue("begin"), dayStart); t < f.getLongValue("end"); t += 60) {
                int minute = (int) ((t - dayStart) / 60);
                if (minute / 2 < map.length) {
                    map[minute / 2] |= minute % 2 == 0 ? 0x01 : 0x10;
                }
            }
            n++;
        }
        result.st_0_nInfoNum = 1;
        SDKStore.reply(hUser, 5102, n, seq, null, ByteUtils.objToBytes(result));
    }

    /** 5116 when the download starts, 5117 with str = path when the file is written. */
    public static void DevDowonLoadByFile(int hUser, String sn, byte[] fileData, String path, int seq) {
        H264_DVR_FILE_DATA fd = new H264_DVR_FILE_DATA();
        ByteUtils.bytesToObj(fd, fileData);
        int err = access(sn);
        JSONObject f = err < 0 ? null : sdFile(device(sn), text(fd.st_2_fileName));
        if (err == 0 && f == null) {
            err = EFUN_ERROR.EE_FILE_NOT_FOUND;
        }
        SDKStore.reply(hUser, 5116, err, seq, path, null);
        if (err == 0) {
            boolean ok = f.getString("name").endsWith(".jpg")
                    ? SDKStore.writeImage(path, 640, 360, sn + " " + SDKStore.timeText(f.getLongValue("begin")))
                    : SDKStore.writeMedia(path, sn, f.getLongValue("begin"), f.getLongValue("end"));
            SDKStore.send(hUser, 5117, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, 100, SDKStore.ex(seq, path, null), 300);
        }
    }

    /** Thumbnail of the record at time (seconds): 5534 on start, 5535 with str = path. Returns the handle. */
    public static synchronized int DownloadRecordBImage(int hUser, String sn, int chn, int time, String path, int type, int seq) {
        int handle = ++nextId;
        int err = access(sn);
        if (err == 0 && sdFiles(device(sn), time, time + 600, false).stream().noneMatch(f -> f.getLongValue("begin") <= time && time <= f.getLongValue("end"))) {
            err = EFUN_ERROR.EE_FILE_NOT_FOUND;
        }
        SDKStore.reply(hUser, 5534, err, seq, path, null);
        if (err == 0) {
            Runnable r = () -> {
                downloads.remove(handle);
                SDKStore.writeImage(path, 320, 180, sn + " " + SDKStore.timeText(time));
                SDKStore.reply(hUser, 5535, 0, seq, path, null);
            };
            downloads.put(handle, r);
            SDKStore.main().postDelayed(r, 100);
        }
        return handle;
    }

    public static synchronized void CancelDownloadRecordImage(String sn, int handle) {
        Runnable r = downloads.remove(handle);
        if (r != null) {
            SDKStore.main().removeCallbacks(r);
        }
    }

    public static void SetDownRBImageQueueSize(String sn, int size) {
    }

    /** 5133: the picture named by "PicName" in the request is written to path; str = path. */
    public static void DevSearchPicture(int hUser, String sn, int cmdId, int bufLen, int timeout, byte[] request, int count, int chn, String path, int seq) {
        int err = access(sn);
        String pic = null;
        if (err == 0) {
            Object name = find(JSON.parse(new String(request, StandardCharsets.UTF_8)), "PicName");
            pic = name == null ? null : name.toString();
            if (sdFile(device(sn), pic) == null) {
                err = EFUN_ERROR.EE_FILE_NOT_FOUND;
            }
        }
        if (err == 0) {
            SDKStore.writeImage(path, 160, 90, pic.substring(pic.lastIndexOf('/') + 1));
        }
        SDKStore.reply(hUser, 5133, err, seq, path, null);
    }

    static Object find(Object json, String key) {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            if (o.containsKey(key)) {
                return o.get(key);
            }
            for (Object v : o.values()) {
                Object r = find(v, key);
                if (r != null) {
                    return r;
                }
            }
        } else if (json instanceof JSONArray) {
            for (Object v : (JSONArray) json) {
                Object r = find(v, key);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    public static void StopDevSearchPic(int hUser, String sn, int seq) {
    }

    /** Pictures made here carry no fish-eye data. */
    public static SDK_FishEyeFrame JPGHead_Read_Exif(String path) {
        return null;
    }

    /** Writes a thumbnail of a media file made here; 0, or -400010 for any other file. */
    public static int GetMediaThumbnail(String videoPath, String path) {
        JSONObject m = SDKStore.readMedia(videoPath);
        if (m == null) {
            return EFUN_ERROR.EE_FILE_NOT_FOUND;
        }
        return SDKStore.writeImage(path, 320, 180, m.getString("MediaFile")) ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND;
    }

    /** The header of a media file made here, or null. */
    public static Object MediaGetDecParam(String path) {
        JSONObject m = SDKStore.readMedia(path);
        return m == null ? null : m.toJSONString();
    }

    // ---- media ----

    /**
     * A play handle. Live play reports 5501, 5517 and one 5508; recorded play reports 5501
     * (arg2 begin, arg3 end), 5517, then 5508 with the play time every second until the end,
     * and 5509 at the end. Paused play reports nothing.
     */
    static class Play implements Runnable {
        int handle, hUser, step = 1;
        String devId, recordPath;
        long begin, end, pos, recordFrom;
        boolean paused;

        public void run() {
            if (plays.get(handle) != this || paused) {
                return;
            }
            pos += step;
            if (end > 0 && pos >= end) {
                stop(this);
                SDKStore.send(hUser, 5509, 0, 0, media(this, 0, null), 0);
                return;
            }
            SDKStore.send(hUser, 5508, 0, 0, media(this, 0, SDKStore.timeText(pos)), 0);
            SDKStore.main().postDelayed(this, 1000);
        }
    }

    static MsgContent media(Play p, int seq, String str) {
        MsgContent ex = SDKStore.ex(seq, str, null);
        ex.sender = p.handle;
        return ex;
    }

    static synchronized int startPlay(int hUser, String sn, long begin, long end, int err, int seq) {
        Play p = new Play();
        p.handle = ++nextId;
        p.hUser = hUser;
        p.devId = sn;
        p.begin = begin;
        p.end = end;
        p.pos = begin > 0 ? begin : System.currentTimeMillis() / 1000;
        MsgContent start = media(p, seq, sn);
        start.arg3 = (int) end;
        SDKStore.send(hUser, 5501, err, (int) begin, start, 0);
        if (err < 0) {
            return p.handle;
        }
        plays.put(p.handle, p);
        fishEyeFrame(p);
        SDKStore.send(hUser, 5517, 0, 0, media(p, 0, null), 200);
        SDKStore.send(hUser, 5508, 0, 0, media(p, 0, SDKStore.timeText(p.pos)), 300);
        if (end > 0) {
            SDKStore.main().postDelayed(p, 1300);
        }
        return p.handle;
    }

    /**
     * A fish-eye camera's stream carries its lens frame with the first picture: 5526, arg2 4 (a
     * software frame), pData the kind and size (two ints) and the SDK_FishEyeFrameSW.
     */
    static void fishEyeFrame(Play p) {
        JSONObject d = device(p.devId);
        if (d == null || !d.containsKey("lens")) {
            return;
        }
        SDK_FishEyeFrameSW frame = new SDK_FishEyeFrameSW();
        frame.st_1_lensType = d.getIntValue("lens");
        byte[] body = ByteUtils.objToBytes(frame), data = new byte[8 + body.length];
        data[0] = 4;
        data[4] = (byte) body.length;
        System.arraycopy(body, 0, data, 8, body.length);
        MsgContent ex = media(p, 0, null);
        ex.pData = data;
        SDKStore.main().postDelayed(() -> {
            if (plays.get(p.handle) == p) {
                SDKStore.send(p.hUser, 5526, 0, 4, ex, 0);
            }
        }, 150);
    }

    static synchronized void stop(Play p) {
        plays.remove(p.handle);
        SDKStore.main().removeCallbacks(p);
        if (p.recordPath != null) {
            SDKStore.writeMedia(p.recordPath, p.devId, p.recordFrom, p.pos);
            p.recordPath = null;
        }
    }

    public static int MediaRealPlay(int hUser, String sn, int chn, int stream, Object wnd, int seq) {
        int err = access(sn);
        return startPlay(hUser, sn, 0, 0, err == 0 && sleeping(sn) ? EFUN_ERROR.EE_DEV_TIMING_SLEEP : err, seq);
    }

    /** True inside the period of an enabled "General.TimingSleep" (which may pass midnight). */
    static boolean sleeping(String sn) {
        Object v = SDKStore.value(sn, device(sn), "General.TimingSleep");
        JSONObject p = v instanceof JSONObject ? ((JSONObject) v).getJSONObject("WorkPeriod") : null;
        if (p == null || !((JSONObject) v).getBooleanValue("Enable")) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int from = p.getIntValue("SHour") * 60 + p.getIntValue("SMinute"), to = p.getIntValue("EHour") * 60 + p.getIntValue("EMinute");
        return from <= to ? now >= from && now < to : now >= from || now < to;
    }

    public static int MediaByVideoId(int hUser, String videoId, Object wnd, int seq) {
        return startPlay(hUser, videoId, 0, 0, videoId == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq);
    }

    /** Plays the SD card from the start time; the play ends with the last recording before the end time. */
    public static int MediaNetRecordPlayByTime(int hUser, String sn, byte[] findInfo, Object wnd, int seq) {
        H264_DVR_FINDINFO find = new H264_DVR_FINDINFO();
        ByteUtils.bytesToObj(find, findInfo);
        long begin = seconds(find.st_2_startTime), end = seconds(find.st_3_endTime);
        int err = access(sn);
        if (err == 0) {
            List<JSONObject> files = sdFiles(device(sn), begin, end, false);
            end = files.isEmpty() ? begin + 1 : Math.min(end, files.get(files.size() - 1).getLongValue("end"));
        }
        return startPlay(hUser, sn, begin, end, err, seq);
    }

    public static int MediaCloudRecordPlay(int hUser, String sn, int chn, String stream, int begin, int end, Object wnd, int seq) {
        JSONObject d = device(sn);
        return startPlay(hUser, sn, begin, end, d == null ? EFUN_ERROR.EE_DEV_NOT_EXIST : 0, seq);
    }

    /** A local file made here (a record or a download); any other file answers -400010. */
    public static int MediaLocRecordPlay(int hUser, String path, Object wnd, int seq) {
        JSONObject m = SDKStore.readMedia(path);
        if (m == null) {
            return startPlay(hUser, path, 0, 0, EFUN_ERROR.EE_FILE_NOT_FOUND, seq);
        }
        return startPlay(hUser, m.getString("MediaFile"), m.getLongValue("Begin"), m.getLongValue("End"), 0, seq);
    }

    public static synchronized void MediaStop(int handle) {
        Play p = plays.get(handle);
        if (p != null) {
            stop(p);
        }
    }

    /** pause 1 pauses, 0 resumes. */
    public static synchronized void MediaPause(int handle, int pause, int seq) {
        Play p = plays.get(handle);
        if (p == null || p.paused == (pause == 1)) {
            return;
        }
        p.paused = pause == 1;
        SDKStore.main().removeCallbacks(p);
        if (!p.paused && p.end > 0) {
            SDKStore.main().postDelayed(p, 1000);
        }
    }

    /** 5511; absTime (seconds since 1970) when not 0, else pos seconds from the start. */
    public static synchronized void MediaSeekToTime(int handle, int pos, int absTime, int seq) {
        Play p = plays.get(handle);
        if (p == null) {
            return;
        }
        p.pos = absTime != 0 ? absTime : p.begin + pos;
        SDKStore.send(p.hUser, 5511, 0, 0, media(p, seq, SDKStore.timeText(p.pos)), 0);
    }

    public static synchronized void MediaSetPlaySpeed(int handle, int speed, int seq) {
        Play p = plays.get(handle);
        if (p != null) {
            p.step = speed > 0 ? 1 << Math.min(speed, 4) : 1;
        }
    }

    public static int MediaSetPlayView(int handle, Object wnd, int seq) {
        return plays.containsKey(handle) ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND;
    }

    public static void MediaSetSound(int handle, int volume, int seq) {
    }

    /** The open talks: handle to device. */
    static final Map<Integer, String> talks = new HashMap<>();

    /** A talk handle; 5540 (sender = handle) answers 0 once the device opens the talk, else the error. */
    public static synchronized int DevStartTalk(int hUser, String sn, int seq) {
        int err = access(sn), handle = ++nextId;
        if (err == 0) {
            talks.put(handle, sn);
        }
        MsgContent ex = SDKStore.ex(seq, sn, null);
        ex.sender = handle;
        SDKStore.send(hUser, 5540, err, 0, ex, 0);
        return handle;
    }

    public static synchronized void DevStopTalk(int handle) {
        talks.remove(handle);
    }

    /** 5507 with str = the written picture. */
    public static synchronized void MediaSnapImage(int handle, String path, int seq) {
        Play p = plays.get(handle);
        boolean ok = p != null && SDKStore.writeImage(path, 1280, 720, p.devId + " " + SDKStore.timeText(p.pos));
        SDKStore.send(p == null ? 0 : p.hUser, 5507, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, 0, p == null ? SDKStore.ex(seq, path, null) : media(p, seq, path), 0);
    }

    public static synchronized void MediaGetThumbnail(int handle, String path, int seq) {
        MediaSnapImage(handle, path, seq);
    }

    /** 5505; the file is written by MediaStopRecord (5506, str = path) or when play stops. */
    public static synchronized void MediaStartRecord(int handle, String path, int seq) {
        Play p = plays.get(handle);
        if (p != null) {
            p.recordPath = path;
            p.recordFrom = p.pos;
            SDKStore.send(p.hUser, 5505, 0, 0, media(p, seq, path), 0);
        }
    }

    public static synchronized void MediaStopRecord(int handle, int seq) {
        Play p = plays.get(handle);
        if (p != null && p.recordPath != null) {
            String path = p.recordPath;
            boolean ok = SDKStore.writeMedia(path, p.devId, p.recordFrom, p.pos);
            p.recordPath = null;
            SDKStore.send(p.hUser, 5506, ok ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND, 0, media(p, seq, path), 0);
        }
    }

    /** Attribute 10008: the picture size as ATTR_WITH_HEITH. */
    public static void GetAttr(int handle, int attr, byte[] out) {
        if (attr == 10008 && out != null) {
            ATTR_WITH_HEITH size = new ATTR_WITH_HEITH();
            size.st_0_width = 1280;
            size.st_1_height = 720;
            byte[] b = ByteUtils.objToBytes(size);
            System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
        }
    }

    public static int GetIntAttr(int handle, int attr) {
        return intAttrs.getOrDefault(handle * 100000 + attr, 0);
    }

    public static void SetIntAttr(int handle, int attr, int value) {
        intAttrs.put(handle * 100000 + attr, value);
    }
}

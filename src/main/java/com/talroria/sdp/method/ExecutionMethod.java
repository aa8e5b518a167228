/*
 * Holds the client's session and connection state in one lazily created object that callers share
 * through getInstance. exMethod turns a result code into the next step. Code 1 with "online"
 * gathers address, Bluetooth name, MAC and app version and reports them through
 * ControllerInterface. Code 8001 starts a ControllerThread. Codes 8015 and 8020 branch on nextcmd,
 * either calling a ControllerInterfaceV2 step or posting a message code to CommonUtils handlers.
 * The context, nextcmd, verifyV2 and check setters must run before exMethod reaches the branches
 * that read those values.
 */
package com.talroria.sdp.method;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.talroria.sdp.api.ControllerInterface;
import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.LogUtils;
import com.talroria.sdp.vo.AddressInfo;
import com.talroria.sdp.vo.CommonResultV2;
import com.talroria.sdp.vo.DNSParsePair;
import com.talroria.sdp.vo.DNSRecord;
import com.talroria.sdp.vo.DataCenter;
import com.talroria.sdp.vo.VerifyV2;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionMethod {

    /**
     * Read by exMethod for the package name (code 1) and passed to ControllerThread (code 8001),
     * so setContext must be called before either of those codes arrives.
     */
    private Context context;

    private String userid;
    private String username;
    private String refreshkey;
    private String method;
    private String state;
    private String password;
    private VerifyV2 verifyV2;
    /**
     * Chooses the branch taken for codes 8015 and 8020. It must be non-null when either code
     * reaches exMethod, because a switch on a null String throws NullPointerException.
     */
    private String nextcmd;
    /**
     * Names of checks read only in the "access" branch of code 8015; of these names only
     * "screenlock" and "clienttime" add an entry to the map sent to access.
     */
    private List<String> check;
    private String knockHost;
    private String knockPort;
    private String controllerHost;
    private String controllerPort;
    public String scanResult;
    public String loginDomainParse;
    public String thirdRequrl;
    public String thirdMethod;
    public String thirdAcct;
    public Object thirdHeader;
    public boolean isAE;
    public String gwtype;
    public boolean gwStatus;
    private String goldBankData;
    private String comment;
    private Object proxyData;
    private String proxyHeader;
    private String proxyStatusCode;
    public String refreshkeyDomainParse;
    private String devName;
    private String onlineType;

    /**
     * Only logged within this class, in the online report and the "access" branch, and only when
     * non-null.
     */
    private CommonResultV2 currentObj;
    private boolean isShowBind = false;
    private boolean isDisposal = false;
    public Map<String, Object> gwChannelMap = new HashMap<>();

    public List<String> vaddrList = new ArrayList<>();
    public List<String> routeList = new ArrayList<>();
    public List<String> dnsList = new ArrayList<>();

    public Object thirdAuthData;
    private static ExecutionMethod executionMethod;
    public boolean LOGIN_OUT = false;

    private String versionName;

    public List<Socket> sockets = new ArrayList<>();

    /**
     * Creates the object on the first call and returns that same object afterwards, so every field
     * written through getInstance is seen by all later callers.
     */
    public static ExecutionMethod getInstance() {
        if (executionMethod == null)
            executionMethod = new ExecutionMethod();
        return executionMethod;
    }

    public boolean pwdstate = false;

    private String data;

    public List<DNSRecord> dnsRecordList = new ArrayList<>();

    public List<String> allowedAppPackageNames = new ArrayList<>();

    public List<String> disAllowedAppPackageNames = new ArrayList<>();

    /**
     * 重连次数
     */
    public int resetConnectNUm = 0;

    public boolean isSpareAuth = false;

    public String openPackageName = "";

    private boolean isSocks = false;

    public Map<String, Object> faceRltMap = new HashMap<>();

    /**
     * Both rates start at 10 * 1024 = 10240 until a caller assigns new values.
     */
    public int uprate = 10 * 1024;
    public int dwrate = 10 * 1024;

    public boolean policySwitch = false;

    private List<DNSParsePair> dnsParsePairs = new ArrayList<>();
    /**
     * Default values that getDnsFakeIpS and getDnsFakeIpv6S return until the setters replace them.
     */
    private String dnsFakeIpS = "198.18.0.1";
    private String dnsFakeIpv6S = "2001:0db8:85a3:0000:0000:8a2e:037:7334";

    public String goldBankExpireTime = "2015-03-13 11:13:01";

    public List<DataCenter> dataCenters=new ArrayList<>();

    public String accessAddr="";

    public boolean DEBUG = true;

    public boolean IS_LOG_WRITER=false;
    public int MAX_FILE_SIZE_BYTES=50;

    public void setCurrentObj(CommonResultV2 currentObj) {
        this.currentObj = currentObj;
    }

    /**
     * Codes other than 1, 8001, 8015 and 8020 fall through the switch and do nothing, as does code
     * 1 with any action other than "online".
     */
    public void exMethod(int resultCode, String action) {
        switch (resultCode) {
            case 1:
                // Only the "online" value triggers the online report. action must not be null because
                // equals is called on it.
                if (action.equals("online")) {
                    String addressStr = CommonUtils.getAddressInfo();
                    // Starts from an empty AddressInfo and parses JSON over it only when the
                    // stored string is non-empty. This keeps addressInfo non-null for the getter
                    // calls in the ControllerOnline argument list below.
                    AddressInfo addressInfo = new AddressInfo();
                    if (!TextUtils.isEmpty(addressStr))
                        addressInfo = JSONObject.parseObject(addressStr, AddressInfo.class);


                    if (currentObj != null) {
                        LogUtils.d("AIS-SDP", "currentObj:" + JSON.toJSONString(currentObj));
                    }
                    // Uses CommonUtils.context here but this.context for the package name below,
                    // so both contexts must be set for this branch.
                    int targetSdkVersion = CommonUtils.context.getApplicationInfo().targetSdkVersion;
                    LogUtils.e("AIS-SDP", "targetSdkVersion-----:" + targetSdkVersion);
                    String btName = "";
                    // Apps targeting API levels above 31 read the name from the default Bluetooth
                    // adapter (none on a device without Bluetooth: the name stays ""). Older
                    // targets read the "bluetooth_name" secure setting.
                    if (targetSdkVersion > Build.VERSION_CODES.S) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        btName = adapter == null ? "" : adapter.getName();
                    } else {
                        btName = Settings.Secure.getString(CommonUtils.context.getContentResolver(), "bluetooth_name");
                    }
                    String packageName = context.getPackageName();
                    // If the package lookup fails, the exception is only printed and versionName
                    // keeps its previous value, which is null on the first call.
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                        versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // method, userid, username and refreshkey are sent as last stored by their
                    // setters; any that were never set go out as null.
                    ControllerInterface.getInstance().ControllerOnline(method,
                            userid, username,
                            refreshkey, addressInfo.getIp(), addressInfo.getProvince(),
                            addressInfo.getCity(), addressInfo.getLongitude(), addressInfo.getLatitude(),
                            CommonUtils.getNewMac(),
                            btName, versionName
                    );
                }
                break;
            case 8001:
                // Host and port come through the getters, so an unset controller host falls back
                // to knockHost and an unset port falls back to "55860".
                new ControllerThread(context, getControllerHost(), getControllerPort()).start();
                break;
            case 8015:  // 服务器异常返回时，按下一步操作分别处理
                // A single Message is built for each 8015 call, and at most one branch sends it,
                // once. An Android Message must not be sent twice while it is still queued.
                Message msg = new Message();
                switch (nextcmd) {
                    case "onlineV2":
                        // ratelimit is requested only after onlineV2 has been called, and only on
                        // this branch.
                        ControllerInterfaceV2.getInstance().onlineV2();
                        ControllerInterfaceV2.getInstance().ratelimit();
                        break;
                    case "accesspolicyV2":
                         ControllerInterfaceV2.getInstance().accesspolicyV2();
                        break;
                    case "regainrsp":
                        ControllerInterfaceV2.getInstance().regainrspVerifyV2();
                        break;
                    case "devicebind":
                        // When the bind view flag is set, message 8016 goes to the app handler
                        // instead of calling devicebind directly.
                        if (isShowBind) {
                            msg.what = 8016;
                            CommonUtils.appHandler.sendMessage(msg);
                        } else
                            ControllerInterfaceV2.getInstance().devicebind();
                        break;
                    case "goldbank":
                        // verifyV2 must have been set through setVerifyV2. Its isRegain result
                        // chooses between the goldbank verify call and posting message 8014.
                        if (verifyV2.isRegain()) {
                            ControllerInterfaceV2.getInstance().goldBankVerifyV2();
                        } else {
                            msg.what = 8014;
                            CommonUtils.appHandler.sendMessage(msg);
                        }
                        break;
                    case "email":
                        msg.what = 8013;
                        CommonUtils.appHandler.sendMessage(msg);
                        break;
                    case "sms":
                        msg.what = 8012;
                        CommonUtils.appHandler.sendMessage(msg);
                        break;
                    case "otp":
                        msg.what = 8011;
                        CommonUtils.appHandler.sendMessage(msg);
                        break;
                    case "challengeV2":// 二次认证
                        // The state is copied from verifyV2 before message 8003 is posted, so a
                        // handler that reads getState sees the new value. getInstance() is this
                        // object when exMethod runs on the shared instance.
                        getInstance().setState(verifyV2.getState());
                        msg.what = 8003;
                        CommonUtils.appHandler.sendMessage(msg);
                        break;
                    case "thirdauth":
                        ControllerInterfaceV2.getInstance().thirdAuth();
                        break;
                    case "access":
                        if (currentObj != null) {
                            LogUtils.d("AIS-SDP", "currentObj:" + JSON.toJSONString(currentObj));
                        }

                        Map<String, Object> msgMap = new HashMap<>();
                        // A null or empty check list yields an empty map, and access is still
                        // called. For example, check = ["clienttime", "other"] produces a map
                        // holding only clienttime; the unknown name is ignored.
                        if (check != null && check.size() > 0) {
                            for (String checkStr : check) {
                                if (checkStr.equals("screenlock")) {
                                    msgMap.put("screenlock", CommonUtils.isSecured());
                                }
                                if (checkStr.equals("clienttime")) {
                                    // Formats the current time as "yyyy-MM-dd HH:mm:ss" in the
                                    // device's default time zone and locale.
                                    msgMap.put("clienttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                }
                            }
                        }
                        ControllerInterfaceV2.getInstance().access(msgMap);
                        break;
                    case "proxyapi":
                        ControllerInterfaceV2.getInstance().proxyApi();
                        break;
                    case "challengeV2Simcard":
                        // Same state copy as the challengeV2 branch, but the app handler receives
                        // message 8021.
                        getInstance().setState(verifyV2.getState());
                        msg.what = 8021;
                        CommonUtils.appHandler.sendMessage(msg);
                        break;
                    // An unrecognised nextcmd leaves the Message unsent and does nothing.
                    default:
                        break;
                }
                break;
            case 8020:
                // Only the "goldbank" step is handled for code 8020; any other nextcmd falls
                // through without effect.
                switch (nextcmd) {
                    case "goldbank":
                        // An empty or null goldBankData skips the branch. So does a parsed object
                        // without an "apmainacctlist" key, in which case no result is delivered.
                        if (!TextUtils.isEmpty(goldBankData)) {
                            JSONObject goldBankJson = JSONObject.parseObject(goldBankData);
                            if (goldBankJson.getString("apmainacctlist") != null) {
                                // Overwrites goldBankData with only the inner "apmainacctlist"
                                // value, so the full JSON stored earlier is no longer kept.
                                getInstance().setGoldBankData(goldBankJson.getString("apmainacctlist"));
                                // handleMessage is called directly rather than through
                                // sendMessage, so the tab handler runs synchronously on the
                                // current thread instead of being queued.
                                CommonUtils.tabHandler.handleMessage(CommonUtils.getMessage(Constants.RltCode.GOLD_BANK_DELAY_RLT,""));
                            }
                        }
                        break;
                }
                break;
        }

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    public String getRefreshkey() {
        return refreshkey;
    }

    public void setRefreshkey(String refreshkey) {
        this.refreshkey = refreshkey;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public VerifyV2 getVerifyV2() {
        return verifyV2;
    }

    public void setVerifyV2(VerifyV2 verifyV2) {
        this.verifyV2 = verifyV2;
    }

    public String getNextcmd() {
        return nextcmd;
    }

    public void setNextcmd(String nextcmd) {
        this.nextcmd = nextcmd;
    }


    public List<String> getCheck() {
        return check;
    }

    public void setCheck(List<String> check) {
        this.check = check;
    }


    public boolean isShowBind() {
        return isShowBind;
    }

    public void setShowBind(boolean showBind) {
        isShowBind = showBind;
    }

    public boolean isDisposal() {
        return isDisposal;
    }

    public void setDisposal(boolean disposal) {
        isDisposal = disposal;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getKnockPort() {
        // A null or empty knock port is reported as "55840"; otherwise the stored value is
        // returned unchanged.
        if (TextUtils.isEmpty(knockPort)) return "55840";
        return knockPort;
    }

    public void setKnockPort(String knockPort) {
        this.knockPort = knockPort;
    }

    public String getKnockHost() {
        return knockHost;
    }

    public void setKnockHost(String knockHost) {
        this.knockHost = knockHost;
    }

    public String getControllerHost() {
        if (TextUtils.isEmpty(controllerHost))
            return knockHost;
        return controllerHost;
    }

    public void setControllerHost(String controllerHost) {
        this.controllerHost = controllerHost;
    }

    public String getControllerPort() {
        // A null or empty controller port is reported as "55860", which also becomes the port used
        // by the thread started for code 8001.
        if (TextUtils.isEmpty(controllerPort)) return "55860";
        return controllerPort;
    }

    public void setControllerPort(String controllerPort) {
        this.controllerPort = controllerPort;
    }

    public List<DNSRecord> getDnsRecordList() {
        return dnsRecordList;
    }

    /**
     * Replaces the list reference instead of copying its contents, so code that still holds the
     * old list, including the public field read directly, will not see the new entries.
     */
    public void setDnsRecordList(List<DNSRecord> dnsRecordList) {
        this.dnsRecordList = dnsRecordList;
    }

    public String getScanResult() {
        return scanResult;
    }

    public void setScanResult(String scanResult) {
        this.scanResult = scanResult;
    }

    public String getLoginDomainParse() {
        return loginDomainParse;
    }

    public void setLoginDomainParse(String loginDomainParse) {
        this.loginDomainParse = loginDomainParse;
    }

    public Object getThirdAuthData() {
        return thirdAuthData;
    }

    public void setThirdAuthData(Object thirdAuthData) {
        this.thirdAuthData = thirdAuthData;
    }

    public String getThirdRequrl() {
        return thirdRequrl;
    }

    public void setThirdRequrl(String thirdRequrl) {
        this.thirdRequrl = thirdRequrl;
    }

    public String getThirdMethod() {
        return thirdMethod;
    }

    public void setThirdMethod(String thirdMethod) {
        this.thirdMethod = thirdMethod;
    }

    public String getThirdAcct() {
        return thirdAcct;
    }

    public void setThirdAcct(String thirdAcct) {
        this.thirdAcct = thirdAcct;
    }

    public Object getThirdHeader() {
        return thirdHeader;
    }

    public void setThirdHeader(Object thirdHeader) {
        this.thirdHeader = thirdHeader;
    }

    public boolean isAE() {
        return isAE;
    }

    public void setAE(boolean AE) {
        isAE = AE;
    }

    public String getGwtype() {
        return gwtype;
    }

    public void setGwtype(String gwtype) {
        this.gwtype = gwtype;
    }

    public boolean isGwStatus() {
        return gwStatus;
    }

    public void setGwStatus(boolean gwStatus) {
        this.gwStatus = gwStatus;
    }

    public String getGoldBankData() {
        return goldBankData;
    }

    public void setGoldBankData(String goldBankData) {
        this.goldBankData = goldBankData;
    }

    public boolean isSocks() {
        return isSocks;
    }

    public void setSocks(boolean socks) {
        isSocks = socks;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Object getProxyData() {
        return proxyData;
    }

    public void setProxyData(Object proxyData) {
        this.proxyData = proxyData;
    }

    public String getProxyHeader() {
        return proxyHeader;
    }

    public void setProxyHeader(String proxyHeader) {
        this.proxyHeader = proxyHeader;
    }

    public String getProxyStatusCode() {
        return proxyStatusCode;
    }

    public void setProxyStatusCode(String proxyStatusCode) {
        this.proxyStatusCode = proxyStatusCode;
    }

    public String getRefreshkeyDomainParse() {
        return refreshkeyDomainParse;
    }

    public void setRefreshkeyDomainParse(String refreshkeyDomainParse) {
        this.refreshkeyDomainParse = refreshkeyDomainParse;
    }

    public List<DNSParsePair> getDnsParsePairs() {
        return dnsParsePairs;
    }

    /**
     * Like setDnsRecordList, this replaces the reference; a null argument makes getDnsParsePairs
     * return null.
     */
    public void setDnsParsePairs(List<DNSParsePair> dnsParsePairs) {
        this.dnsParsePairs = dnsParsePairs;
    }

    public String getDnsFakeIpS() {
        return dnsFakeIpS;
    }

    /**
     * Replaces the value getDnsFakeIpS returns. The IPv6 counterpart below is set separately, so
     * each must be set on its own.
     */
    public void setDnsFakeIpS(String dnsFakeIpS) {
        this.dnsFakeIpS = dnsFakeIpS;
    }

    public String getDnsFakeIpv6S() {
        return dnsFakeIpv6S;
    }

    public void setDnsFakeIpv6S(String dnsFakeIpv6S) {
        this.dnsFakeIpv6S = dnsFakeIpv6S;
    }
}

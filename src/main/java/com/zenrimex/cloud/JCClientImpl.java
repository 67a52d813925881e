/*
 * Implements the client login life cycle on top of the MtcEngine singleton and JCNet. The
 * constructor validates its input and initializes the engine. login and logout only start requests
 * on the engine, and the results come back through onNotify, which moves mState through setState.
 * Every outcome reaches the registered JCClientCallback objects through notify methods that post
 * to the main thread, so callbacks run later and in the order they were posted. The display name,
 * server, device id and proxy are held locally and handed to the engine at login or during name
 * sync, and network changes from JCNet are forwarded to the engine.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCliConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class JCClientImpl extends JCClient implements MtcCliConstants, MtcEngine.MtcNotifyListener, JCNetCallback {

    /**
     * Listeners that the notify methods read when their posted runnables run; duplicates are
     * allowed, so a callback added twice is told twice.
     */
    private List<JCClientCallback> mCallbacks = new ArrayList<>();
    /**
     * Starts as STATE_NOT_INIT and becomes STATE_IDLE only after engine initialization succeeds;
     * after that it changes only through setState.
     */
    private int mState;
    Context mContext;
    private String mAppKey;
    private String mServer;
    /**
     * Set by login before the engine request, and used by dealName as the fallback display name.
     */
    private String mUserId;
    private String mDisplayName;
    /**
     * Filled from the loginOk payload of a successful login notification.
     */
    private String mUid;
    /**
     * Optional; when empty, getConfig reports the engine's own device id, but login passes this
     * raw value.
     */
    private String mDeviceId;
    private String mHttpsProxy;

    /**
     * Throws RuntimeException for a null context, an empty app key or a null callback. If engine
     * initialization fails, the state stays STATE_NOT_INIT and neither the callback nor the
     * listeners are registered.
     */
    JCClientImpl(Context context, String appKey, JCClientCallback callback,
            Map<String, String> createEx) {
        JCLog.info(TAG, "创建");
        if (null == context) {
            throw new RuntimeException("JCClient Context cannot be null!");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("JCClient app key cannot be empty!");
        }
        if (null == callback) {
            throw new RuntimeException("JCClient callback cannot be null!");
        }
        // The application context outlives any activity context passed in.
        mContext = context.getApplicationContext();
        mState = STATE_NOT_INIT;
        JCParam.Init param = new JCParam.Init();
        param.context = mContext;
        if (createEx != null && createEx.containsKey(CREATE_EXTRA_SDK_INFO_DIR)) {
            param.sdkInfoDir = createEx.get(CREATE_EXTRA_SDK_INFO_DIR);
        }
        // A value such as "1" turns library loading on and "0" turns it off, and a non-numeric
        // value throws NumberFormatException; without the key, loading defaults to on.
        if (createEx != null && createEx.containsKey(CREATE_EXTRA_IS_NEED_LOAD_LIBRARY)) {
            param.needLoadLibrary = Integer.valueOf(createEx.get(CREATE_EXTRA_IS_NEED_LOAD_LIBRARY)) > 0;
        } else {
            param.needLoadLibrary = true;
        }
        if (MtcEngine.getInstance().initialize(param).succ) {
            JCLog.info(TAG, "SDK初始化成功");
            // Default server address, which setConfig can replace before login.
            mServer = "http:cn.router.justalkcloud.com:8080";
            mState = STATE_IDLE;
            mCallbacks.add(callback);
            mAppKey = appKey;
            MtcEngine.getInstance().addMtcNotifyListener(this);
            JCNet.getInstance().initialize(mContext);
            JCNet.getInstance().addCallback(this);
        } else {
            JCLog.error(TAG, "SDK初始化失败");
        }
    }

    /**
     * 销毁
     */
    @Override
    protected void destroyObj() {
        // Clearing first means runnables still queued by the notify methods find an empty list and
        // report nothing; listeners are detached before the network and engine layers are
        // uninitialized.
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        JCNet.getInstance().removeCallback(this);
        JCNet.getInstance().uninitialize();
        MtcEngine.getInstance().uninitialize();
    }

    /**
     * 设置用户昵称
     *
     * @param name 昵称
     */
    @Override
    public void setDisplayName(String name) {
        if (TextUtils.isEmpty(name)) {
            //不可以名字为空
            return;
        }
        if (TextUtils.equals(mDisplayName, name)) {
            //名字相同
            return;
        }
        mDisplayName = name;
        // When not logged in the name is only stored; after login, dealName pushes it to the
        // server if it differs from the server's name.
        if (mState == STATE_LOGINED) {
            JCParam.UeProperty param = new JCParam.UeProperty();
            param.name = name;
            MtcEngine.getInstance().setName(param);
        }

    }

    /**
     * 获取名字
     *
     * @return 名字
     */
    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public void setForeground(final boolean foreground) {
        // Runs on the main thread after 1000 ms, refreshing the network type before passing the
        // captured foreground flag to the engine.
        JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                JCNet.getInstance().updateNetType();
                MtcEngine.getInstance().setForeground(foreground);
            }
        }, 1000);

    }

    /**
     * 获取userId
     */
    @Override
    public String getUserId() {
        return mUserId;
    }

    /**
     * 添加回调
     *
     * @param callback 回调
     */
    @Override
    protected void addCallback(JCClientCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * 移除回调
     *
     * @param callback 回调
     */
    @Override
    protected void removeCallback(JCClientCallback callback) {
        mCallbacks.remove(callback);
    }


    /**
     * 设置配置值
     *
     * @param key     配置key
     * @param content 配置value
     * @return 是否成功
     */
    @Override
    public boolean setConfig(String key, String content) {
        // key must be non-null; an unknown key changes nothing and returns false. The stored
        // values take effect at the next login, which reads all three.
        if (key.equals(CONFIG_KEY_SERVER_ADDRESS)) {
            mServer = content;
            return true;
        } else if (key.equals(CONFIG_KEY_DEVICE_ID)) {
            mDeviceId = content;
            return true;
        } else if(key.equals(CONFIG_KEY_HTTPS_PROXY)){
            mHttpsProxy = content;
            return true;
        }
        return false;
    }

    /**
     * 获取配置值
     *
     * @param key 配置key
     * @return 配置value
     */
    @Override
    public String getConfig(String key) {
        if (key.equals(CONFIG_KEY_SERVER_ADDRESS)) {
            return mServer;
        } else if (key.equals(CONFIG_KEY_DEVICE_ID)) {
            return TextUtils.isEmpty(mDeviceId) ? MtcEngine.getInstance().getDeviceId() : mDeviceId;
        } else if (key.equals(CONFIG_KEY_HTTPS_PROXY)) {
            return mHttpsProxy;
        }
        // Unknown keys yield an empty string rather than null.
        return "";
    }

    /**
     * 获取状态
     */
    @Override
    public int getState() {
        return mState;
    }

    /**
     * 登陆
     *
     * @param userId   登陆的用户名
     * @param password 密码
     * @return 是否调用成功
     */
    @Override
    public boolean login(String userId, String password) {
        // Every failure path is also reported through onLogin; only an accepted engine request or
        // an existing login returns true.
        if (mState == STATE_NOT_INIT) {
            JCLog.info(TAG, "login SDK未初始化");
            notifyLogin(false, REASON_SDK_NOT_INIT);
        } else if (mState == STATE_IDLE) {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
                JCLog.error(TAG, "账号密码内容无效");
                notifyLogin(false, REASON_INVALID_PARAM);
                return false;
            }
            // Accepts 1 to 65 characters: the first must be a letter, digit or plus, and the rest
            // letters, digits or any of _ + . -; for example "alice.w" passes, while "_alice" and
            // "a b" fail.
            if (!userId.matches("^[A-Za-z0-9+][A-Za-z0-9_+.-]{0,64}$")) {
                JCLog.error(TAG, "账号不符合规则");
                notifyLogin(false, REASON_INVALID_PARAM);
                return false;
            }
            mUserId = userId;
            JCParam.Login param = new JCParam.Login();
            param.username = userId;
            param.password = password;
            param.server = mServer;
            param.appkey = mAppKey;
            param.deviceId = mDeviceId;
            param.autoCreate = true;
            param.proxy = mHttpsProxy;
            // The outcome arrives later through onNotify; here the state only moves to
            // STATE_LOGINING, so a second login falls into the rejecting branch.
            if (MtcEngine.getInstance().login(param).succ) {
                JCLog.info(TAG, "进行登录");
                setState(STATE_LOGINING);
                return true;
            } else {
                JCLog.info(TAG, "登陆调用失败");
                notifyLogin(false, REASON_CALL_FUNCTION_ERROR);
            }
        } else if (mState == STATE_LOGINED) {
            JCLog.info(TAG, "已登录");
            notifyLogin(true, REASON_NONE);
            return true;
        } else {
            JCLog.info(TAG, "当前状态不允许进行登录");
            notifyLogin(false, REASON_STATE_CANNOT_LOGIN);
        }
        return false;
    }

    /**
     * 登出
     *
     * @return 是否调用成功
     */
    @Override
    public boolean logout() {
        // Any state numerically above STATE_IDLE sends a logout request. The method returns true
        // on every path.
        if (mState > STATE_IDLE) {
            // On acceptance the result comes through onNotify; if the engine refuses, listeners
            // get onLogout with REASON_NONE at once while mState stays unchanged.
            if (MtcEngine.getInstance().logout(new JCParam.Logout()).succ) {
                JCLog.info(TAG, "登出");
            } else {
                notifyLogout(REASON_NONE);
            }
        } else {
            JCLog.info(TAG, "当前已登出");
            notifyLogout(REASON_NONE);
        }
        return true;
    }


    @Override
    public void onNotify(JCNotify notify) {
        // Only client notifications are handled; other types are ignored.
        if (JCNotify.TYPE_CLI == notify.type) {
            if (notify.cliNotify.type == 1) {
                mUid = notify.cliNotify.loginOk.uid;
                // The login callback is posted before the state change, so onLogin runs before
                // onClientStateChange on the main thread.
                notifyLogin(true, REASON_NONE);
                setState(STATE_LOGINED);
            } else if (notify.cliNotify.type == 2) {
                // The engine status code is mapped through translateFromMtc before reaching
                // listeners.
                notifyLogin(false, translateFromMtc(notify.cliNotify.loginFail.statusCode));
                setState(STATE_IDLE);
            } else if (notify.cliNotify.type == 3) {
                notifyLogout(REASON_NONE);
                setState(STATE_IDLE);
            } else if (notify.cliNotify.type == 4) {
                notifyLogout(translateFromMtc(notify.cliNotify.logouted.statusCode));
                setState(STATE_IDLE);
            } else if (notify.cliNotify.type == 5) {
                // These two types only move the state, with no onLogin or onLogout.
                setState(STATE_LOGINING);
            } else if (notify.cliNotify.type == 6) {
                setState(STATE_LOGINED);
            }
            else if(notify.cliNotify.type == 7) {
                // Carries the server's stored name, which dealName reconciles with the local one.
                dealName(notify.cliNotify.propertyGetOk.name);
            }
        }
    }

    @Override
    public void onNetChange(int netTypeNew, int netTypeOld) {
        JCLog.info(TAG, "onNetChange");
        JCParam.Net param = new JCParam.Net();
        param.type = 0;
        // Both JCNet types are mapped to engine values through translateToMtcNetType.
        param.newNetType = translateToMtcNetType(netTypeNew);
        param.oldNetType = translateToMtcNetType(netTypeOld);
        MtcEngine.getInstance().netChange(param);
    }

    /**
     * Captures the arguments and posts, so callers on any thread queue delivery onto the main
     * thread; the callback list is read when the runnable runs, not when it is posted.
     */
    void notifyLogin(final boolean success, final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "登陆结果:%b 原因:%d", success, reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogin(success, reason);
                }
            }
        });
    }

    void notifyLogout(final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "登出原因:%d", reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogout(reason);
                }
            }
        });
    }

    void notifyStateChange(final int current, final int last) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() { //状态变化
                JCLog.info(TAG, "状态 %d->%d", last, current);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onClientStateChange(current, last);
                }
            }
        });
    }

    /**
     * Ignores a repeat of the current state; otherwise it posts onClientStateChange(new, old), so
     * IDLE to LOGINING posts (STATE_LOGINING, STATE_IDLE).
     */
    void setState(int newState) {
        if (mState != newState) {
            int lastState = mState;
            mState = newState;
            notifyStateChange(mState, lastState);
        }
    }

    /**
     * 处理服务器返回名字 主要是在名字未设定情况下用userid作为名字
     */
    void dealName(String serverName) {
        //本地名字已设定且与服务器不同时，用本地名字更新服务器
        boolean needUpdate = true;
        // Four cases. If both names are empty, take mUserId and push it. If the local name is
        // empty and the server has one, adopt it without pushing. If they are equal, do nothing.
        // If the local name is set and different, push the local one; for example, local "Ann"
        // with server "Bob" pushes "Ann".
        if (TextUtils.isEmpty(mDisplayName) || TextUtils.equals(mDisplayName, serverName)) {
            if (TextUtils.isEmpty(mDisplayName) && TextUtils.isEmpty(serverName)) {
                //都是空的
                mDisplayName = mUserId;
            } else {
                if (TextUtils.isEmpty(mDisplayName) && !TextUtils.isEmpty(serverName)) {
                    //取服务器名字
                    mDisplayName = serverName;
                }
                needUpdate = false;
            }
        }
        if (needUpdate) {
            //通知更新
            JCParam.UeProperty propertyParam = new JCParam.UeProperty();
            propertyParam.name = mDisplayName;
            MtcEngine.getInstance().setName(propertyParam);
        }
    }

    int translateFromMtc(int mtcReason) {
        switch (mtcReason) {
            // Any code not listed becomes REASON_OTHER; placing the default case first does not
            // change how the cases match.
            default:
                return REASON_OTHER;
            case MTC_CLI_STATUS_LOGOUT:
                return REASON_NONE;
            case MTC_CLI_STATUS_AUTH_FAILED:
                return REASON_AUTH;
            case MTC_CLI_STATUS_NO_USER:
                return REASON_NOUSER;
            case 57605:
                return REASON_TIMEOUT;
            case MTC_CLI_STATUS_NETWORK:
                return REASON_NETWORK;
            case MTC_CLI_STATUS_SERVER_LOGOUT:
                return REASON_SERVER_LOGOUT;
            case MTC_CLI_STATUS_INVALID_APPKEY:
                return REASON_APPKEY;
        }
    }

    /**
     * 转化network类型
     */
    private int translateToMtcNetType(int type) {
        if (type == JCNet.TYPE_OTHER) {
            return 0;
        } else if (type == JCNet.TYPE_WIFI) {
            return 256;
        } else if (type == JCNet.TYPE_MOBILE) {
            return 2304;
        }
        // Types other than the three listed map to MTC_CLI_NETWORK_NONE.
        return MTC_CLI_NETWORK_NONE;
    }
}

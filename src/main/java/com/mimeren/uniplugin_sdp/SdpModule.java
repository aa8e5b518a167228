/*
 * Exposes VPN control to uni-app JavaScript: each @UniJSMethod runs on the UI thread, fills a
 * missing server, port or auth type from SdpConfig, and drives the SDK through static calls on
 * CommonUtils and UdpV2Auth. Gateway and port are shared static state in CommonUtils, which
 * loginSdp, reLoginSdp and the SUCCESS branch of messageInit read or write. messageInit installs
 * the listener that turns SDK messages into toasts and repeated callbacks. On SUCCESS it gets VPN
 * consent, after which onActivityResult starts SDPService.
 */
package com.mimeren.uniplugin_sdp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.util.CommonUtils;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SdpModule extends UniModule {
	Context mContext;

	String TAG = "SdpModule";

	/**
	 * Takes the context from the uni-app instance on first use and caches it in mContext for later
	 * calls.
	 */
	private Context getmContext() {
		if(mContext == null){
			mContext = mUniSDKInstance.getContext();
		}
		return mContext;
	}


	/**
	 * On the normal path the callback is never invoked and only a toast shows; it fires only when
	 * setup or authentication throws. Example: with no VPN in use, port "abc" makes
	 * Integer.parseInt throw, and JS gets status "error" with the server and port echoed back.
	 */
	@UniJSMethod(uiThread = true)
	public void loginSdp(String server, String port, String userName, String password, String authType, final UniJSCallback callback) {
		if (server == null) {
			server = SdpConfig.DEFAULT_VPN_IP;
		}
		if (port == null) {
			port = String.valueOf(SdpConfig.DEFAULT_VPN_PORT);
		}
		if (authType == null) {
			authType = SdpConfig.DEFAULT_AUTH_TYPE;
		}
		try {
			CommonUtils commonUtils= new CommonUtils();
			Context context = getmContext();
			// Gateway and port are stored before the in-use check, so they change even when the
			// VPN is already up.
			commonUtils.setContext(context);
			CommonUtils.setGateway(server);
			CommonUtils.setPort(port);
			if (!isVpnInUse()) {
				ExecutionMethod.getInstance().setContext(getmContext());
				// 发起VPN连接认证
				UdpV2Auth.verifyV2(server, Integer.parseInt(port), userName, password, authType, "",
						"", "", "");

				Toast toast = Toast.makeText(context, "VPN正在开启", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(context, "VPN已经开启", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			if (callback != null){
				final JSONObject msgData = new JSONObject();
				msgData.put("error",e.getMessage());
				msgData.put("status", "error");
				msgData.put("server",server);
				msgData.put("port",port);
				callback.invoke(msgData);
			}
		}
	}

	/**
	 * The callback fires first and only echoes the chosen server and port, not any outcome. A
	 * non-numeric port then makes Integer.parseInt throw out of this method.
	 */
	@UniJSMethod(uiThread = true)
	public void reLoginSdp(String server, String port, final UniJSCallback callback) {
		if (server == null) {
			server = SdpConfig.DEFAULT_VPN_IP;
		}
		if (port == null) {
			port = String.valueOf(SdpConfig.DEFAULT_VPN_PORT);
		}
		CommonUtils.setGateway(server);
		CommonUtils.setPort(port);
		if (callback != null) {
			final JSONObject msgData = new JSONObject();
			msgData.put("function","reLoginSdp");
			msgData.put("port",port);
			msgData.put("server",server);
			callback.invoke(msgData);
		}
		if (!isVpnInUse()) {
			UdpV2Auth.refreshAuth(server, Integer.parseInt(port), CommonUtils.getUserInfo());
		} else {
			CommonUtils.showToast("VPN已经开启");
		}
	}


	private boolean isVpnInUse() {
		return CommonUtils.vpnInUse();
	}


	/**
	 * With no callback it returns without checking; otherwise status is the string "1" or "0".
	 */
	@UniJSMethod(uiThread = true)
	public void checkVpnIsRunning(final UniJSCallback callback) {
		if (callback == null){
			return;
		}
		if(isVpnInUse()){
			final JSONObject msgData = new JSONObject();
			msgData.put("status", "1");
			msgData.put("message", "open");
			callback.invoke(msgData);
		} else {
			final JSONObject msgData = new JSONObject();
			msgData.put("status", "0");
			msgData.put("message", "close");
			callback.invoke(msgData);
		}
	}

	/**
	 * invokeAndKeepAlive lets one JS callback report several events, such as a failure and a later
	 * success.
	 */
	@UniJSMethod(uiThread = true)
	public void messageInit(final UniJSCallback callback) {
		CommonUtils commonUtils= new CommonUtils();
		Context context = getmContext();
		commonUtils.setContext(context);
		try {
			MessageData.setAppListener(new MessageData.HandlerListener() {
				@Override
				public void handleMessage(Message msg) {
					// Every code other than SUCCESS and CREATE_VPN_SUCCESS falls to default and is
					// reported as a failure, with msg.obj as its text.
					switch (msg.what) {
						default:
							// VPN开启失败
							Toast toast = Toast.makeText(context, "VPN开启失败:"+msg.obj, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
							toast.show();

							if (callback != null) {
								final JSONObject msgData = new JSONObject();
								msgData.put("status", "error");
								msgData.put("message", msg.obj);
								callback.invokeAndKeepAlive(msgData);
							}
							break;
						case Constants.RltCode.SUCCESS:
							// The defaults fill in only a gateway and port that loginSdp did not set.
							if (CommonUtils.getGateway() == null) {
								CommonUtils.setGateway(SdpConfig.DEFAULT_VPN_IP);
							}
							if (CommonUtils.getPort() == null) {
								CommonUtils.setPort(String.valueOf(SdpConfig.DEFAULT_VPN_PORT));
							}
							Toast openedToast = Toast.makeText(context, "VPN已经开启", Toast.LENGTH_SHORT);
							openedToast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
							openedToast.show();

							// VpnService.prepare returns null once consent exists, so the dialog
							// shows only when needed. Request code 0 matches the check in
							// onActivityResult, and the cast requires the instance context to be
							// an Activity.
							Intent intent = VpnService.prepare(context);
							if (intent != null) {
								Activity activity = (Activity) SdpModule.this.getmContext();
								activity.startActivityForResult(intent, 0);
							}else{
								// 已获得VPN授权，直接启动服务
								SdpModule.this.onActivityResult(0, Activity.RESULT_OK, null);
							}
							break;
						case Constants.RltCode.CREATE_VPN_SUCCESS:
							// 有效的VPN，并且创建正常情况下回调
							Toast createdToast = Toast.makeText(context, "VPN创建成功", Toast.LENGTH_SHORT);
							createdToast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
							createdToast.show();
							//发送通过事件
							if (callback != null) {
								final JSONObject msgData = new JSONObject();
								msgData.put("status", "success");
								msgData.put("message", "");
								callback.invokeAndKeepAlive(msgData);
							}
							break;
					}
				}
			});
		} catch (Exception e) {
			// After JS has been sent the error, rethrowing still makes the call itself fail.
			Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
			toast.show();
			if (callback != null) {
				final JSONObject msgData = new JSONObject();
				msgData.put("status", "error");
				msgData.put("message", e.getMessage());
				callback.invoke(msgData);
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both branches send code "success"; only the message tells whether a running VPN was closed.
	 */
	@UniJSMethod(uiThread = true)
	public void closeSdp(final UniJSCallback callback){
		if(isVpnInUse()) {
			UdpV2Auth.closeSdp();
			if (callback != null) {
				final JSONObject msgData = new JSONObject();
				msgData.put("code", "success");
				msgData.put("message", "VPN关闭成功");
				callback.invoke(msgData);
			}
		}else{
			if (callback != null) {
				final JSONObject msgData = new JSONObject();
				msgData.put("code", "success");
				msgData.put("message", "VPN没有开启");
				callback.invoke(msgData);
			}
		}

		Toast toast = Toast.makeText(getmContext(), "VPN关闭成功", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Reached from the consent dialog and also directly from messageInit when consent already
	 * exists. The running flag is set before the service starts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				SDPConstants.isRunning = true;
				Intent intent = new Intent(getmContext(), SDPService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					getmContext().startForegroundService(intent);
				} else {
					getmContext().startService(intent);
				}
			}
		}
	}

}

/*
 * Turns one sync message, a JSON envelope holding a type and an inner object, into typed public
 * fields. The constructor reads the envelope first and then picks the inner keys by type. Pay
 * start, pay result, device info, user and account messages are parsed. Every other type keeps
 * only msgType and the raw message, for the caller to read itself. Fields that do not belong to
 * the parsed type keep their Java defaults, and the getters and setters only read and write them.
 */
package com.brisato.sync.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncMsg {
	/**
	 * Keys of the outer envelope: MSG_TYPE holds the int type and MESSAGE holds the inner object
	 * the switch reads from.
	 */
	public static final String MSG_TYPE = "msg_type";
	public static final String MESSAGE  = "message";
	//【收到】同步开始支付，message{orderId, productId, productName, price, dev}
	public static final int SYNC_PAY_START 			= 0;
	//【收到】同步支付结果，message{orderId, price, result}
	public static final int SYNC_PAY_RESULT 		= 1;
	//【收到】同步账号，{userId, userName, coins, sex, birthday, score}
	public static final int SYNC_ACCOUNT 			= 2;
	//【收到】同步用户信息， {userName, hard, md5}
	public static final int SYNC_USER 				= 3;
	//【收到】同步设备信息，{deviceName, version, state}
	public static final int SYNC_DEVICE_INFO		= 4;
	//同步支付宝应用支付
	public static final int SYNC_ALIPAY_APP			= 5;
	//同步支付宝支付
	public static final int SYNC_ALIPAY				= 6;
	//同步支付宝支付结果
	public static final int SYNC_ALIPAY_RESULT		= 7;

	//连接校验
	public static final int SYNC_CHECK_CONN 		= 8;
	//VR连接
	public static final int SYNC_VR_CONN			= 9;
	//清空缓存
	public static final int SYNC_CLEAN				= 10;
	//VR状态
	public static final int SYNC_VR_STATE			= 11;
	//开始paypal支付
	public static final int SYNC_PAYPAL				= 12;
	//同步paypal支付结果
	public static final int SYNC_PAYPAL_RESULT		= 13;
	//同步ip
	public static final int SYNC_IP					= 14;
	//拉取信息
	public static final int SYNC_INFO				= 15;

	//SDK更新账号信息
	public static final int SYNC_ACCOUNT_UPDATE		= 16;
	
	//同步输入，{index, input}
	public static final int SYNC_INPUT				= 17;
	
	
	//数据同步成功
	public static final int SYNC_DATA_SUCC			= 1000;
	//数据同步失败
	public static final int SYNC_DATA_FAILED		= 1001;
	//数据同步超时
	public static final int SYNC_DATA_TIMEOUT		= 1002;
	//SDK暂停或恢复
	public static final int SYNC_PAUSE_RESMUE		= 1003;
	
	
	/**
	 * Stays 0 when the envelope has no type, which equals SYNC_PAY_START; the switch is still
	 * skipped, because message then stays null.
	 */
	public int msgType;
	public JSONObject message;
	
	/**
	 * Set only for SYNC_DEVICE_INFO.
	 */
	public int state;
	
	public String orderId;
	
	public String productId;
	public String productName;
	public double price;
	
	/**
	 * Set only for SYNC_PAY_RESULT.
	 */
	public int result;
	
	public String deviceName;
	public String deviceVersion;
	
	/**
	 * Read from the "userId" key; uname is filled by both SYNC_USER and SYNC_ACCOUNT.
	 */
	public long uid;
	public String uname;
	public double coins;
	public int sex;
	public String birthday;
	public long score;
	
	public boolean hard;
	public String md5;
	
	/**
	 * Optional: null when a pay start message has no "dev" key, or when parsing stopped before it.
	 */
	public JSONObject dev;
	
	/**
	 * Fills fields in one pass; parse errors are printed and swallowed, so a caller can only
	 * detect them as null or default fields.
	 */
	public SyncMsg(JSONObject msg) {
		try {
			// getInt runs first, so a missing type throws before message is assigned; any envelope
			// failure leaves message null and the next check returns with nothing set.
			msgType = msg.getInt(MSG_TYPE);
			message = msg.getJSONObject(MESSAGE);
		} catch (JSONException e)  {
			e.printStackTrace();
		}
		
		if (null == message) return;
		
		// Inside each case keys are read in order and the first bad key stops the case; e.g. a pay
		// start without "price" keeps orderId, productId and productName, price stays 0.0 and dev
		// stays null.
		switch (msgType) {
		case SYNC_PAY_START:
			try {
				orderId = message.getString("orderId");
				productId = message.getString("productId");
				productName = message.getString("productName");
				price = message.getDouble("price");
				
				if (message.has("dev")) {
					dev = message.getJSONObject("dev");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case SYNC_PAY_RESULT:
			try {
				orderId = message.getString("orderId");
				price = message.getDouble("price");
				result = message.getInt("result");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case SYNC_DEVICE_INFO:
			try {
				state = message.getInt("state");
				deviceName = message.getString("deviceName");
				// The wire key is "version" but it fills deviceVersion.
				deviceVersion = message.getString("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case SYNC_USER:
			
			try {
				uname = message.getString("userName");
				hard = message.getBoolean("hard");
				md5 = message.getString("md5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case SYNC_ACCOUNT:
			try {
				uid = message.getLong("userId");
				uname = message.getString("userName");
				coins = message.getDouble("coins");
				sex = message.getInt("sex");
				birthday = message.getString("birthday");
				score = message.getLong("score");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		// All other types, including SYNC_INPUT and the 1000 range, are left for the caller to
		// read from message.
		default:
			break;
		}
	}

	public String getBirthday() {
		return birthday;
	}

	public double getCoins() {
		return coins;
	}

	public JSONObject getDev() {
		return dev;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getMd5() {
		return md5;
	}

	public JSONObject getMessage() {
		return message;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getOrderId() {
		return orderId;
	}

	public double getPrice() {
		return price;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getResult() {
		return result;
	}

	public long getScore() {
		return score;
	}

	public int getSex() {
		return sex;
	}

	public int getState() {
		return state;
	}

	public long getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public boolean isHard() {
		return hard;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCoins(double coins) {
		this.coins = coins;
	}

	public void setDev(JSONObject dev) {
		this.dev = dev;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setHard(boolean hard) {
		this.hard = hard;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setMessage(JSONObject message) {
		this.message = message;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}

/*
 * Runs a UDP client that finds peer devices, keeps a list of them and exchanges commands and acks
 * with them through background runnables on UDPThreadPool. Callers get the shared instance with
 * getInstance, call setMainHandler when the context is not an Activity, set a command listener,
 * and then call start. Devices reported through onDevice join runninglist, and every send method
 * loops over that list. Sent commands are registered with the reissue runnable, acks go to it
 * through onAck, and its onCommandReissue callback resends through sendReissueData. The network
 * callback closes on disconnect and starts again on reconnect, and stop tears everything down.
 */
package ralvaren.udp.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ralvaren.udp.core.data.ACKInfo;
import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.data.Device;
import ralvaren.udp.core.listener.OnAckListener;
import ralvaren.udp.core.listener.OnCmdReissueListener;
import ralvaren.udp.core.listener.OnCommandListener;
import ralvaren.udp.core.listener.OnDeviceListener;
import ralvaren.udp.core.runnable.CmdReissueRunnable;
import ralvaren.udp.core.runnable.client.RecvAckRunnable;
import ralvaren.udp.core.runnable.client.RecvCmdRunnable;
import ralvaren.udp.core.runnable.client.RecvHandRunnable;
import ralvaren.udp.core.runnable.client.RecvRateCmdRunnable;
import ralvaren.udp.core.runnable.client.SendAckRunnable;
import ralvaren.udp.core.runnable.client.SendBindRunnable;
import ralvaren.udp.core.runnable.client.SendCmdRunnable;
import ralvaren.udp.core.runnable.client.SendHandRunnable;
import ralvaren.udp.core.runnable.client.SendHeartRunnable;
import ralvaren.udp.core.runnable.client.SendRateCmdRunnable;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;
import ralvaren.udp.core.utils.UDPThreadPool;
import ralvaren.udp.core.utils.Utils;

/**
 * UDP client
 * 
 */
public class UDPClient implements OnDeviceListener, OnCommandListener, OnAckListener, OnCmdReissueListener
    , NetworkManager.OnNetworkChangedListener{
	/**
	 * Shared instance returned by getInstance; stop sets it back to null so the next getInstance
	 * builds a new client.
	 */
	public static UDPClient self;
	public Context mContext;
	public NetworkManager mNetwork;
	public OnCommandListener mOnCmdListener;

    public Handler mMainHandler;

	/**
	 * Devices that completed the handshake (mode 0 in onDevice), with duplicates kept out by
	 * Utils.inList; close clears it and sets it to null, and start recreates it.
	 */
	public List<Device> runninglist = new ArrayList<Device>();

	/* 接收握手 */
	public RecvHandRunnable mRecvHandRunnable;
	/* 发送握手 */
	public SendHandRunnable mSendHandRunnable;
	/* 发送心跳 */
	public SendHeartRunnable mSendHeartRunnable;
	/* 发送绑定 */
	public SendBindRunnable mSendBindRunnable;
	/* 接收命令 */
	public RecvCmdRunnable mRecvCmdRunnable;
	/* 接收实时命令 */
	public RecvRateCmdRunnable mRecvRateCmdRunnable;
	/* 发送命令 */
	public SendCmdRunnable mSendCmdRunnable;
	/* 发送实时命令 */
	public SendRateCmdRunnable mSendRateCmdRunnable;
	/* 发送ACK */
	public SendAckRunnable mSendAckRunnable;
	/* 接收ACK */
	public RecvAckRunnable mRecvAckRunnable;
	/* 命令重发 */
	public CmdReissueRunnable mCmdReissueRunnable;

	/**
	 * The context from the first call is kept; contexts passed in later calls are ignored while
	 * the instance exists.
	 */
	public static UDPClient getInstance(Context mContext) {
		if (self == null) {
			self = new UDPClient(mContext);
		}
		return self;
	}

	/**
	 * Registers itself for network changes and starts the watcher at construction time, so
	 * onNetworkChanged may fire before start is ever called.
	 */
	public UDPClient(Context mContext) {
		this.mContext = mContext;
		mNetwork = new NetworkManager(mContext);
		mNetwork.setNetworkChangedListener(this);
		mNetwork.start();
	}

	/**
	 * execute operation
	 */
	public void start() {
		Log4jLogger.d("is connect: " + NetworkManager.checkNet(mContext));
		if (!NetworkManager.checkNet(mContext)) {
			Log4jLogger.e("network error");
			// Clearing first makes the next network callback act, so a later reconnect calls start
			// again.
			first = false;
			return;
		}

		Log4jLogger.d("start");

		// 初始化线程池
		UDPThreadPool.start(15);

		// close leaves the list null, so a restart after a disconnect needs this.
		if (runninglist == null) {
			runninglist = new ArrayList<Device>();
		}

		// receive hand
		if (mRecvHandRunnable == null) {
			mRecvHandRunnable = new RecvHandRunnable(mContext, this);
		}
		UDPThreadPool.execute(mRecvHandRunnable);

		// send heart
		if (mSendHeartRunnable == null) {
			mSendHeartRunnable = new SendHeartRunnable(mContext);
		}
		UDPThreadPool.execute(mSendHeartRunnable);

        // receive cmd
        if (mRecvCmdRunnable == null) {
            mRecvCmdRunnable = new RecvCmdRunnable(mContext, this);
        }
        if(mRecvRateCmdRunnable == null){
            mRecvRateCmdRunnable = new RecvRateCmdRunnable(mContext, this);
        }
        UDPThreadPool.execute(mRecvCmdRunnable);
        UDPThreadPool.execute(mRecvRateCmdRunnable);

		// receive ack
		if (mRecvAckRunnable == null) {
			mRecvAckRunnable = new RecvAckRunnable(mContext, this);
		}
		UDPThreadPool.execute(mRecvAckRunnable);

		// cmd reissue
		if (mCmdReissueRunnable == null) {
			mCmdReissueRunnable = new CmdReissueRunnable(this);
		}
		UDPThreadPool.execute(mCmdReissueRunnable);
	}

	/**
	 * 绑定设备
	 */
	public void bind(String ip) {
		if (TextUtils.isEmpty(ip)) {
			return;
		}
		// A single bind runnable is reused; update retargets it to the new ip before each execute.
		if (mSendBindRunnable == null) {
			mSendBindRunnable = new SendBindRunnable(mContext, ip,
					Protocol.buildBindData(NetworkManager.getMac(mContext)));
		} else {
			mSendBindRunnable.update(ip,
					Protocol.buildBindData(NetworkManager.getMac(mContext)));
		}
		UDPThreadPool.execute(mSendBindRunnable);
	}

	/**
	 * Delivers a received command to mOnCmdListener; the listener is read when run executes, so if
	 * none is set by then the command is dropped.
	 */
	public class OnCmdRunnable implements Runnable {
		public Command command;

		public OnCmdRunnable(Command command) {
			this.command = command;
		}

		@Override
		public void run() {
			if (mOnCmdListener != null) {
				mOnCmdListener.onCommand(command);
			}
		}
	}

	private void sendData(byte[] data) {
		if (runninglist == null || runninglist.isEmpty()) {
			return;
		}
		// One timestamp is shared by every device's copy of the command, and it is stored in the
		// Command for reissue.
		long current = System.currentTimeMillis();
		for (int i = 0; i < runninglist.size(); i++) {
			Device device = runninglist.get(i);
			if (device == null) {
				continue;
			}
			Command command = new Command(device.getIp(), current, data);
			// One shared SendCmdRunnable is retargeted with update for each device and then handed
			// to the pool again.
			if (mSendCmdRunnable == null) {
				mSendCmdRunnable = new SendCmdRunnable(mContext,
						device.getIp(), Protocol.buildCmdData(current, data));
			} else {
				mSendCmdRunnable.update(device.getIp(),
						Protocol.buildCmdData(current, data));
			}
			UDPThreadPool.execute(mSendCmdRunnable);
			// 加入到命令重发列表-
			if (mCmdReissueRunnable != null) {
				mCmdReissueRunnable.addCmd(command);
			}
		}
	}

	/**
	 * 发送自定义命令
	 * 
	 * @param data
	 */
	public void sendCustomData(byte[] data) {
		if (runninglist == null || runninglist.isEmpty()) {
			return;
		}
		if (data == null) {
			return;
		}

		long current = System.currentTimeMillis();
		for (int i = 0; i < runninglist.size(); i++) {
			Device device = runninglist.get(i);
			if (device == null) {
				continue;
			}
			Command command = new Command(device.getIp(), current, data);
			// Marking the type lets sendReissueData rebuild the packet with buildCustomCmdData
			// rather than buildCmdData.
			command.setType(Protocol.PROTOCOL_CUSTOM);
			if (mSendCmdRunnable == null) {
				mSendCmdRunnable = new SendCmdRunnable(mContext,
						device.getIp(),
						Protocol.buildCustomCmdData(current, data));
			} else {
				mSendCmdRunnable.update(device.getIp(),
						Protocol.buildCustomCmdData(current, data));
			}
			UDPThreadPool.execute(mSendCmdRunnable);
			// 加入到命令重发列表-
			if (mCmdReissueRunnable != null) {
				mCmdReissueRunnable.addCmd(command);
			}
		}
	}

	/**
	 * getting the target
	 */
	private Device getReissueTarget(String ip) {
		// Returns the first device whose ip matches, or null; a reissue for an ip no longer in
		// runninglist is then dropped.
		if (TextUtils.isEmpty(ip) || runninglist == null
				|| runninglist.isEmpty()) {
			return null;
		}
		for (int i = 0; i < runninglist.size(); i++) {
			Device device = runninglist.get(i);
			if (device == null) {
				continue;
			}
			if (TextUtils.equals(device.getIp(), ip)) {
				return device;
			}
		}
		return null;
	}
	
	/**
	 * Activity contexts use the Activity's UI thread; any other context needs setMainHandler,
	 * otherwise the callback is only logged and never runs.
	 */
	private void runOnUiThread(Runnable action) {
		if(mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(action);
		} else {
			if(mMainHandler != null) {
				mMainHandler.post(action);
			} else {
				Log4jLogger.d("callback need setMainHandler");
			}
		}
	}

    public void setMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    /**
     * Rebuilds the packet from the stored time and payload, so a resend keeps the original
     * timestamp instead of taking the current time. PROTOCOL_COMMAND uses buildCmdData and every
     * other type uses buildCustomCmdData.
     */
    private void sendReissueData(Command pCmd) {
		if (pCmd == null) {
			return;
		}
		Device device = getReissueTarget(pCmd.getIp());
		if (device == null) {
			return;
		}
		if (mSendCmdRunnable == null) {
			byte[] data = null;
			if (pCmd.getType() == Protocol.PROTOCOL_COMMAND) {
				data = Protocol.buildCmdData(pCmd.getTime(), pCmd.getCmd());
			} else {
				data = Protocol.buildCustomCmdData(pCmd.getTime(),
						pCmd.getCmd());
			}
			mSendCmdRunnable = new SendCmdRunnable(mContext,
					device.getIp(), data);
		} else {
			byte[] data = null;
			if (pCmd.getType() == Protocol.PROTOCOL_COMMAND) {
				data = Protocol.buildCmdData(pCmd.getTime(), pCmd.getCmd());
			} else {
				data = Protocol.buildCustomCmdData(pCmd.getTime(),
						pCmd.getCmd());
			}
			mSendCmdRunnable.update(device.getIp(), data);
		}
		UDPThreadPool.execute(mSendCmdRunnable);
	}

	/**
	 * 接收命令
	 */
	@Override
	public void onCommand(Command pCmd) {
		if (pCmd == null) {
			return;
		}
		boolean needack = true;
		// A plain substring test on the message text, so any message containing "msgType":10 (for
		// example one with "msgType":100) is not acked.
		if (pCmd.getMsg() != null && pCmd.getMsg().contains("\"msgType\":10")) {
			needack = false;
		}
		Log4jLogger.d(pCmd.toString());
		if (needack) {
			// The ack carries the received command's time and goes back to the sender's ip.
			if (mSendAckRunnable == null) {
				mSendAckRunnable = new SendAckRunnable(mContext,
						pCmd.getIp(), Protocol.buildAckData(pCmd.getTime()));
			} else {
				mSendAckRunnable.update(pCmd.getIp(),
						Protocol.buildAckData(pCmd.getTime()));
			}
			UDPThreadPool.execute(mSendAckRunnable);
		}
		// The listener is notified whether or not an ack was sent.
		runOnUiThread(new OnCmdRunnable(pCmd));
	}

	/**
	 * 命令是否发送成功
	 */
	@Override
	public void onAck(String ip, long time) {
		Log4jLogger.d("onAck ip[" + ip + "]" + time);
		// 通知命令列表，命令已发送成功
		if (mCmdReissueRunnable != null) {
			// The ip and time pair is passed to the reissue runnable as ACKInfo; while close has
			// left it null, acks are only logged.
			mCmdReissueRunnable.addAck(new ACKInfo(ip, time));
		}
	}

	/**
	 * 命令重发
	 */
	@Override
	public void onCommandReissue(Command pCmd) {
		if (pCmd != null) {
			Log4jLogger.d("onCommandReissue " + pCmd.toString());
			sendReissueData(pCmd);
		}
	}

    /**
     * The first network callback only clears this flag; later ones close on disconnect and start
     * on connect.
     */
    public boolean first = true;
    @Override
    public void onNetworkChanged(boolean networkIsConnected) {
        Log4jLogger.d("onNetworkChanged: " + networkIsConnected + ", " + first);
        if(!first) {
            if(!networkIsConnected) {
                close();
            } else {
                start();
            }
        }
        first = false;
    }

    /** 设备登入 */
	@Override
	public void onDevice(int mode, Device pDevice) {
		if (pDevice == null) {
			return;
		}
		switch (mode) {
		// Only mode 0 is handled, and every other mode is ignored. The device is added if not
		// already listed, the heartbeat runnable is given the device, and a handshake reply built
		// from this device's MAC is sent to its ip.
		case 0:
			Log4jLogger.d(pDevice.toString());
			if (!Utils.inList(pDevice, runninglist)) {
				runninglist.add(pDevice);
			}
			// 上传一次心跳包
			if (mSendHeartRunnable != null) {
				mSendHeartRunnable.update(pDevice);
			}
			// 响应握手应答
			if (mSendHandRunnable == null) {
				mSendHandRunnable = new SendHandRunnable(mContext,
						pDevice.getIp(), Protocol.buildRevHandData(NetworkManager
								.getMac(mContext)));
			} else {
				mSendHandRunnable.update(pDevice.getIp(), Protocol
						.buildRevHandData(NetworkManager.getMac(mContext)));
			}
			UDPThreadPool.execute(mSendHandRunnable);
			break;
		default:
			break;
		}
	}

    /**
     * Stops the network watcher before close so no further callback can restart the client, then
     * clears the singleton.
     */
    public void stop() {
        if(mNetwork != null) {
            mNetwork.stop();
        }
        mNetwork = null;
        close();

        // reset the singleton so getInstance creates a new client
        self = null;
    }

    private void close() {
        Log4jLogger.d("close");

		// The pool is stopped first, and then each runnable is closed.
		UDPThreadPool.stop();
		
		// receive hand
		if (mRecvHandRunnable != null) {
			mRecvHandRunnable.close();
		}
		// send hand
		if (mSendHandRunnable != null) {
			mSendHandRunnable.close();
		}
		// send heart
		if (mSendHeartRunnable != null) {
			mSendHeartRunnable.close();
		}
		// receive cmd
        if (mRecvRateCmdRunnable != null) {
            mRecvRateCmdRunnable.close();
        }
		if (mRecvCmdRunnable != null) {
			mRecvCmdRunnable.close();
		}
		// send cmd
		if (mSendCmdRunnable != null) {
			mSendCmdRunnable.close();
		}
		// send rate cmd
		if (mSendRateCmdRunnable != null) {
			mSendRateCmdRunnable.close();
		}
		// send ack
		if (mSendAckRunnable != null) {
			mSendAckRunnable.close();
		}
		// receive ack
		if (mRecvAckRunnable != null) {
			mRecvAckRunnable.close();
		}
		// cmd reissue
		if (mCmdReissueRunnable != null) {
			mCmdReissueRunnable.close();
		}
		// send bind
		if (mSendBindRunnable != null) {
			mSendBindRunnable.close();
		}
		// Setting them to null makes the next start build new runnables instead of reusing closed
		// ones.
		mSendBindRunnable = null;
		mCmdReissueRunnable = null;
		mRecvAckRunnable = null;
		mSendAckRunnable = null;
		mSendCmdRunnable = null;
        mSendRateCmdRunnable = null;
		mRecvCmdRunnable = null;
        mRecvRateCmdRunnable = null;
		mSendHandRunnable = null;
		mRecvHandRunnable = null;
		mSendHeartRunnable = null;
		if (runninglist != null) {
            runninglist.clear();
        }
		// The list stays null until start runs again; every send method checks for null and
		// returns.
		runninglist = null;
	}

	/**
	 * 設置監聽器
	 */
	public void setOnCommandListener(OnCommandListener pListener) {
		mOnCmdListener = pListener;
	}

	/**
	 * 發送命令
	 */
	public void sendMessage(String message) {
		// The text is packed with buildMessage and then sent to every listed device with reissue
		// tracking.
		sendData(Protocol.buildMessage(message));
	}

    /**
	 * 實時命令
	 */
	public void sendRateMessage(String message) {
		// Rate messages use their own runnable and create no Command, so they are never queued for
		// reissue and are not resent when no ack arrives.
		byte[] data = Protocol.buildMessage(message);
		if (runninglist == null || runninglist.isEmpty()) {
			return;
		}
		long current = System.currentTimeMillis();
		for (int i = 0; i < runninglist.size(); i++) {
			Device device = runninglist.get(i);
			if (device == null) {
				continue;
			}
			if (mSendRateCmdRunnable == null) {
				mSendRateCmdRunnable = new SendRateCmdRunnable(mContext,
						device.getIp(), Protocol.buildCmdData(current, data));
			} else {
				mSendRateCmdRunnable.update(device.getIp(),
						Protocol.buildCmdData(current, data));
			}
			UDPThreadPool.execute(mSendRateCmdRunnable);
		}
	}
}

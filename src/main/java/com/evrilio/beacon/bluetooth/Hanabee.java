/*
 * Runs one process-wide scanner object that binds to BLEScanService through Messenger objects,
 * gets raw scan results back, and turns them into callback events. getInstance binds the service.
 * startHanabee stores the callback and asks the service to scan; if the service is not connected
 * yet, that start is held until onServiceConnected. Each result is passed through the native
 * decode. It is then sent on as an iBeacon or a Hanabee frame and matched against the
 * ProximityList regions by identifiers and by MAC. A Timer posts a vanished/expired pass to the
 * main looper every BLE_RESULT_REFRESH_TIME ms, and the static event-rule accessors read and write
 * EventRules.
 */
package com.evrilio.beacon.bluetooth;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;

import com.evrilio.beacon.bluetooth.result.HanabeeResultCallback;
import com.evrilio.beacon.model.ATTagManager;
import com.evrilio.beacon.model.BeaconHanabee;
import com.evrilio.beacon.model.BeaconiBeacon;
import com.evrilio.beacon.model.BleScanResultData;
import com.evrilio.beacon.proximity.EventRules;
import com.evrilio.beacon.proximity.ProximityList;
import com.evrilio.beacon.proximity.ProximityRegionInfo;
import com.evrilio.beacon.util.HNBSDKLogWrapper;
import com.evrilio.beacon.util.HanabeeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Hanabee {
	protected static String TAG = Hanabee.class.getSimpleName();
	public static enum ProximityEvent {
		APPROACH,STAYOUT,STAYOUT_INTERVAL,ENTER,STAYIN,STAYIN_INTERVAL,LEAVE, VANISHED, APPEAR, EXPIRED, NO_EVENT
	}
	static public enum ProximityState {IN, OUT, UNKNOWN };
	public  enum ErrorCode{AUTH_FAIL, BLUETOOTH_FAIL, NETWORK_ERROR, UNKNOWN_ERROR, DEBUG_MESSAGE};
	
	/**
	 * Bundle keys for the messages that come back from the service; handleMessage reads the result
	 * and error fields under these names.
	 */
	public final static String SCAN_RESULT_DEVICE = "SCAN_RESULT_DEVICE";
	public final static String SCAN_RESULT_SCANRECORD = "SCAN_RESULT_SCANRECORD";
	public final static String SCAN_RESULT_RSSI = "SCAN_RESULT_RSSI";
	public final static String SCAN_RESULT_ERROR_CODE = "SCAN_RESULT_ERROR_CODE";
	public final static String SCAN_RESULT_ERROR_MESSAGE = "SCAN_RESULT_ERROR_MESSAGE";
	
	/**
	 * The single shared instance. Static members such as isServiceRunning reach the context
	 * through it, so getInstance must have run before they are used.
	 */
	private static Hanabee mHanabee;
	private BluetoothAdapter mBluetoothAdapter = null;

	private boolean mIsRunning = false;
	private Context mContext = null;

	private ATTagManager myTagManager = null;
	private boolean isUseKalman = false;
	
	/**
	 * Bound to the main looper so that work started from the Timer thread runs on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Refresh period in milliseconds. It is read only when a Timer is scheduled.
	 */
	static int BLE_RESULT_REFRESH_TIME = 1000;

	private Timer refreshTimer = null;
	private ArrayList<BleScanResultData> myScanResultDataList = null;
	private ProximityList proximityList = null;
	private HanabeeResultCallback callback = null;
	private boolean isForceBluetoothOn = false;
	private Messenger mService = null;
	boolean mIsServiceBound = false;
	private Messenger mMessenger;
	/**
	 * Set when a start arrives before the service connection exists; onServiceConnected clears it
	 * and replays the start.
	 */
	private boolean isNoServiceAtStartScan = false;

	private Hanabee() {}
	
	public static Hanabee getInstance(Context context) {
		return getInstance(context, false);
	}
	/**
	 * Only the creation step is locked, and the lock is on the given context object. Every call,
	 * even after the first, replaces the context and force flag and reruns initBLE, which clears
	 * the tag manager. It also builds a new reply Messenger and binds the service again.
	 */
	public static Hanabee getInstance(Context context, boolean isForceBluetoothOn) {
		synchronized (context) {
			if (mHanabee == null) {
				mHanabee = new Hanabee();
			}
		}
		mHanabee.mContext = context;
		mHanabee.isForceBluetoothOn = isForceBluetoothOn;
		mHanabee.initBLE(context);
		
		// A Handler built without a looper uses the calling thread's looper, so results are
		// handled on the thread that called getInstance. Returning false also lets the Handler's
		// own empty handleMessage run.
		mHanabee.mMessenger = new Messenger( new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				mHanabee.handleMessage(msg);
				return false;
			}
			
		}));
		
		mHanabee.doBindService();
		return mHanabee;
	}
	
	/**
	 * Results are sent on only while a callback is set. A decoded record is tried as iBeacon
	 * first, so a record that passes both tests goes out only as an iBeacon. The MAC-based
	 * proximity pass runs for every result, decoded or not.
	 */
	private void handleMessage(Message msg) {
		switch(msg.what){
		case BLEScanService.MSG_SCAN_RESULT:
			BluetoothDevice device = msg.getData().getParcelable(Hanabee.SCAN_RESULT_DEVICE);
			String macAddress = device.getAddress();
			int rssi = msg.getData().getInt(Hanabee.SCAN_RESULT_RSSI);
			byte[] scanRecord = msg.getData().getByteArray(Hanabee.SCAN_RESULT_SCANRECORD);
			HNBSDKLogWrapper.d(TAG,"rssi:"+rssi);
			// Strips the colons and parses the rest as base 16, for example "00:1A:7D:DA:71:13"
			// becomes 0x001A7DDA7113.
			long macAddr = Long.parseLong(macAddress.replace(":", ""), 16);
			// A null result from the native decode skips both beacon forms, but the MAC-based pass
			// below still runs.
			byte[] decodedData = getDecoded(macAddr,scanRecord);
			
			HNBSDKLogWrapper.d(TAG,"DEBUG onLeScan MAC:" + device.getAddress() + " rssi:" + rssi);

			if (mHanabee.callback != null) {
				if(decodedData!=null){
					if(isiBeacon(scanRecord)){
						BeaconiBeacon iBeacon = new BeaconiBeacon(device.getAddress(), scanRecord);
						iBeacon.setRssi(rssi);
						iBeacon.setOc_dt(HanabeeUtils.getOc_dt());
						iBeacon.setDeviceName(device.getName());
						mHanabee.callback.oniBeacon(iBeacon, rssi);
						processProximity(iBeacon.getUUID16(), iBeacon.getMajor(), iBeacon.getMinor(), rssi, device.getAddress());
					}else if(isHanabeeBeacon(scanRecord)){
						BeaconHanabee hanabee = new BeaconHanabee(device.getAddress(), decodedData, scanRecord);
						// Byte 7 is the same byte isHanabeeBeacon tested, so the mode here is
						// always -16 or -15.
						hanabee.setMode(scanRecord[7]);
						hanabee.setRssi(rssi);
						hanabee.setOc_dt(HanabeeUtils.getOc_dt());
						hanabee.setDeviceName(device.getName());
						mHanabee.callback.onHanabee(hanabee, rssi);
						processProximity(hanabee.getUUID08(),hanabee.getMajor(),hanabee.getMinor(),rssi,device.getAddress());
					}
				}
				// Runs for each scan result while a callback is set, so regions keyed by MAC see
				// every advertisement.
				processProximity(macAddress,rssi);	
			}
			break;
		case BLEScanService.MSG_ERROR:
			ErrorCode errorCode = (ErrorCode)msg.getData().getSerializable(Hanabee.SCAN_RESULT_ERROR_CODE);

				String errorMessage = msg.getData().getString(Hanabee.SCAN_RESULT_ERROR_MESSAGE);
				// A stop or release before any start can fail in the service too, with no callback set.
				if (mHanabee.callback != null)
					mHanabee.callback.onError(errorCode, errorMessage);
			break;
		}
	}

	/**
	 * Unbinds only. The singleton, the callback and any running refresh Timer stay as they are;
	 * stopHanabee is what cancels the Timer.
	 */
	public void releaseInstance() {
		mHanabee.doUnbindService();
	}
	@Override
	protected void finalize() throws Throwable {
		mHanabee.doUnbindService();
		super.finalize();
	}
	
	/**
	 * Needs at least 8 bytes. Byte 7 is compared as a signed Java byte.
	 */
	private boolean isHanabeeBeacon(byte[] scanRecord){
		if(scanRecord == null || scanRecord.length <= 7){
			return false;
		}
		if(scanRecord[7]==-16 || scanRecord[7]==-15){
			return true; 
		}else{
			return false;
		}
	}
	
	/**
	 * scanRecord[0] is the length of the first AD structure, so 3 plus it points past that
	 * structure and the next structure's length and type bytes. For example, a record starting 02
	 * 01 06 1A FF 4C 00 02 15 gives idStarts 5, where the four expected bytes sit.
	 */
	private boolean isiBeacon(byte[] scanRecord){
		if (scanRecord == null || scanRecord.length == 0) {
			return false;
		}
		int numbersOfBytesAfterAD = scanRecord[0] ;
		int idStarts = 3+numbersOfBytesAfterAD ;
		// A negative first byte, such as -16, makes idStarts negative. A record too short to hold
		// four bytes at idStarts is rejected instead of read out of range.
		if (idStarts < 0 || idStarts + 3 >= scanRecord.length) {
			return false;
		}
		if (scanRecord[idStarts] == 0x4C
				&& scanRecord[idStarts+1] == 0x00
				&& scanRecord[idStarts+2] == 0x02
				&& scanRecord[idStarts+3]==0x15
				) { 
			return true;
		}else{ 
			return false; 
		}
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	private void runBluetoothPopup() {
		Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		mContext.startActivity(enableBluetooth);
	}

	/**
	 * Returns false when the device has no BLE feature or when the adapter is off and forcing is
	 * not set; getInstance ignores this result. On the no-feature path, myTagManager and
	 * mBluetoothAdapter are left as they were, which is null on first use.
	 */
	private boolean initBLE(Context context) {
		boolean sysFeature = true;

		BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// check bluetooth Feature
		sysFeature = isPossibleBLE(context);
		if (!sysFeature)
			return false;

		// BLE init
		if (myTagManager == null) {
			myTagManager = new ATTagManager();
		} else {
			myTagManager.clear();
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			if(isForceBluetoothOn){
				mBluetoothAdapter.enable();
				try {
					// enable() returns before the adapter is on, so the calling thread is blocked
					// for 1200 ms to give it time to come up.
					Thread.sleep(1200);
				} catch (InterruptedException e) { e.printStackTrace(); }
			}else{
				return false;
			}
		}
		return true;
	}

	/**
	 * Also overwrites mContext with the given context as a side effect.
	 */
	public boolean isPossibleBLE(Context context) {
		mContext = context;
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isEnabledBluetooth() {
		// mBluetoothAdapter stays null if initBLE returned before assigning it, for example on
		// devices without BLE; Bluetooth then counts as not enabled.
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}
	
	@SuppressWarnings("unused")
	private boolean isAlive() {
		Pair<Boolean, String> isAliveResult = isAliveWithReason();
		return isAliveResult.first;
	}
	
	/**
	 * Checks run in a fixed order, and the first failure sets the reason. mIsServiceBound only
	 * shows that bindService was called, not that the connection came up.
	 */
	private Pair<Boolean, String> isAliveWithReason() {
		String detailedReason = "";
		
		if (mBluetoothAdapter == null) {
			detailedReason = "mBluetoothAdapter is null";
			return new Pair<Boolean, String>(false, detailedReason);
		} else if (mBluetoothAdapter.isEnabled() == false) {
			detailedReason = "mBluetoothAdapter isEnabled() false";
			return new Pair<Boolean, String>(false, detailedReason);
		} else if (mContext == null) {
			detailedReason = "mContext is null";
			return new Pair<Boolean, String>(false, detailedReason);
		} else if (mService == null) {
			detailedReason = "BLEScanService is null";
			return new Pair<Boolean, String>(false, detailedReason);
		} else if (isServiceRunning(BLE_SCAN_SERVICE_CLASS_NAME) == false) {
			detailedReason = "BLEScanService is not running";
			return new Pair<Boolean, String>(false, detailedReason);
		} else if (mIsServiceBound == false) {
			detailedReason = "BLEScanService is not bounded";
			return new Pair<Boolean, String>(false, detailedReason);
		}
		
		return new Pair<Boolean, String>(true, "");
	}
	
	/**
	 * Static, but it reads the singleton's context, so it needs a prior getInstance. It compares
	 * full class names against the system's list of running services.
	 */
	public static boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) mHanabee.mContext.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}
	
	static
	{
		// Loads the native library when the class is first used; decode depends on it.
		System.loadLibrary("hnbsdk");
	}

	///////////////////////////////////////////////////////////////////////////////
	// Service
	///////////////////////////////////////////////////////////////////////////////

	private ServiceConnection mConnection = new ServiceConnection() {
		// Runs on the main thread. A start held back by startLeScan is replayed here once the
		// Messenger exists.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			if(isNoServiceAtStartScan){
				isNoServiceAtStartScan = false;
				startLeScan();
			}
			
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * Full class name used by isServiceRunning for the comparison.
	 */
	private static String BLE_SCAN_SERVICE_CLASS_NAME = BLEScanService.class.getName();

	private void doBindService() {
		// mIsServiceBound is set without checking what bindService returns.
		mContext.bindService(new Intent(mContext, BLEScanService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsServiceBound = true;
	}

	/**
	 * MSG_UNBIND is sent while mService is still reachable, before the connection is dropped.
	 */
	private void doUnbindService() {
		if (mIsServiceBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, BLEScanService.MSG_UNBIND);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {}
			}
			mContext.unbindService(mConnection);
			HNBSDKLogWrapper.d(TAG, "unbindService");
			// Reset here so that a second unbind, from finalize or releaseInstance, is skipped.
			mIsServiceBound = false;
		}
	}

	private void startServiceLeScan() {
		// The request is dropped silently when the service is not connected, and a RemoteException
		// is swallowed. replyTo routes the results back into handleMessage through mMessenger.
		if (mIsServiceBound == true && mService != null) {
			try {
				HNBSDKLogWrapper.d(TAG, "DEBUG startServiceLeScan()");
				Message msg = Message.obtain(null, BLEScanService.MSG_START_SCAN, 0, 0);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {}
		}
	}

	private void stopServiceLeScan() {
		if (mIsServiceBound == true && mService != null) {
			try {
				HNBSDKLogWrapper.d(TAG, "DEBUG stopServiceLeScan()");
				Message msg = Message.obtain(null, BLEScanService.MSG_STOP_SCAN, 0, 0);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {}
		}
	}
	///////////////////////////////////////////////////////////////////////////////
	// ATT
	///////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * @param enable true: Kalman, false: raw
	 */
	private void scanLeDevice(boolean enable) {
		// Called on every Timer tick. The tick calls false then true, so each tick leaves
		// isUseKalman true and queues one vanished/expired pass.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();
		if (enable) {
			isUseKalman = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					processVanishedAndExpired();
				}
			});

		} else {
			isUseKalman = false;
		}
	}
	
	private void startLeScan() {
		// Without an adapter the start still goes to the service, which reports BLUETOOTH_FAIL.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == false) {
			if (isForceBluetoothOn)
				mBluetoothAdapter.enable();
		}
		// The held start is replayed by onServiceConnected. The Timer is not created until then.
		if(mService==null){
			isNoServiceAtStartScan = true;
			return;
		}
		startServiceLeScan();
		// timer start; a start while it runs only asks the service again, so ticks do not pile up
		if (refreshTimer != null)
			return;
		refreshTimer = new Timer();
		// The first tick comes after 500 ms, then one every BLE_RESULT_REFRESH_TIME ms; with 1000
		// the ticks come at 500, 1500, 2500 ms and so on. Timer runs on its own thread, so each
		// tick posts to handler.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						mHanabee.scanLeDevice(false);
						mHanabee.scanLeDevice(true);
					}
				});
			}
		}, 500, BLE_RESULT_REFRESH_TIME);
	}
	
	private void stopLeScan() {
		stopServiceLeScan();
		if (refreshTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is set to null and the
			// next start creates a fresh one.
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}
	
	/**
	 * Synchronized on the instance, together with the other two proximity passes, so region state
	 * is updated by one pass at a time. Each matching region gets the current callback, the RSSI
	 * and the MAC.
	 */
	private synchronized void processProximity(String uuid16, int major, int minor, int rssi, String mac) {
		ArrayList<ProximityRegionInfo> foundRegionList = getProximityRegion(uuid16, major, minor);
		if (foundRegionList == null || foundRegionList.size() == 0) {
			return;
		}
		for (ProximityRegionInfo pi : foundRegionList) {
			pi.returnStateEvent(this.callback, rssi, mac);
		}
	}
	
	private synchronized void processProximity(String mac, int rssi){
		ArrayList<ProximityRegionInfo> foundRegionList = getProximityRegion(mac);
		if (foundRegionList == null || foundRegionList.size() == 0) {
			return;
		}
		for (ProximityRegionInfo pi : foundRegionList) {
			pi.returnStateEvent(this.callback, rssi, mac);
		}
	}
	
	/**
	 * Runs once per Timer tick, posted through handler. Every region gets the callback so it can
	 * report vanished or expired events.
	 */
	private synchronized void processVanishedAndExpired() {
		ArrayList<ProximityRegionInfo> allRegionList = getAllProximityRegion();
		if (allRegionList == null || allRegionList.size() == 0) {
			return;
		}
		for (ProximityRegionInfo pi : allRegionList) {
			pi.processVanishedAndExpired(this.callback);
		}
	}

	/**
	 * Returns null when no ProximityList is set. Callers treat null and an empty list alike and do
	 * nothing.
	 */
	private ArrayList<ProximityRegionInfo> getProximityRegion(String uuid16, int major, int minor) {
		if(proximityList != null) {
			return proximityList.getProximityRegion(uuid16, major, minor);
		}else {
			return null;
		}
	}
	
	private ArrayList<ProximityRegionInfo> getProximityRegion(String mac) {
		if(proximityList != null) {
			return proximityList.getProximityRegion(mac);
		}else {
			return null;
		}
	}
	
	private ArrayList<ProximityRegionInfo> getAllProximityRegion() {
		if(proximityList != null) {
			return proximityList.getAllProximityRegion();
		}else {
			return null;
		}
	}


	/**
	 * Implemented in the hnbsdk library. It gets the MAC as a number and the raw record; a null
	 * return makes handleMessage skip beacon parsing.
	 */
	private native byte[] decode(long macaddr, byte[] param);

	private byte[] getDecoded(long macAddr, byte[] scanRecord){
		return this.decode(macAddr, scanRecord);
	}
	/**
	 * Delegates to myTagManager, which stays null if initBLE returned early for a missing BLE
	 * feature.
	 */
	private ArrayList<BleScanResultData> removeContainerGC() {
		return myTagManager.removeContainerGC();
	}

	private void myRefreshGcTimer() {
		myTagManager.myRefreshGcTimer();
	}

	/**
	 * Writes each of the first count bytes as two uppercase hex digits and a comma. For example,
	 * {0x0A, -1} with count 2 gives "0A,FF,". count must not exceed the array length.
	 */
	private String ByteArrayToHexString(byte[] tx_data, int count) {
		String temp_string = "";
		int index = 0;
		for (index = 0; index < count; index++) {
			temp_string += String.format("%02X,", tx_data[index]);
		}
		return temp_string;
	}

	public ProximityList getProximityList() {
		return proximityList;
	}

	/**
	 * Setting null turns off all three proximity passes, since the region lookups then return
	 * null.
	 */
	public void setProximityList(ProximityList proximityList) {
		this.proximityList = proximityList;
	}
	
	/**
	 * This writes the static interval that the timers take when they are next started.
	 */
	public void setScanInterval(int interval){
		// While scanning, the Timer keeps its old period. A repeated start returns early, so the
		// new value takes effect only after stopHanabee and a new start.
		Hanabee.BLE_RESULT_REFRESH_TIME = interval;
	}
	public void startHanabee(HanabeeResultCallback callback) {
		// Marked running even when the start is held back waiting for the service connection.
		mIsRunning = true;
		this.callback = callback;
		startLeScan();
	}
	/**
	 * Does nothing until startHanabee has supplied a callback, and it reuses that callback.
	 */
	public void restartHanabee(){
		if (callback != null){
			mIsRunning = true;
			startLeScan();
		}
	}
	public void stopHanabee() {
		// The Timer and the service scan are stopped, but the callback stays set, so
		// restartHanabee can resume with it.
		mIsRunning = false;
		// A start still waiting for the service is dropped too.
		isNoServiceAtStartScan = false;
		stopLeScan();
	}

	/**
	 * These accessors read and write static fields of EventRules directly, so a change applies to
	 * the whole process and not to one instance.
	 */
	public static boolean getIS_USE_APPROACH() {
		return EventRules.IS_USE_APPROACH;
	}

	public static boolean getIS_USE_STAYOUT() {
		return EventRules.IS_USE_STAYOUT;
	}
	
	public static boolean getIS_USE_ENTER() {
		return EventRules.IS_USE_ENTER;
	}

	public static boolean getIS_USE_APPEAR() {
		return EventRules.IS_USE_APPEAR;
	}
	public static boolean getIS_USE_STAYIN() {
		return EventRules.IS_USE_STAYIN;
	}
	public static boolean getIS_USE_LEAVE() {
		return EventRules.IS_USE_LEAVE;
	}
	public static boolean getIS_USE_VANISH() {
		return EventRules.IS_USE_VANISH;
	}
	public static boolean getIS_USE_EXPIRED() {
		return EventRules.IS_USE_EXPIRED;
	}
	/**
	 * The flags are stored as given with no check on whether scanning is running.
	 */
	public static void setIS_USE_APPROACH(boolean IS_USE_APPROACH) {
		EventRules.IS_USE_APPROACH = IS_USE_APPROACH;
	}
	public static void setIS_USE_STAYOUT(boolean IS_USE_STAYOUT) {
		EventRules.IS_USE_STAYOUT = IS_USE_STAYOUT;
	}
	public static void setIS_USE_ENTER(boolean IS_USE_ENTER) {
		EventRules.IS_USE_ENTER = IS_USE_ENTER;
	}
	public static void setIS_USE_APPEAR(boolean IS_USE_APPEAR) {
		EventRules.IS_USE_APPEAR = IS_USE_APPEAR;
	}
	public static void setIS_USE_STAYIN(boolean IS_USE_STAYIN) {
		EventRules.IS_USE_STAYIN = IS_USE_STAYIN;
	}
	public static void setIS_USE_LEAVE(boolean IS_USE_LEAVE) {
		EventRules.IS_USE_LEAVE = IS_USE_LEAVE;
	}
	public static void setIS_USE_VANISH(boolean IS_USE_VANISH) {
		EventRules.IS_USE_VANISH = IS_USE_VANISH;
	}
	public static void setIS_USE_EXPIRED(boolean IS_USE_EXPIRED) {
		EventRules.IS_USE_EXPIRED = IS_USE_EXPIRED;
	}

	public static int getAPPROACH_EVENT_COUNT() {
		return EventRules.APPROACH_EVENT_COUNT;
	}

	/**
	 * The numeric setters do no range checks; zero or negative values are stored as given.
	 */
	public static void setAPPROACH_EVENT_COUNT(int aPPROACH_EVENT_COUNT) {
		EventRules.APPROACH_EVENT_COUNT = aPPROACH_EVENT_COUNT;
	}

	public static int getAPPROACH_EVENT_TIME() {
		return EventRules.APPROACH_EVENT_TIME;
	}

	public static void setAPPROACH_EVENT_TIME(int aPPROACH_EVENT_TIME) {
		EventRules.APPROACH_EVENT_TIME = aPPROACH_EVENT_TIME;
	}

	public static int getSTAYOUT_EVENT_COUNT() {
		return EventRules.STAYOUT_EVENT_COUNT;
	}

	public static void setSTAYOUT_EVENT_COUNT(int sTAYOUT_EVENT_COUNT) {
		EventRules.STAYOUT_EVENT_COUNT = sTAYOUT_EVENT_COUNT;
	}

	public static int getSTAYOUT_EVENT_TIME() {
		return EventRules.STAYOUT_EVENT_TIME;
	}

	public static void setSTAYOUT_EVENT_TIME(int sTAYOUT_EVENT_TIME) {
		EventRules.STAYOUT_EVENT_TIME = sTAYOUT_EVENT_TIME;
	}

	/**
	 * The interval values, like the counts and times, go straight to EventRules.
	 */
	public static int getSTAYOUT_EVENT_INTERVAL() {
		return EventRules.STAYOUT_EVENT_INTERVAL;
	}

	public static void setSTAYOUT_EVENT_INTERVAL(int sTAYOUT_EVENT_INTERVAL) {
		EventRules.STAYOUT_EVENT_INTERVAL = sTAYOUT_EVENT_INTERVAL;
	}

	public static int getENTER_EVENT_COUNT() {
		return EventRules.ENTER_EVENT_COUNT;
	}

	public static void setENTER_EVENT_COUNT(int eNTER_EVENT_COUNT) {
		EventRules.ENTER_EVENT_COUNT = eNTER_EVENT_COUNT;
	}

	public static int getENTER_EVENT_TIME() {
		return EventRules.ENTER_EVENT_TIME;
	}

	public static void setENTER_EVENT_TIME(int eNTER_EVENT_TIME) {
		EventRules.ENTER_EVENT_TIME = eNTER_EVENT_TIME;
	}
	
	public static int getAPPEAR_EVENT_COUNT(){
		return EventRules.APPEAR_EVENT_COUNT;
	}
	
	public static void setAPPEAR_EVENT_COUNT(int aPPEAR_EVENT_COUNT){
		EventRules.APPEAR_EVENT_COUNT = aPPEAR_EVENT_COUNT;
	}
	
	public static int getAPPEAR_EVENT_TIME(){
		return EventRules.APPEAR_EVENT_TIME;
	}
	
	public static void setAPPEAR_EVENT_TIME(int aPPEAR_EVENT_TIME){
		EventRules.APPEAR_EVENT_TIME = aPPEAR_EVENT_TIME;
	}

	/** Application Rule ------ stay in */
	public static int getSTAYIN_EVENT_COUNT() {
		return EventRules.STAYIN_EVENT_COUNT;
	}
	public static void setSTAYIN_EVENT_COUNT(int sTAYIN_EVENT_COUNT) {
		EventRules.STAYIN_EVENT_COUNT = sTAYIN_EVENT_COUNT;
	}
	public static int getSTAYIN_EVENT_TIME() {
		return EventRules.STAYIN_EVENT_TIME;
	}
	public static void setSTAYIN_EVENT_TIME(int sTAYIN_EVENT_TIME) {
		EventRules.STAYIN_EVENT_TIME = sTAYIN_EVENT_TIME;
	}
	/**
	 * Same direct static pass-through as the other rule accessors.
	 */
	public static int getSTAYIN_EVENT_INTERVAL() {
		return EventRules.STAYIN_EVENT_INTERVAL;
	}
	public static void setSTAYIN_EVENT_INTERVAL(int sTAYIN_EVENT_INTERVAL) {
		EventRules.STAYIN_EVENT_INTERVAL = sTAYIN_EVENT_INTERVAL;
	}
	
	public static int getLEAVE_EVENT_COUNT() {
		return EventRules.LEAVE_EVENT_COUNT;
	}

	public static void setLEAVE_EVENT_COUNT(int lEAVE_EVENT_COUNT) {
		EventRules.LEAVE_EVENT_COUNT = lEAVE_EVENT_COUNT;
	}

	public static int getLEAVE_EVENT_TIME() {
		return EventRules.LEAVE_EVENT_TIME;
	}

	public static void setLEAVE_EVENT_TIME(int lEAVE_EVENT_TIME) {
		EventRules.LEAVE_EVENT_TIME = lEAVE_EVENT_TIME;
	}
	
	public static int getVANISH_EVENT_COUNT() {
		return EventRules.VANISH_EVENT_COUNT;
	}

	public static void setVANISH_EVENT_COUNT(int vANISH_EVENT_COUNT) {
		EventRules.VANISH_EVENT_COUNT = vANISH_EVENT_COUNT;
	}

	public static int getVANISH_EVENT_TIME() {
		return EventRules.VANISH_EVENT_TIME;
	}

	public static void setVANISH_EVENT_TIME(int vANISH_EVENT_TIME) {
		EventRules.VANISH_EVENT_TIME = vANISH_EVENT_TIME;
	}
	
	/**
	 * Reads the static field of EventRules each time, so it reflects any earlier setter call.
	 */
	public static int getEXPIRED_EVENT_COUNT() {
		return EventRules.EXPIRED_EVENT_COUNT;
	}

	public static void setEXPIRED_EVENT_COUNT(int eXPIRED_EVENT_COUNT) {
		EventRules.EXPIRED_EVENT_COUNT = eXPIRED_EVENT_COUNT;
	}

	public static int getEXPIRED_EVENT_TIME() {
		return EventRules.EXPIRED_EVENT_TIME;
	}

	public static void setEXPIRED_EVENT_TIME(int eXPIRED_EVENT_TIME) {
		EventRules.EXPIRED_EVENT_TIME = eXPIRED_EVENT_TIME;
	}
}

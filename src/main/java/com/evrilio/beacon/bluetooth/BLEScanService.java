/*
 * Runs Bluetooth LE scanning inside a bound service that clients drive with Messenger messages. A
 * start message stores the sender's replyTo and schedules a Timer whose ticks call startLeScan,
 * which begins an adapter scan unless one is already running and may post a timed stop on
 * mHandler. Each LE result is packed into a Bundle and sent back as MSG_SCAN_RESULT. Failures in
 * starting or stopping turn Bluetooth off, turn it on again a second later, and send MSG_ERROR.
 * Stop, unbind and onDestroy all end in stopLeScan, which clears the timed stop, the scan and the
 * timer.
 */
package com.evrilio.beacon.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.evrilio.beacon.util.HNBSDKLogWrapper;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class BLEScanService extends Service
{
    // System Functions-Started
    private static final String TAG = BLEScanService.class.getSimpleName();
    /**
     * True from a successful adapter startLeScan until stopLeScanOnce, an error or onDestroy
     * clears it.
     */
    private boolean isRunning = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here.
        return START_STICKY;
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    @Override
    public void onDestroy()
    {
        // A client that unbinds without MSG_UNBIND leaves the timer and the scan running.
        if (refreshTimer != null)
        {
            stopLeScan();
        }
        isRunning = false;
    }

    // System Functions-Ended

    // Bluetooth Scan Functions -Started
    private BluetoothAdapter mBluetoothAdapter;
    private Timer refreshTimer = null;
    /**
     * Length in milliseconds of one scan burst; it takes effect only when the refresh period is
     * longer, see stopLeScanOverPeriod.
     */
    private final int LONG_SCAN_PERIOD = 3050;

    /**
     * Message codes shared with clients: the first three arrive in msg.what, and the last two are
     * sent back on the replyTo Messenger.
     */
    static final int MSG_START_SCAN = 1010;
    static final int MSG_STOP_SCAN = 1020;
    static final int MSG_UNBIND = 1030;
    static final int MSG_SCAN_RESULT = 1040;
    static final int MSG_ERROR = 1050;

    /**
     * Every incoming message overwrites this, so results and errors go only to the Messenger of
     * the latest sender.
     */
    private Messenger mReplyToMessenger = null;
    /**
     * The Handler takes the Looper of the thread that builds the service, the main thread, so
     * client messages are handled there; returning false also lets the Handler's own handleMessage
     * run, which does nothing here.
     */
    final Messenger mMessenger = new Messenger(new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_START_SCAN:
                    // startLeScan and stopLeScanOnce both use this field, and it is made once, so a
                    // stop passes the callback that the scan registered even after a repeated start.
                    if (leScanCallback == null)
                    {
                        leScanCallback = new BluetoothAdapter.LeScanCallback()
                        {
                            @Override
                            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
                            {
                                sendScanResult(device, rssi, scanRecord);
                            }
                        };
                    }
                    HNBSDKLogWrapper.d(TAG, "IncomingHandler start scan");
                    mReplyToMessenger = msg.replyTo;
                    // A start while the timer runs only takes the new replyTo, so ticks do not pile up.
                    if (refreshTimer != null)
                    {
                        break;
                    }
                    // The first tick runs at once (delay 0), then one runs every
                    // BLE_RESULT_REFRESH_TIME ms on the Timer's own thread.
                    refreshTimer = new Timer();
                    refreshTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            startLeScan();
                        }
                    }, 0, Hanabee.BLE_RESULT_REFRESH_TIME);
                    break;
                case MSG_STOP_SCAN:
                    HNBSDKLogWrapper.d(TAG, "IncomingHandler stop scan");
                    mReplyToMessenger = msg.replyTo;
                    // Stop and unbind act alike: both cancel a pending timed stop, stop the scan
                    // and drop the timer, so a later start builds a new timer.
                    stopLeScan();
                    break;
                case MSG_UNBIND:
                    HNBSDKLogWrapper.d(TAG, "IncomingHandler unbind");
                    mReplyToMessenger = msg.replyTo;
                    stopLeScan();
                    break;
                default:
                    break;
            }
            return false;
        }
    }));

    /**
     * The isRunning flag keeps repeated timer ticks from starting the scan a second time. A null
     * adapter, for example before onBind or on a device without Bluetooth, ends in the
     * BLUETOOTH_FAIL branch. It runs on the Timer's thread and stopLeScanOnce on the handler's,
     * so both hold the service's lock.
     */
    public synchronized void startLeScan()
    {
        HNBSDKLogWrapper.d(TAG, "startLeScan");
        try
        {
            if (!isRunning)
            {
                mBluetoothAdapter.startLeScan(leScanCallback);
                isRunning = true;
            }
            // Runs on every tick, even when the scan was already running, so each tick may post
            // one more timed stop.
            stopLeScanOverPeriod();
        } catch (NullPointerException pe)
        {
            // A null adapter or callback surfaces as NullPointerException and is reported as
            // BLUETOOTH_FAIL; any other exception is reported as UNKNOWN_ERROR.
            isRunning = false;
            handleBluetoothError(Hanabee.ErrorCode.BLUETOOTH_FAIL, pe.toString());
        } catch (Exception e)
        {
            isRunning = false;
            handleBluetoothError(Hanabee.ErrorCode.UNKNOWN_ERROR, e.toString());
        }
    }

    // 블루투스 BLE 스캔 정지를 위한 Handler
    private Handler mHandler = new Handler();

    private BluetoothAdapter.LeScanCallback leScanCallback;

    public synchronized void stopLeScanOnce()
    {
        isRunning = false;
        mBluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * A stop is posted only when the refresh period exceeds LONG_SCAN_PERIOD. With a period of
     * 10000 ms, the scan runs about 3050 ms of each 10000 ms. With a period of 3000 ms, no stop is
     * posted and the scan keeps running, while isRunning stops each tick from starting it again.
     */
    public void stopLeScanOverPeriod()
    {
        // Stops scanning after a pre-defined scan period.
        if (Hanabee.BLE_RESULT_REFRESH_TIME > LONG_SCAN_PERIOD)
        {
            // The service is the token, so that stopLeScan can remove this timed stop.
            mHandler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                    HNBSDKLogWrapper.d(TAG, "stopLeScanOverPeriod");
                    stopLeScanOnce();
                }
            }, this, SystemClock.uptimeMillis() + LONG_SCAN_PERIOD);
        }
    }

    public void stopLeScan()
    {
        HNBSDKLogWrapper.d(TAG, "stopLeScan");
        try
        {
            // Removing by the service token drops any timed stop still pending, so it cannot fire
            // after the timer has been dropped.
            mHandler.removeCallbacksAndMessages(this);
            stopLeScanOnce();
            if (refreshTimer != null)
            {
                // cancel ends the tick schedule and purge drops the cancelled task; clearing the
                // field lets the next MSG_START_SCAN create a timer again.
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
        } catch (NullPointerException pe)
        {
            handleBluetoothError(Hanabee.ErrorCode.BLUETOOTH_FAIL, pe.toString());
        } catch (Exception e)
        {
            handleBluetoothError(Hanabee.ErrorCode.UNKNOWN_ERROR, e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is looked up on each bind, and the Messenger's binder is returned so the
        // client can send it the MSG_ codes.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        HNBSDKLogWrapper.d(TAG, "onUnbind");
        // When the last client unbinds, the service stops itself, which leads to onDestroy.
        stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Bundle keys for the replies: device, RSSI and raw scan record for MSG_SCAN_RESULT, and error
     * code and text for MSG_ERROR.
     */
    static final String SCAN_RESULT_DEVICE = "SCAN_RESULT_DEVICE";
    static final String SCAN_RESULT_RSSI = "SCAN_RESULT_RSSI";
    static final String SCAN_RESULT_SCANRECORD = "SCAN_RESULT_SCANRECORD";
    static final String SCAN_RESULT_ERROR_CODE = "SCAN_RESULT_ERROR_CODE";
    static final String SCAN_RESULT_ERROR_MESSAGE = "SCAN_RESULT_ERROR_MESSAGE";

    /**
     * Called from the LE scan callback once for each advertisement received, and each call sends
     * its own Message.
     */
    private void sendScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
    {
        final Bundle b = new Bundle();
        b.putParcelable(SCAN_RESULT_DEVICE, device);
        b.putInt(SCAN_RESULT_RSSI, rssi);
        b.putByteArray(SCAN_RESULT_SCANRECORD, scanRecord);
        final Message msg = Message.obtain(null, MSG_SCAN_RESULT);
        msg.setData(b);
        try
        {
            mReplyToMessenger.send(msg);
        } catch (RemoteException e)
        {
            // A client whose process has gone raises RemoteException; the result is then dropped
            // and scanning goes on.
            e.printStackTrace();
        }
    }
    // Bluetooth Scan Functions -Ended

    private void handleBluetoothError(Hanabee.ErrorCode errorCode, String errorMessage)
    {
        // Clearing the flag lets the next timer tick try startLeScan again once Bluetooth is back.
        isRunning = false;
        // The adapter may still be null here, so it is looked up again before Bluetooth is turned
        // off.
        if (mBluetoothAdapter == null)
        {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter != null)
        {
            mBluetoothAdapter.disable();
            // Bluetooth 에러가 발생한 경우, 1초뒤에 다시 Bluetooth를 활성화한다.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mBluetoothAdapter.enable();
                }
            }, 1000);
        }
        // The error reaches the client at once, without waiting for Bluetooth to come back on.
        sendErrorMessage(errorCode, errorMessage);
    }

    private void sendErrorMessage(Hanabee.ErrorCode errorCode, String errorMessage)
    {
        final Bundle b = new Bundle();
        // The enum is stored as Serializable, so the client reads it with getSerializable and
        // casts it to Hanabee.ErrorCode.
        b.putSerializable(SCAN_RESULT_ERROR_CODE, errorCode);
        b.putString(SCAN_RESULT_ERROR_MESSAGE, errorMessage);
        final Message msg = Message.obtain(null, MSG_ERROR);
        msg.setData(b);
        try
        {
            mReplyToMessenger.send(msg);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}

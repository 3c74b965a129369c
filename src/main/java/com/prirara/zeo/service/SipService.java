/*
 * Runs a SIP dialer's background work as an Android service. It hands bound clients a binder built
 * around itself, keeps the active SIP session objects in static fields, and turns results from
 * callbacks into broadcasts limited to its own package. Tasks run one at a time on a single shared
 * HandlerThread through TaskHandler, which getExecutor creates on first use. The static forward
 * helpers let callback code that holds only a service reference trigger those broadcasts.
 * onDestroy stops whichever agents are set and then ends the process.
 */
package com.prirara.zeo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import app.sip.ipc.SipServiceInterface;
import app.log.Logger;
import app.sip.control.FetchResultCallback;
import app.sip.control.SipServiceListener;
import app.sip.control.SipSettings;
import app.voip.BalanceChecker;
import app.voip.CallListener;
import app.voip.CallSession;
import app.voip.DialerSession;
import app.voip.OpcodeChecker;
import app.text.StringHelper;

import java.lang.ref.WeakReference;

public class SipService extends Service {
    /**
     * Static, so every TaskHandler in the process shares this one thread, and it outlives
     * individual service instances until the process dies.
     */
    public static HandlerThread executorThread;
    public static Logger logger = new Logger(SipService.class);

    public static CallSession callSession;
    public static BalanceChecker balanceChecker;
    public static OpcodeChecker opcodeChecker;
    public static DialerSession sipRegistrar;

    public CallListener listener;

    public TaskHandler executor;
    /**
     * Built during construction with this service; onCreate later casts it back to
     * SipServiceListener, so this field must keep holding that type.
     */
    public final SipServiceInterface.Stub binder = new SipServiceListener(this);


    public String sipUser;
    public String sipPassword;
    public String opcode;
    public String sipProxy;
    public String sipHost;
    public String opcodeServer;

    public SipService() {
        this.listener = new FetchResultCallback(this);
    }

    public static class TaskHandler extends Handler {
        /**
         * Holds the service weakly, so messages still queued on the long-lived thread do not by
         * themselves keep the service reachable.
         */
        public WeakReference<SipService> serviceRef;

        public TaskHandler(SipService service) {
            // The super call must come first, so the thread is started inside it through the
            // static helper; getLooper waits until the thread's looper is ready.
            super(startExecutorThread().getLooper());
            serviceRef = new WeakReference<>(service);
        }

        // Lazily creates the shared executor thread before the looper is needed
        private static HandlerThread startExecutorThread() {
            if (executorThread == null) {
                executorThread = new HandlerThread("SipService.Executor");
                executorThread.start();
            }
            return executorThread;
        }

        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof Runnable) {
                Runnable task = (Runnable) obj;
                // Catching Throwable logs a failing task and keeps the looper running, so later
                // queued tasks still execute.
                try {
                    task.run();
                } catch (Throwable e) {
                    logger.logError("run task: " + task, e);
                }
            } else {
                // Messages that do not carry a Runnable are never executed.
                StringHelper.concatObject("SipServiceExecutor can't handle msg: ", msg);
            }
        }

        public void execute(Runnable task) {
            // Message.obtain reuses a pooled message with what 0 and the task as obj; sendToTarget
            // queues it, so tasks run in submission order on the executor thread.
            Message.obtain(this, 0, task).sendToTarget();
        }
    }

    /**
     * Each call copies the current values from the SipSettings singleton, so calling it again
     * picks up changed settings; until the first call these fields are null.
     */
    public void loadConfig() {
        sipUser = SipSettings.getInstance().user;
        sipPassword = SipSettings.getInstance().password;
        opcode = SipSettings.getInstance().opcode;
        sipProxy = SipSettings.getInstance().outboundHost;
        sipHost = SipSettings.getInstance().sipHost;
    }

    @Override
    public void onCreate() {
        try {
            SipServiceListener serviceListener = (SipServiceListener) this.binder;
            // A RemoteException from connect is swallowed, and super.onCreate still runs
            // afterwards.
            serviceListener.connect();
        } catch (RemoteException e) {
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Each agent is stopped only when its static field has been set, so a service that never
        // started a session skips that step.
        if (callSession != null) {
            CallSession.sharedAgent.stop();
        }
        if (sipRegistrar != null) {
            sipRegistrar.terminate();
            sipRegistrar.cancel();
        }
        if (opcodeChecker != null) {
            opcodeChecker.agent.stop();
            stopSelf();
        }
        if (balanceChecker != null) {
            balanceChecker.agent.stop();
            stopSelf();
        }
        stopSelf();
        // Killing the process also discards every static field, so a later start begins with null
        // sessions and a new executor thread.
        Process.killProcess(Process.myPid());
        stopForeground(false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent and
        // flags are not read.
        return START_STICKY;
    }

    /**
     * Passes the values through unchanged to the instance method; the other three helpers below
     * follow the same pattern.
     */
    public static void forwardCallStatus(SipService service, int callStatus, int sig_status, String sig_reason, int signal_type) {
        service.broadcastCallStatus(callStatus, sig_status, sig_reason, signal_type);
    }

    public static void forwardSignalBalance(SipService service, int sig_status, String sig_reason, int signal_type, String signal_msg) {
        service.broadcastSignalBalance(sig_status, sig_reason, signal_type, signal_msg);
    }

    public static void forwardStartResponse(SipService service, int sig_status, String sig_reason, int signal_type, String udpresponse) {
        service.broadcastStartResponse(sig_status, sig_reason, signal_type, udpresponse);
    }

    public static void forwardUdpResponse(SipService service, int sig_status, String sig_reason, int signal_type, String udpresponse) {
        service.broadcastUdpResponse(sig_status, sig_reason, signal_type, udpresponse);
    }

    /**
     * Created on the first call and reused after that; every handler posts to the shared executor
     * thread.
     */
    public TaskHandler getExecutor() {
        if (this.executor == null) {
            this.executor = new TaskHandler(this);
        }
        return this.executor;
    }

    /**
     * Setting the package limits delivery to this app's receivers. The three home-receiver
     * broadcasts share the sig_status, Signal_type and sig_reason keys and differ only in their
     * extra payload key.
     */
    public final void broadcastCallStatus(int callStatus, int sig_status, String sig_reason, int signal_type) {
        Intent callStatusBroadcastIntent = new Intent();
        callStatusBroadcastIntent.setAction("com.mars.dialer.homereceiver");
        callStatusBroadcastIntent.setPackage(getPackageName());
        callStatusBroadcastIntent.putExtra("SIG_CALL_STATUS", callStatus);
        callStatusBroadcastIntent.putExtra("sig_status", sig_status);
        callStatusBroadcastIntent.putExtra("Signal_type", signal_type);
        callStatusBroadcastIntent.putExtra("sig_reason", sig_reason);
        sendBroadcast(callStatusBroadcastIntent);
    }

    public final void broadcastSignalBalance(int sig_status, String sig_reason, int signal_type, String signal_msg) {
        Intent balanceBroadcastIntent = new Intent();
        balanceBroadcastIntent.setAction("com.mars.dialer.homereceiver");
        balanceBroadcastIntent.setPackage(getPackageName());
        balanceBroadcastIntent.putExtra("sig_status", sig_status);
        balanceBroadcastIntent.putExtra("Signal_type", signal_type);
        balanceBroadcastIntent.putExtra("sig_reason", sig_reason);
        balanceBroadcastIntent.putExtra("Signal_sip_bal", signal_msg);
        sendBroadcast(balanceBroadcastIntent);
    }

    public final void broadcastUdpResponse(int sig_status, String sig_reason, int signal_type, String udpresponse) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mars.dialer.homereceiver");
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("sig_status", sig_status);
        broadcastIntent.putExtra("Signal_type", signal_type);
        // Calling toString on a null udpresponse throws NullPointerException, so callers must pass
        // a non-null string.
        broadcastIntent.putExtra("udpresponse", udpresponse.toString());
        broadcastIntent.putExtra("sig_reason", sig_reason);
        sendBroadcast(broadcastIntent);
    }

    public final void broadcastStartResponse(int sig_status, String sig_reason, int signal_type, String udpresponse) {
        Intent start = new Intent();
        // Uses a separate start-receiver action, so it reaches different receivers than the other
        // three broadcasts.
        start.setAction("com.mars.dialer.startreceiver");
        start.setPackage(getPackageName());
        start.putExtra("sig_status", sig_status);
        start.putExtra("Signal_type", signal_type);
        start.putExtra("udpresponse", udpresponse.toString());
        start.putExtra("sig_reason", sig_reason);
        sendBroadcast(start);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder instance on every bind.
        return this.binder;
    }

    @Override
    public void onStart(Intent intent, int flags) {
        super.onStart(intent, flags);
    }
}

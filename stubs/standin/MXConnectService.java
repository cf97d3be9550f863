package standin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stands in for the MX Connect app's bound service (an app that can't be had here), in front of a
 * {@link DmccDevice}. Its Messenger answers REGISTER (100) with CONNECTED (1001), or with
 * CONNECTION_FAILED (1005) while told to refuse; DATA (102) carries DMCC bytes both ways; BATTERY
 * (103) is kept; UNREGISTER (101) lets the client go; {@link #sendDisconnected} sends DISCONNECTED
 * (1002). Messages are handled on the main looper.
 * The host registers it for bindService and for the package lookup under {@link #COMPONENT}.
 */
public class MXConnectService extends Service {
  public static final ComponentName COMPONENT = new ComponentName("com.solvilio.mxconnect", "com.solvilio.mxconnect.service.MXConnectService");

  private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));
  private final DmccDevice device = new DmccDevice("STANDIN-CODE", this::toClient);
  private volatile Messenger client;
  private volatile boolean refusing;
  private volatile int batteryPercentage = -1;

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

  public DmccDevice getDevice() {
    return device;
  }

  /** While true, REGISTER is answered with CONNECTION_FAILED. */
  public void setRefusing(boolean refusing) {
    this.refusing = refusing;
  }

  /** The last BATTERY percentage the client reported, -1 before any. */
  public int getBatteryPercentage() {
    return batteryPercentage;
  }

  /** True while a client is registered. */
  public boolean hasClient() {
    return client != null;
  }

  /** The reader went away: tells the client DISCONNECTED and lets it go. */
  public void sendDisconnected() {
    send(Message.obtain(null, 1002));
    client = null;
  }

  private boolean handle(Message msg) {
    switch (msg.what) {
      case 100:
        client = msg.replyTo;
        send(Message.obtain(null, refusing ? 1005 : 1001));
        if (refusing)
          client = null;
        return true;
      case 101:
        client = null;
        return true;
      case 102:
        byte[] data = msg.getData().getByteArray("data");
        device.receive(data, 0, data.length);
        return true;
      case 103:
        batteryPercentage = msg.getData().getInt("battery_percentage", -1);
        return true;
      default:
        return false;
    }
  }

  private void toClient(byte[] bytes) {
    Message msg = Message.obtain(null, 102);
    Bundle bundle = new Bundle();
    bundle.putByteArray("data", bytes);
    msg.setData(bundle);
    send(msg);
  }

  private void send(Message msg) {
    Messenger to = client;
    try {
      if (to != null)
        to.send(msg);
    } catch (RemoteException gone) {
    }
  }
}

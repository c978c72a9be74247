package device;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the system stand-in: Robolectric records a bind like a start, so this shadow notes, in
 * order, each start, stop and bind of a service that the app asks for, for Device to carry out.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceCalls extends ShadowContextImpl {

    /** One call: "start", "stop" or "bind", its intent, and for a bind the bind itself. */
    static final List<Object[]> calls = new ArrayList<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        calls.add(new Object[]{"start", service});
        return super.startService(service);
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        calls.add(new Object[]{"start", service});
        return super.startForegroundService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        calls.add(new Object[]{"stop", service});
        return super.stopService(service);
    }

    /** The system binds later, after the calls before this one: Device hands the binder on then. */
    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        calls.add(new Object[]{"bind", service, (Runnable) () -> super.bindService(service, conn, flags)});
        return true;
    }
}

/*
 * Stand-in for the phone's OAID (open anonymous device id) service, which is part of the device and
 * can't be had here. Like the real service it answers asynchronously; the id is made once per
 * install and kept in the app's own preferences.
 */
package stubs.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OaidService {

    public interface Listener {
        void onOaid(String oaid);
    }

    private OaidService() {
    }

    public static void getOaid(final Context context, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onOaid(readOrMake(context.getApplicationContext()));
            }
        }, "oaid").start();
    }

    private static synchronized String readOrMake(Context context) {
        SharedPreferences sp = context.getSharedPreferences("stub_oaid", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }
}

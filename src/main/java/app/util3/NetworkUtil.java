/*
 * Reports whether a fixed host answers a reachability check within two seconds; any exception
 * counts as unreachable.
 */
package app.util3;

import java.net.InetAddress;

public class NetworkUtil {

    public static boolean isHostReachable() {
        boolean netWorkOk = false;
        try {
            netWorkOk = InetAddress.getByName("server.example").isReachable(2000);
        } catch (Exception e) {
        }
        return netWorkOk;
    }
}

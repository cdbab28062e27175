package fileutil;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads small system files such as /sys/class/net/eth0/address.
 */
public class SysFileReader {

    /**
     * Returns the whole file as text, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new FileReader(path)) {
            char[] buf = new char[256];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }
}

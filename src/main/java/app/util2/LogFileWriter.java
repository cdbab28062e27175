/*
 * Appends timestamped lines to a per-day text file under CacheDirs.getLogDir, choosing the file
 * name from a position code. Nothing is written unless external storage is mounted.
 */
package app.util2;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.files2.CacheDirs;

public class LogFileWriter {
    private static final String logDirectory;

    public LogFileWriter() {
    }

    /**
     * The pattern gives month, day, hours, minutes and seconds with no year, and the result
     * prefixes each written line.
     */
    private static String formatTimestamp() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MMdd_HHmmss");
        return formatter.format(date);
    }

    public static void writeLog(int position, String message) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            File logDir = CacheDirs.getLogDir();
            if (!logDir.exists()) {
                Log.i("bin", "wirteMessageToSd result=" + logDir.mkdirs());
            }
            // Calendar fields 2 and 5 are MONTH, which is zero-based and so gets plus one, and
            // DAY_OF_MONTH. They are joined without padding, so month index 2 and day 7 give 37.
            String today = "" + (Calendar.getInstance().get(2) + 1) + Calendar.getInstance().get(5);
            File file = null;
            // Only codes 1 and 2 select a file; any other position leaves file null, and the
            // method returns without writing.
            switch (position) {
            case 1:
                file = new File(CacheDirs.getLogDir(), File.separator + "video_player_log_" + today + ".txt");
                Log.i("bin", "wirteMessageToSd path=" + file.getAbsolutePath());
                break;
            case 2:
                file = new File(CacheDirs.getLogDir(), File.separator + "update_log_" + today + ".txt");
                Log.i("bin", "wirteMessageToSd path=" + file.getAbsolutePath());
            }

            if (file == null) {
                return;
            }

            // A failure to create the file is printed and ignored; the FileWriter below then tries
            // to create it again.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                String date = formatTimestamp();
                String content = date + ":" + message + "\n";
                // Append mode keeps earlier lines, and the finally block closes the writer even
                // when write throws.
                FileWriter writer = new FileWriter(file, true);
                try {
                    writer.write(content);
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    static {
        String storageRoot = String.valueOf(Environment.getExternalStorageDirectory());
        String separator = File.separator;
        logDirectory = storageRoot + separator + "ExampleApp" + File.separator + "Log";
    }
}

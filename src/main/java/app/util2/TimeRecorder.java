/*
 * Collects labeled timestamps under one name and renders them as a single line for timing code
 * paths; the adding, clearing and printing methods share a lock on the instance.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class TimeRecorder {
    private ArrayList<Record> records = new ArrayList<>();
    private String name;

    public TimeRecorder(String name) {
        this.name = name;
    }

    public synchronized void addRecord(String recordName) {
        Record r = new Record();
        r.label = recordName;
        r.timeMillis = System.currentTimeMillis();
        records.add(r);
    }

    public synchronized void clear() {
        records.clear();
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("TimeRecord ");
        sb.append(name).append(" :");

        // first holds the previous record's time, not the first record's. The opening record
        // prints as a formatted wall-clock time and each later one as milliseconds since its
        // predecessor, so records at t, t+120 and t+450 print 120 and 330 after the first.
        long first = 0;
        Iterator<Record> iterator = records.iterator();

        while(iterator.hasNext()) {
            Record r = iterator.next();
            if (first == 0L) {
                SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
                formatter.applyPattern("yyyyMMdd HH:mm:ss");
                sb.append("[").append(r.label).append(":").append(formatter.format(r.timeMillis)).append("]");
            } else {
                sb.append("[").append(r.label).append(":").append(r.timeMillis - first).append("]");
            }

            first = r.timeMillis;
        }

        return sb.toString();
    }

    public boolean isEmpty() {
        return this.records.size() == 0;
    }

    private class Record {
        String label;
        long timeMillis;

        private Record() {
        }
    }
}

/*
 * Plain mutable holder for a list position, title, pick code, file name and thumbnail, all public
 * and filled in by the constructor.
 */
package model;

public class Record {

    public int position;
    public String title;
    public String pickCode;
    public String fileName;
    public String thumbnail;

    public Record(int position, String title, String subtitle, String
            pickCode, double currentTime, String fileName, String thumbnail) {
        this.position = position;
        this.title = title;
        this.pickCode = pickCode;
        this.fileName = fileName;
        this.thumbnail = thumbnail;
    }
}

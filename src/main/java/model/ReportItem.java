package model;

import com.melverel.box.androidclient.R;

import app.util2.ResourceUtil;

/**
 * One row of the help/feedback list: a report reason and whether it carries a red dot.
 */
public class ReportItem {

    /**
     * The reasons with the tag id the log server files them under (as BugReportReasonFragment
     * sends them: network 1, crash 2, file open 3, other 0, login reasons 4 to 7).
     */
    public enum ReportItemType {
        Login_QRCode(R.string.bugreport_reason_qrcode_show, 4),
        Login_LoginFail(R.string.bugreport_reason_qrcode_scan_login, 5),
        Login_CodeLoginFail(R.string.bugreport_reason_bindcode_login, 6),
        Login_Other(R.string.bugreport_reason_other, 7),
        Report_Network(R.string.bugreport_reason_network, 1),
        Report_FileNotOpen(R.string.bugreport_reason_file_cannt_open, 3),
        Report_Exit(R.string.bugreport_reason_crash, 2),
        Report_Other(R.string.bugreport_reason_other, 0);

        private final int titleRes;
        private final int tagId;

        ReportItemType(int titleRes, int tagId) {
            this.titleRes = titleRes;
            this.tagId = tagId;
        }

        public int getTagId() {
            return tagId;
        }
    }

    private final ReportItemType type;
    private final int redDot;

    public ReportItem(ReportItemType type, int redDot) {
        this.type = type;
        this.redDot = redDot;
    }

    public ReportItemType getType() {
        return type;
    }

    public String getTitle() {
        return ResourceUtil.getString(type.titleRes);
    }

    /** the reasons carry no value text */
    public String getValue() {
        return null;
    }

    public boolean hasRedDot() {
        return redDot > 0;
    }
}

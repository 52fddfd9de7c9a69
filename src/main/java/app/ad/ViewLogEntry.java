package app.ad;

import java.io.Serializable;
import java.util.Date;

/**
 * One ad view's log, stored by ViewLogStore until its body is uploaded. The token is the view's vt, so
 * one view is logged once.
 */
public class ViewLogEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String token;
    public final String body;
    public Boolean sent;
    public final Date time;

    public ViewLogEntry(String zoneId, String campaignId, String creativeId, String viewTime, boolean incomplete, String vt, String body, Boolean sent, Date time) {
        this.token = vt;
        this.body = body;
        this.sent = sent;
        this.time = time;
    }
}

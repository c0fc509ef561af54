package jp.obnotia.vamp.expiry;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class ExpiringValue implements Serializable {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private String timestamp;
    private final int ttl;
    public final Object value;

    public ExpiringValue(Object value, int ttl) {
        this.value = value;
        this.ttl = ttl;
        // Stored as text with whole-second precision, so expiry counts from the start of the
        // creation second: created at 12:00:00.900 with ttl 60, it expires at 12:01:00.000.
        // SimpleDateFormat is not thread-safe, so every use of the shared one holds its lock.
        synchronized (dateFormat) {
            this.timestamp = dateFormat.format(new Date());
        }
    }

    private Date calculateExpiry() {
        Date expiry = null;
        try {
            Date parsed;
            synchronized (dateFormat) {
                parsed = dateFormat.parse(timestamp);
            }
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(parsed);
            cal.add(Calendar.SECOND, ttl);
            expiry = cal.getTime();
        } catch (ParseException e) {
            // nop
        }
        return expiry;
    }

    /**
     * Returns false when the stored timestamp cannot be parsed back.
     */
    public final boolean isValid() {
        Date expires = calculateExpiry();
        if (expires != null) {
            return new Date().before(expires);
        }
        return false;
    }
}

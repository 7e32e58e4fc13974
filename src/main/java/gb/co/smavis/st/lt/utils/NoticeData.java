/*
 * Serializable holder for one notice, with all eight fields kept as strings. NoticeManager fills
 * it from, and writes it to, a semicolon-separated string in field order, with category first and
 * content last. The times and the repeat period are parsed only when isWithinPeriod and
 * storeNextShowDate use them.
 */
package gb.co.smavis.st.lt.utils;

import java.io.Serializable;

public class NoticeData implements Serializable {

    private String category;
    private String userId;
    private String code;
    /**
     * Two-digit code from 00 to 08 that selects how showNotice presents the notice.
     */
    private String displayType;
    /**
     * Text in yyyyMMddHH form, and the end time uses the same form.
     */
    private String startTime;
    private String endTime;
    /**
     * Number of days between showings; storeNextShowDate treats 99 and 0 as special values.
     */
    private String repeatPeriod;
    private String content;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRepeatPeriod() {
        return repeatPeriod;
    }

    public void setRepeatPeriod(String repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

}

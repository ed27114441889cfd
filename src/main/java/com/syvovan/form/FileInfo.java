/*
 * A plain mutable record of one file's fields, with one getter/setter pair per field and a
 * toString for logging. It holds no logic and does no validation: setters store whatever they
 * receive, null strings included. The two times are kept as plain strings, and no format is
 * checked.
 */
package com.syvovan.form;

public class FileInfo {
    private int sn;
    /**
     * The only field held as a long, so values beyond the int range fit; every other numeric field
     * is an int.
     */
    private long file_sn;
    private int yw_code;
    private int user_sn;
    private String file_name;
    private int td_sn;
    private int file_type;
    private int mobile_count;
    /**
     * Kept as a String as given, never parsed, so any format the caller supplies is kept
     * unchanged.
     */
    private String create_time;
    private String update_time;
    private int status;

    @Override
    public String toString() {
        // Builds one bracketed, pipe-separated line from the fields; a null string field appears
        // as "null" through string concatenation.
        return "FileInfo:[sn = " + sn + " | yw_code = " + yw_code + " | user_sn = " + user_sn + " | file_name = " + file_name 
                + " | td_sn = " + td_sn + " | file_type = " + file_type + " | mobile_count = " + mobile_count
                + " | create_time = " + create_time + " | update_time = " + update_time
                + " | status = " + status + "]";
    }

    public void setSn(int sn) {
        this.sn = sn;
    }
    public int getSn() {
        return sn;
    }
    public int getYw_code() {
        return yw_code;
    }
    public void setYw_code(int ywCode) {
        yw_code = ywCode;
    }
    public String getFile_name() {
        return file_name;
    }
    public void setFile_name(String fileName) {
        file_name = fileName;
    }
    public int getTd_sn() {
        return td_sn;
    }
    public void setTd_sn(int tdSn) {
        td_sn = tdSn;
    }
    public int getFile_type() {
        return file_type;
    }
    public void setFile_type(int fileType) {
        file_type = fileType;
    }
    public int getMobile_count() {
        return mobile_count;
    }
    public void setMobile_count(int mobileCount) {
        mobile_count = mobileCount;
    }
    public String getCreate_time() {
        return create_time;
    }
    public void setCreate_time(String createTime) {
        create_time = createTime;
    }
    public String getUpdate_time() {
        return update_time;
    }
    public void setUpdate_time(String updateTime) {
        update_time = updateTime;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser_sn(int user_sn) {
        this.user_sn = user_sn;
    }
    public int getUser_sn() {
        return user_sn;
    }

    public void setFile_sn(long file_sn) {
        this.file_sn = file_sn;
    }
    public long getFile_sn() {
        return file_sn;
    }
}

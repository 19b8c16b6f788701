/*
 * Holds the signed-in user's profile as one process-wide instance, read lazily from MMKV as JSON
 * on the first getInstance. Setters change only that instance in memory. save writes it back and
 * makes it the current one, and clear removes the stored copy so that the next getInstance starts
 * from an empty object.
 */
package com.calnelix.yxt.http.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;

/**
 * desc   : 本地用户数据: the user info the server returns (user/info), kept in MMKV as JSON
 */
public class UserLocalData {

    private static final String KEY = "UserLocalData";
    private static final Gson GSON = new Gson();
    /**
     * Shared cache of the instance; null until the first getInstance and again after clear.
     */
    private static UserLocalData current;

    private String userId;
    private String name;
    /**
     * The JSON key is mobile both when the server's data is read and when the object is saved.
     */
    @SerializedName("mobile")
    private String phone;
    private String avatar;
    /** "1" student, "2" teacher */
    private String identity;
    private String school;
    private String grade;
    private int gradeId;
    private int termId;
    private String gradeName;
    private String major;
    /**
     * These lists start empty for an object built here, and JSON that omits the key keeps that
     * empty list.
     */
    private ArrayList<MajorBean> majors = new ArrayList<>();
    private ArrayList<MajorBean> gradeList = new ArrayList<>();
    private String musical;
    private String studentNumber;
    private String jobNumber;
    private boolean graduate;
    private boolean anonymous;
    private boolean statisticsVisible;
    private boolean faceOpen;

    public static UserLocalData getInstance() {
        if (current == null) {
            String text = MMKV.defaultMMKV().decodeString(KEY, null);
            // With nothing stored, an empty object is returned but not written, so it is lost
            // unless save is called.
            current = text == null ? new UserLocalData() : GSON.fromJson(text, UserLocalData.class);
        }
        return current;
    }

    public static void clear() {
        MMKV.defaultMMKV().removeValueForKey(KEY);
        current = null;
    }

    public void save() {
        // Serializes every field of this object, so a change made through a setter persists only
        // after this call.
        MMKV.defaultMMKV().encode(KEY, GSON.toJson(this));
        current = this;
    }

    /**
     * Compares text, so a null identity makes both isStudent and isTeacher false.
     */
    public boolean isStudent() { return "1".equals(identity); }

    public boolean isTeacher() { return "2".equals(identity); }

    public boolean isFaceOpen() { return faceOpen; }

    public boolean isGraduate() { return graduate; }

    public boolean isAnonymous() { return anonymous; }

    public boolean isStatisticsVisible() { return statisticsVisible; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getName() { return name; }

    public String getPhone() { return phone; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getSchool() { return school; }

    public String getGrade() { return grade; }

    public int getGradeId() { return gradeId; }

    public int getTermId() { return termId; }

    public String getGradeName() { return gradeName; }

    public String getMajor() { return major; }

    public ArrayList<MajorBean> getMajors() { return majors; }

    public ArrayList<MajorBean> getGradeList() { return gradeList; }

    public String getMusical() { return musical; }

    public String getStudentNumber() { return studentNumber; }

    public String getJobNumber() { return jobNumber; }
}

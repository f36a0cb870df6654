/*
 * Holds publisher-supplied user targeting data in a process-wide singleton and serializes it as
 * the "social" section of ad requests. Setters store values and toJson writes out only those that
 * are set, skipping null, empty or negative ones. Values persist across requests until a setter
 * overwrites them.
 */
package rm.com.android.sdk.payload.info;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.JsonUtils;

/**
 * Provide information about the user.
 */
public class UserInfo {

    private String page;
    private String email;

    /**
     * -1 means unset; toJson sends an age only when it is above -1, so 0 is still sent.
     */
    private int ageMin = -1;
    private int ageMax = -1;

    private GregorianCalendar birthday;
    private Rm.RMUserGender gender;
    private List<String> interests;

    private static volatile UserInfo instance;

    private UserInfo(){
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    public void setPage(final String page){
        this.page = page;
    }

    public void setAgeMax(final int ageMax){
        this.ageMax = ageMax;
    }

    public void setAgeMin(final int ageMin){
        this.ageMin = ageMin;
    }

    public void setEmail(final String email){
        this.email = email;
    }

    public void setBirthday(final GregorianCalendar birthday){
        this.birthday = birthday;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up in the next
     * toJson.
     */
    public void setInterests(final List<String> interests){
        this.interests = interests;
    }

    public void setGender(final Rm.RMUserGender gender){
        this.gender = gender;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // Empty strings are skipped just like null.
        if (email != null && !TextUtils.isEmpty(email)){
            JsonUtils.putString(json, "user_email", email);
        }

        if (page != null && !TextUtils.isEmpty(page)){
            JsonUtils.putString(json, "user_page", page);
        }

        if (ageMax > -1){
            JsonUtils.putInt(json, "age_range_max", ageMax);
        }

        if (ageMin > -1){
            JsonUtils.putInt(json, "age_range_min", ageMin);
        }

        if (birthday != null){
            // The formatter takes the birthday's own calendar, so the date is formatted in that
            // calendar's time zone, for example "1990-03-05".
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setCalendar(birthday);
            JsonUtils.putString(json, "birthday", dateFormat.format(birthday.getTime()));
        }

        // An empty list is omitted rather than sent as an empty array.
        if (interests != null && interests.size() > 0){
            JsonUtils.putArray(json, "interests", new JSONArray(interests));
        }

        // The gender's text is sent lower-cased and only when non-empty.
        if (gender != null
                && gender.toString() != null
                && !TextUtils.isEmpty(gender.toString())){
            JsonUtils.putString(json, "gender", gender.toString().toLowerCase());
        }

        return json;
    }
}

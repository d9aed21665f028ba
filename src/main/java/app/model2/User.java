/*
 * Parses a JSON array of user records into User objects. Each holds an id, username, name, gender,
 * cover and profile picture URLs, and the creation time as both the raw string and a parsed Date.
 * Only parseUsers fills the fields, since the class has no setters.
 */
package app.model2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public String getGender() {
        return gender;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    private String objectId;
    private String username;
    private String name;
    private String gender;
    private String coverPicUrl;
    private String profilePicUrl;
    private String createdAt;

    private Date createdDate;

    /**
     * A missing objectId, username, name or createdAt makes getString throw JSONException. That
     * ends the whole call, so no partial list is returned.
     */
    public static List<User> parseUsers(JSONArray array) throws JSONException
    {
        List<User> people = new ArrayList<>();

        for (int i=0; i<array.length(); i++)
        {
            JSONObject obj = array.getJSONObject(i);
            User person = new User();

            person.objectId = obj.getString("objectId");
            person.username = obj.getString("username");
            person.name = obj.getString("name");
            // gender is optional and stays null when the key is absent.
            person.gender = obj.has("gender") ? obj.getString("gender") : null;

            // Picture URLs come from a nested object's url entry. Absent keys leave them null, but
            // an object present without url throws.
            if (obj.has("coverPic")) {
                JSONObject coverPic = obj.getJSONObject("coverPic");
                person.coverPicUrl = coverPic.getString("url");
            }

            if (obj.has("profilePic")) {
                JSONObject profilePic = obj.getJSONObject("profilePic");
                person.profilePicUrl = profilePic.getString("url");
            }

            // The user is added before createdAt is read. If that read throws, the exception
            // leaves the method and the list is dropped with it.
            people.add(person);

            person.createdAt = obj.getString("createdAt");

            // Above SDK 23 the pattern letter X reads the zone suffix, such as the final Z in a
            // value ending ".123Z". On older levels that Z is matched as literal text instead, so
            // the text is read in UTC.
            SimpleDateFormat dateFormat = android.os.Build.VERSION.SDK_INT > 23 ?
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"):
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The UTC zone is what makes the literal-Z pattern give the right instant; without it
            // the older branch would read the time in the device's zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                person.createdDate = dateFormat.parse(person.createdAt);
            } catch (ParseException ex) {
                // On a malformed date the stack trace is printed and createdDate stays null, but
                // the user is still kept in the list.
                ex.printStackTrace();
            }
        }

        return people;
    }
}

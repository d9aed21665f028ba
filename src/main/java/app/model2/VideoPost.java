/*
 * Parses a JSON array of video posts into VideoPost objects. Each holds its author's id, username,
 * name and picture URL, the post id and title, video and DASH paths, like and view counts, a
 * screenshot URL and creation time. Fields are filled only by parseList, and getters expose some
 * of them.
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

public class VideoPost {

    private String authorId;
    private String authorUsername;
    private String authorName;
    private String authorPicUrl;

    private String postId;
    private String title;
    private String screenshotUrl;
    private String videoPath;
    private String dashPath;

    /**
     * likes and views are Integers filled from getInt, so in a returned list they are never null.
     */
    private Integer likes;
    private Integer views;

    private String createdAtRaw;
    private Date createdDate;

    private boolean hidden = false;

    public String getDashPath() {
        return dashPath;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public Integer getLikes() {
        return likes;
    }

    public String getPostId() {
        return postId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorPicUrl() {
        return authorPicUrl;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public static List<VideoPost> parseList(JSONArray array) throws JSONException
    {
        List<VideoPost> posts = new ArrayList<>();

        for (int i=0; i<array.length(); i++)
        {
            JSONObject obj = array.getJSONObject(i);
            VideoPost post = new VideoPost();

            // createdBy is required. A missing createdBy, or a missing objectId, username or name
            // inside it, throws JSONException and ends the whole parse.
            JSONObject author = obj.getJSONObject("createdBy");
            post.authorId = author.getString("objectId");
            post.authorUsername = author.getString("username");
            post.authorName = author.getString("name");

            // The post's title is taken from the name key.
            post.postId = obj.getString("objectId");
            post.title = obj.getString("name");
            // An absent videoPath becomes an empty string, while an absent dashPath below stays
            // null, so callers must test the two differently.
            if (obj.has("videoPath"))
                post.videoPath = "" + obj.getString("videoPath");
            else
                post.videoPath = "";

            if (obj.has("dashPath"))
                post.dashPath = obj.getString("dashPath");

            // Both counters are required; a missing key, or a value that cannot be read as an int,
            // throws JSONException.
            post.likes = obj.getInt("likesCounter");
            post.views = obj.getInt("viewCounter");

            post.createdAtRaw = obj.getString("createdAt");

            // Above SDK 23 the pattern letter X reads the zone suffix; on older levels the
            // trailing Z is matched as literal text, so the text is read in UTC.
            SimpleDateFormat dateFormat = android.os.Build.VERSION.SDK_INT > 23 ?
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"):
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Setting UTC is what makes the literal-Z pattern on older levels produce the right
            // instant.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                post.createdDate = dateFormat.parse(post.createdAtRaw);
            } catch (ParseException ex) {
                // A malformed createdAt only prints a stack trace; createdDate stays null and the
                // post is still added.
                ex.printStackTrace();
            }

            // The screenshot and author picture URLs are optional and stay null when their objects
            // are absent, but an object present without url throws.
            if (obj.has("animationScreenshot")) {
                JSONObject animScr = obj.getJSONObject("animationScreenshot");
                post.screenshotUrl = animScr.getString("url");
            }

            if (author.has("profilePic")) {
                JSONObject authorPic = author.getJSONObject("profilePic");
                post.authorPicUrl = authorPic.getString("url");
            }

            posts.add(post);
        }
        return posts;
    }
}

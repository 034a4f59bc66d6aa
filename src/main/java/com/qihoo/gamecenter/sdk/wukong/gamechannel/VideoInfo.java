/*
 * Holds one live-stream entry decoded from a server JSON object: title, ids, author, audience
 * count, category, image URLs and stream state. parseJson reads the top-level keys and four
 * optional nested objects. toString renders the fields as a single line of text.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.json.JSONObject;

public class VideoInfo {
    /**
     * True only when userinfo.sex is exactly "0"; a missing userinfo or sex key leaves it false.
     */
    public boolean male;
    public String id = null;
    public String title = null;
    public String author = null;
    public String audienceCount = null;
    public String authorQid = null;
    public String authorAvatar = null;
    public String coverUrl = null;
    public String streamStatus = null;
    public String categoryName = null;
    public String categoryEnglishName = null;
    public String hostId = null;
    public String roomKey = null;
    public String thumbnailUrl = null;

    /**
     * A null argument leaves every field as it was. Top-level string fields become "" when their
     * key is absent. Fields read from classification, userinfo, photo and pictures stay null when
     * that nested object is missing, so callers must handle both null and "".
     */
    public final void parseJson(JSONObject json) {
        if (json != null) {
            this.title = json.optString("name", "");
            this.id = json.optString("id", "");
            String _hostId = json.optString("hostid", "");
            this.hostId = _hostId;
            this.audienceCount = json.optString("person_num", "");
            // The raw person_num string, or "" when absent, is replaced by whatever
            // WukongUtils.formatNumericString returns for it.
            this.audienceCount = WukongUtils.formatNumericString(this.audienceCount);
            JSONObject videoCategoryJson = json.optJSONObject("classification");
            if (videoCategoryJson != null) {
                this.categoryEnglishName = videoCategoryJson.optString("ename");
                this.categoryName = videoCategoryJson.optString("cname");
            }
            JSONObject userInfoJson = json.optJSONObject("userinfo");
            if (userInfoJson != null) {
                this.authorQid = userInfoJson.optString("qid", "");
                this.authorAvatar = userInfoJson.optString("avatar", "");
                this.author = userInfoJson.optString("nickname", "");
                this.male = userInfoJson.optString("sex", "1").equals("0");
                JSONObject photoJson = userInfoJson.optJSONObject("photo");
                if (photoJson != null) {
                    this.coverUrl = photoJson.optString("cover");
                }
            }
            JSONObject imagesJson = json.optJSONObject("pictures");
            if (imagesJson != null) {
                this.thumbnailUrl = imagesJson.optString("img", "");
            }
            this.streamStatus = json.optString("stream_status", "");
            this.roomKey = json.optString("room_key", "");
        }
    }

    @Override
    public String toString() {
        // Unset fields print as "null", because StringBuilder.append writes that text for a null
        // String.
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(this.id).append(",");
        sb.append("title=").append(this.title).append(",");
        sb.append("author=").append(this.author).append(",");
        sb.append("autonid=").append(this.hostId).append(",");
        sb.append("authorQid=").append(this.authorQid).append(",");
        sb.append("authorAvatar=").append(this.authorAvatar).append(",");
        sb.append("isMale=").append(this.male).append(",");
        sb.append("audienceCount=").append(this.audienceCount).append(",");
        sb.append("thumbnailUrl=").append(this.thumbnailUrl).append(",");
        sb.append("videoRoomKey").append(this.roomKey);
        sb.append("streamStatus").append(this.streamStatus).append(",");
        return sb.toString();
    }
}

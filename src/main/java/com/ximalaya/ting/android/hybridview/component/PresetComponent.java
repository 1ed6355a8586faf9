/*
 * Component variant that also carries a comma-separated list of file names. The list is read from
 * the "files" key of either JSON type or passed in directly, and it is parcelled after all the
 * base fields.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ximalaya.ting.android.hybridview.component.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PresetComponent extends Component {

    private String files;

    public PresetComponent(final JSONObject json, final String configContent) throws JSONException {
        super(json, configContent);
        // getString throws JSONException if "files" is absent, so a preset built from org.json
        // must have that key.
        files = json.getString("files");
    }

    public PresetComponent(final JsonObject json, final String configContent) throws JsonParseException {
        super(json, configContent);
        files = JsonUtil.requireString(json, "files");
    }

    public PresetComponent(String id, String url, String md5, String version, String files) {
        // Explicit presets are normal, non-forced packages with the card flag set to 1.
        super(id, url, md5, TYPE_NORMAL, version, null, TYPE_NORMAL, 0, 1, null);
        this.files = files;
    }

    public String getFiles() {
        return files;
    }

    public String[] getFileList() {
        // split drops trailing empty entries; for example, "a.js,b.css," gives two names.
        return files.split(",");
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // Written last, after every base field, matching the read order in the Parcel constructor.
        dest.writeString(files);
    }

    /**
     * Hides Component.CREATOR, so unparcelling through this type also restores files.
     */
    public static final Parcelable.Creator<PresetComponent> CREATOR = new Parcelable.Creator<PresetComponent>() {
        @Override
        public PresetComponent createFromParcel(Parcel in) {
            return new PresetComponent(in);
        }

        @Override
        public PresetComponent[] newArray(int size) {
            return new PresetComponent[size];
        }
    };

    protected PresetComponent(final Parcel in) {
        super(in);

        files = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}

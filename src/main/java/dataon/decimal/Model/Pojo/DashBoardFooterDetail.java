package dataon.decimal.Model.Pojo;

import androidx.fragment.app.Fragment;

import dalteza.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFooterDetail {

    public Fragment fragment ;
    public String title;

    public JSONObject languages;

    public DashBoardFooterDetail(Fragment fragment,String title,String languages) {
        this.fragment = fragment;
        this.title = title;
        setLanguages(languages);
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public JSONObject getLanguages() {
        return this.languages;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Blank or null input is replaced with "{}" and parses as an empty object. Malformed JSON
     * is only logged and leaves languages unchanged, which is null on the first call.
     */
    public void setLanguages(String languages) {
        if(StringUtil.isBlank(languages)){
            languages="{}";
        }
        try {
            this.languages = new JSONObject(languages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

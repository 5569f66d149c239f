package dataon.decimal.Model.Pojo;

import dalteza.qa;
import dalteza.qd3;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFooterDetail {

    public qa fragment ;
    public String title;

    public JSONObject languages;

    public DashBoardFooterDetail(qa fragment,String title,String languages) {
        this.fragment = fragment;
        this.title = title;
        setLanguages(languages);
    }

    public qa getFragment() {
        return this.fragment;
    }

    public JSONObject getLanguages() {
        return this.languages;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Input that qd3.b flags is replaced with "{}" and parses as an empty object. Malformed JSON
     * is only logged and leaves languages unchanged, which is null on the first call.
     */
    public void setLanguages(String languages) {
        if(qd3.b((CharSequence) languages)){
            languages="{}";
        }
        try {
            this.languages = new JSONObject(languages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

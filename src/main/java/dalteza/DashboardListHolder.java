/*
 * Binds one row of a JSON array into a card of six text fields and a profile image, each driven by
 * a layoutMap entry keyed V_REF_KEY_1 to V_REF_KEY_7. For each entry, a business rule checked
 * against the presenter's selected values picks ATTRIBUTE_ID or FAILURE_ATTRIBUTE_ID as the path
 * into the row. bind also sets binder, which its click listeners and dispatchEvent use, so bind
 * must run before any of them. The nested RecyclerView is shown when either item map has entries;
 * it is laid out horizontally from primaryItems when that map is non-empty, and otherwise
 * vertically from secondaryItems.
 */
package dalteza;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dataon.decimal.R;
import dataon.decimal.Utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardListHolder extends RecyclerView.ViewHolder {

  /**
   * listKey and listLabel are passed on to CardActionHandler and CardItemAdapter; the holder
   * itself does not read them.
   */
  public String listKey;
  public String listLabel;
  public TextView aofIdView;
  public TextView userNameView;
  public ImageView profileImageView;
  public TextView mobileView;
  public TextView workflowView;
  public TextView dobView;
  public TextView loginTimeView;
  public FormViewPresenter presenter;
  /**
   * bind replaces both maps with the caller's maps, which are keyed by adapter position; these
   * empty maps serve only until then.
   */
  public HashMap<Integer, ArrayList<JSONObject>> primaryItems = new HashMap<>();
  public HashMap<Integer, ArrayList<JSONObject>> secondaryItems = new HashMap<>();
  public RecyclerView listView;
  public Context context;

  /**
   * Looks up the card's views once, so each bind only has to fill them.
   */
  public DashboardListHolder(View cardLayout, String listKey, String listLabel) {
    super(cardLayout);

    this.aofIdView = cardLayout.findViewById(R.id.tv_aof_id);
    this.userNameView = cardLayout.findViewById(R.id.tv_userName);
    this.profileImageView = cardLayout.findViewById(R.id.iv_image_profile);
    this.mobileView = cardLayout.findViewById(R.id.tv_userMobNumber);
    this.workflowView = cardLayout.findViewById(R.id.tv_userWorkFlow);
    this.dobView = cardLayout.findViewById(R.id.tv_userDob);
    this.loginTimeView = cardLayout.findViewById(R.id.tv_userLoginTime);
    this.listView = cardLayout.findViewById(R.id.recycler_listview_hor_ver);
    this.listKey  = listKey;
    this.listLabel = listLabel;

  }

  public void bind(RecyclerView.ViewHolder holder, Context context, HashMap<String, JSONObject> layoutMap,
                   final JSONArray dataArray, ArrayList<JSONObject> actions,
                    FormViewPresenter presenter,
                   HashMap<Integer, ArrayList<JSONObject>> primaryItems,
                   HashMap<Integer, ArrayList<JSONObject>> secondaryItems) {

    this.context = context;
    this.presenter = presenter;
    this.primaryItems = primaryItems;
    this.secondaryItems = secondaryItems;
    // A new handler is made on every bind, so clicks use the context and presenter of the latest
    // bind.
    this.binder = new CardActionHandler(context, presenter,this.listKey,this.listLabel);
    try {

      // If holder.getAdapterPosition() is outside dataArray, this throws JSONException. The exception is logged,
      // and none of the card's views are updated.
      JSONObject rowData = dataArray.getJSONObject(holder.getAdapterPosition());

      // Used for any V_REF_KEY entry missing from layoutMap: optString on it gives "" and optInt
      // gives 0, so that field's label is empty and the rule id passed on is 0.
      JSONObject defaultJson = new JSONObject();

      JSONObject attributeJson = layoutMap.containsKey("V_REF_KEY_1") ?
              layoutMap.get("V_REF_KEY_1") :
              defaultJson;

      String attributeLabel = Utils.getLocalizedValue(attributeJson.optString("COMPONENT_LABEL"),attributeJson.opt("COMPONENT_LABEL_LANGUAGES"));
      String showLabel = attributeJson.optString("SHOW_LABEL");
      String attributeId;
      // The rule reads the presenter's selected values, not the row. When it fails, the field
      // shows the value at FAILURE_ATTRIBUTE_ID instead of ATTRIBUTE_ID. The context must be an
      // Activity, or this cast throws.
      boolean brValidationStatus = ActionFilter.evaluateBusinessRule((Activity) context, presenter.getSelectedValues(), attributeJson.optInt("BR_VALIDATION_ID"));
      if(!brValidationStatus) {
        attributeId = attributeJson.optString("FAILURE_ATTRIBUTE_ID");
      }else {
        attributeId = attributeJson.optString("ATTRIBUTE_ID");
      }
      // attributeId is a path into rowData that Utils.getNestedValue resolves.
      String idValue = Utils.getNestedValue(rowData, attributeId);
      this.aofIdView.setText(idValue);
      // With SHOW_LABEL "Y" in any case, the label and a space are put before the value; for
      // example, label "ID" and value "A12" show "ID A12".
      if(showLabel.equalsIgnoreCase("Y")){
        this.aofIdView.setText(attributeLabel +" "+idValue);
      }
      // Visibility depends on the value alone, so a labelled field with a blank value is still
      // hidden. The VISIBLE branch undoes a GONE left by an earlier row on this recycled holder.
      if(AppUtils2.isBlankValue(idValue)){
        this.aofIdView.setVisibility(View.GONE);
      }else {
        this.aofIdView.setVisibility(View.VISIBLE);
      }

      // The next five blocks repeat the first block's steps for the user name, mobile, workflow,
      // date of birth and login time views.
      attributeJson = layoutMap.containsKey("V_REF_KEY_2") ?
              layoutMap.get("V_REF_KEY_2") :
              defaultJson;
      attributeLabel = Utils.getLocalizedValue(attributeJson.optString("COMPONENT_LABEL"),attributeJson.opt("COMPONENT_LABEL_LANGUAGES"));
      showLabel = attributeJson.optString("SHOW_LABEL");
      brValidationStatus = ActionFilter.evaluateBusinessRule((Activity) context, presenter.getSelectedValues(), attributeJson.optInt("BR_VALIDATION_ID"));
      if(!brValidationStatus) {
        attributeId = attributeJson.optString("FAILURE_ATTRIBUTE_ID");
      }else {
        attributeId = attributeJson.optString("ATTRIBUTE_ID");
      }
      String usernameValue = Utils.getNestedValue(rowData, attributeId);
      this.userNameView.setText(usernameValue);
      if(showLabel.equalsIgnoreCase("Y")){
        this.userNameView.setText(attributeLabel +" "+usernameValue);
      }
      if(AppUtils2.isBlankValue(usernameValue)){
        this.userNameView.setVisibility(View.GONE);
      }else {
        this.userNameView.setVisibility(View.VISIBLE);
      }

      attributeJson = layoutMap.containsKey("V_REF_KEY_3") ?
              layoutMap.get("V_REF_KEY_3") :
              defaultJson;
      attributeLabel = Utils.getLocalizedValue(attributeJson.optString("COMPONENT_LABEL"),attributeJson.opt("COMPONENT_LABEL_LANGUAGES"));
      showLabel = attributeJson.optString("SHOW_LABEL");
      brValidationStatus = ActionFilter.evaluateBusinessRule((Activity) context, presenter.getSelectedValues(), attributeJson.optInt("BR_VALIDATION_ID"));
      if(!brValidationStatus) {
        attributeId = attributeJson.optString("FAILURE_ATTRIBUTE_ID");
      }else {
        attributeId = attributeJson.optString("ATTRIBUTE_ID");
      }
      String mobileValue = Utils.getNestedValue(rowData, attributeId);
      this.mobileView.setText(mobileValue);
      if(showLabel.equalsIgnoreCase("Y")){
        this.mobileView.setText(attributeLabel +" "+mobileValue);
      }
      if(AppUtils2.isBlankValue(mobileValue)){
        this.mobileView.setVisibility(View.GONE);
      }else {
        this.mobileView.setVisibility(View.VISIBLE);
      }

      attributeJson = layoutMap.containsKey("V_REF_KEY_4") ?
              layoutMap.get("V_REF_KEY_4") :
              defaultJson;
      attributeLabel = Utils.getLocalizedValue(attributeJson.optString("COMPONENT_LABEL"),attributeJson.opt("COMPONENT_LABEL_LANGUAGES"));
      showLabel = attributeJson.optString("SHOW_LABEL");
      brValidationStatus = ActionFilter.evaluateBusinessRule((Activity) context, presenter.getSelectedValues(), attributeJson.optInt("BR_VALIDATION_ID"));
      if(!brValidationStatus) {
        attributeId = attributeJson.optString("FAILURE_ATTRIBUTE_ID");
      }else {
        attributeId = attributeJson.optString("ATTRIBUTE_ID");
      }
      String workFlowValue = Utils.getNestedValue(rowData, attributeId);
      this.workflowView.setText(workFlowValue);
      if(showLabel.equalsIgnoreCase("Y")){
        this.workflowView.setText(attributeLabel +" "+workFlowValue);
      }
      if(AppUtils2.isBlankValue(workFlowValue)){
        this.workflowView.setVisibility(View.GONE);
      }else {
        this.workflowView.setVisibility(View.VISIBLE);
      }

      attributeJson = layoutMap.containsKey("V_REF_KEY_5") ?
              layoutMap.get("V_REF_KEY_5") :
              defaultJson;
      attributeLabel = Utils.getLocalizedValue(attributeJson.optString("COMPONENT_LABEL"),attributeJson.opt("COMPONENT_LABEL_LANGUAGES"));
      showLabel = attributeJson.optString("SHOW_LABEL");
      brValidationStatus = ActionFilter.evaluateBusinessRule((Activity) context, presenter.getSelectedValues(), attributeJson.optInt("BR_VALIDATION_ID"));
      if(!brValidationStatus) {
        attributeId = attributeJson.optString("FAILURE_ATTRIBUTE_ID");
      }else {
        attributeId = attributeJson.optString("ATTRIBUTE_ID");
      }
      String dobValue = Utils.getNestedValue(rowData, attributeId);
      this.dobView.setText(dobValue);
      if(showLabel.equalsIgnoreCase("Y")){
        this.dobView.setText(attributeLabel +" "+dobValue);
      }
      if(AppUtils2.isBlankValue(dobValue)){
        this.dobView.setVisibility(View.GONE);
      }else {
        this.dobView.setVisibility(View.VISIBLE);
      }

      attributeJson = layoutMap.containsKey("V_REF_KEY_6") ?
              layoutMap.get("V_REF_KEY_6") :
              defaultJson;
      attributeLabel = Utils.getLocalizedValue(attributeJson.optString("COMPONENT_LABEL"),attributeJson.opt("COMPONENT_LABEL_LANGUAGES"));
      showLabel = attributeJson.optString("SHOW_LABEL");
      brValidationStatus = ActionFilter.evaluateBusinessRule((Activity) context, presenter.getSelectedValues(), attributeJson.optInt("BR_VALIDATION_ID"));
      if(!brValidationStatus) {
        attributeId = attributeJson.optString("FAILURE_ATTRIBUTE_ID");
      }else {
        attributeId = attributeJson.optString("ATTRIBUTE_ID");
      }
      String loginTimeValue = Utils.getNestedValue(rowData, attributeId);
      this.loginTimeView.setText(loginTimeValue);
      if(showLabel.equalsIgnoreCase("Y")){
        this.loginTimeView.setText(attributeLabel +" "+loginTimeValue);
      }if(AppUtils2.isBlankValue(loginTimeValue)){
        this.loginTimeView.setVisibility(View.GONE);
      }else {
        this.loginTimeView.setVisibility(View.VISIBLE);
      }

      // The seventh entry feeds the profile image and has no label or SHOW_LABEL handling.
      attributeJson = layoutMap.containsKey("V_REF_KEY_7") ?
              layoutMap.get("V_REF_KEY_7") :
              defaultJson;
      brValidationStatus = ActionFilter.evaluateBusinessRule((Activity) context, presenter.getSelectedValues(), attributeJson.optInt("BR_VALIDATION_ID"));
      if(!brValidationStatus) {
        attributeId = attributeJson.optString("FAILURE_ATTRIBUTE_ID");
      }else {
        attributeId = attributeJson.optString("ATTRIBUTE_ID");
      }
      String imageValue = Utils.getNestedValue(rowData, attributeId);
      // A non-blank value is turned into a bitmap through ImageUtils.decode and
      // ImageUtils.toBitmap. A blank value clears the image, so a recycled holder does not keep
      // the previous row's picture.
      if(!AppUtils2.isBlankValue(imageValue)) {
        this.profileImageView.setImageBitmap(ImageUtils.toBitmap(ImageUtils.decode(imageValue)));
      }else {
        this.profileImageView.setImageDrawable(null);
      }
      // Each action whose LV_ACTION_TYPE equals "DOUBLE CLICK" or "SINGLE CLICK" exactly, case and
      // space included, runs in list order, so two matching actions both fire. Each gets the
      // dataArray element at the current adapter position.
      holder.itemView.setOnClickListener(new ItemClickListener(){
        @Override
        public void onDoubleClick(View v) {

          for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.get(i);
            if (action.optString("LV_ACTION_TYPE").equals("DOUBLE CLICK")) {
              try {
                // The position is read through holder.getAdapterPosition() when the click happens, not captured at
                // bind time.
                binder.onDoubleClick(holder.getAdapterPosition(), action, dataArray.get(holder.getAdapterPosition()));
              } catch (JSONException ex) {
                // A position outside the array makes dataArray.get throw JSONException, which is
                // only logged.
                Logger.logException(ex);
              }
            }
          }
        }

        @Override
        public void onSingleClick(View v) {
          for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.get(i);

            if (action.optString("LV_ACTION_TYPE").equals("SINGLE CLICK")) {
              try {
                binder.onSingleClick(holder.getAdapterPosition(), action, dataArray.get(holder.getAdapterPosition()));
              } catch (JSONException ex) {
                Logger.logException(ex);
              }
            }

          }
        }
      });

      // Returning true consumes the long press, so Android does not also deliver a click for it;
      // "LONG PRESS" actions go through dispatchEvent.
      holder.itemView.setOnLongClickListener(view -> {
        for (int i = 0; i < actions.size(); i++) {
          JSONObject action = actions.get(i);

          if (action.optString("LV_ACTION_TYPE").equals("LONG PRESS")) {
            dispatchEvent(holder.getAdapterPosition(), action, dataArray);
          }
        }
        return true;
      });

      // The maps cover the whole list, so the nested list is hidden only when neither map has any
      // entry, not per row.
      if (this.secondaryItems.size() <= 0 && this.primaryItems.size() <= 0) {
        this.listView.setVisibility(View.GONE);
      } else {
        // arrayPosition defaults to getAdapterPosition(). The row's ARRAY_POSITION overrides it when it is 0 or
        // more: a value of 3 gives 3, while a missing value gives -1 and keeps the default.
        int arrayPosition = getAdapterPosition();
        // The row is copied by parsing its text. If that element is not a JSON object, this throws
        // JSONException, which is caught below, and the nested list keeps the visibility an
        // earlier bind gave it.
        JSONObject json = new JSONObject(dataArray.get(holder.getAdapterPosition()).toString());
        int position = json.optInt("ARRAY_POSITION", -1);
        if (position >= 0) {
          arrayPosition = position;
        }
        // setupRecycler gets the row itself plus arrayPosition, which ARRAY_POSITION may have
        // overridden.
        setupRecycler(this.listView, dataArray.get(holder.getAdapterPosition()), arrayPosition);
        this.listView.setVisibility(View.VISIBLE);
      }

    } catch (JSONException ex) {
      Logger.logException(ex);
    }

  }

  /**
   * Relies on binder from bind. A position outside the array makes dataArray.get throw
   * JSONException, which is logged, and the action is skipped.
   */
  public final void dispatchEvent(int position, JSONObject action, JSONArray dataArray) {
    try {
      binder.onLongPress(position, action, dataArray.get(position));
    } catch (JSONException e) {
      Logger.logException(e);
    }
  }

  /**
   * Chooses by whether primaryItems has any entry at all, not by this row: one entry anywhere
   * makes every card horizontal.
   */
  public final int getLayoutType() {

    return this.primaryItems.size() > 0 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
  }

  /**
   * Each bind makes a fresh layout manager and CardItemAdapter; position is forwarded to the
   * adapter unchanged.
   */
  public final void setupRecycler(RecyclerView recyclerView, Object rowObject, int position) {
    int orientation = getLayoutType();
    CardItemAdapter cardItemAdapter;
    recyclerView.setLayoutManager(new LinearLayoutManager(this.context, orientation, false));
    if (orientation == LinearLayoutManager.HORIZONTAL) {
      // Both maps are looked up by getAdapterPosition(), so a row without an entry gives the adapter a null list.
      cardItemAdapter = new CardItemAdapter(this.context, this.primaryItems.get(getAdapterPosition()),
          presenter, rowObject,this.listKey,this.listLabel, position);
    } else {
      cardItemAdapter = new CardItemAdapter(this.context, this.secondaryItems.get(getAdapterPosition()),
          presenter, rowObject,this.listKey,this.listLabel, position);
    }
    recyclerView.setAdapter(cardItemAdapter);
  }

  /**
   * Set in bind and null until then; the click listeners and dispatchEvent call through it.
   */
  public ActionListener binder;
}

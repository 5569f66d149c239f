/*
 * Builds the dashboard screen from component configuration records read through DbMiddleware and
 * pushes what it builds into a DashboardView. restore turns DASHBOARD records into banner
 * fragments chosen by template id. clear groups CARD records into footer tabs, filtered first by
 * business rule and then by their date and time context. put loads one LISTVIEW definition,
 * filters its rows and hands them to showList, which shows either the list or a no-records
 * message. init loads app-wide masters, logger settings and action groups into CopManager,
 * DebugLogger and AppConstants, with each step in its own try so one failing record type does not
 * stop the others.
 */
package dalteza;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import dataon.decimal.Model.Manager.CopManager;
import dataon.decimal.Model.Pojo.DashBoardFooterDetail;
import dataon.decimal.Model.Pojo.DashboardRecycler;
import dataon.decimal.Model.Pojo.LanguageModel;
import dataon.decimal.Utility.Logger;
import dataon.decimal.dataBase.DbMiddleware;
import dataon.decimal.jsfconnectorapp.connector_prod.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller component for Dashboard view.
 */

public class DashboardLoader implements JsonStorage {
    /**
     * view receives every result (banners, footers, header, list or empty message); activity is
     * the context used for database, message and string-resource lookups.
     */
    public DashboardView view;
    public Activity activity;

    public DashboardLoader(DashboardView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void restore(Context context) {
        // Cards are added in the order of the DASHBOARD records, skipping any whose business rule
        // fails.
        ArrayList<Fragment> cards = new ArrayList<>();
        // Each entry here is the CURRENT_OBJECT of one DASHBOARD record, as unwrapped by
        // getDashboardArray.
        JSONArray inputArray = getDashboardArray();
        for (int i = 0; i < inputArray.length(); i++) {
            JSONObject model = inputArray.optJSONObject(i);
            // The rule is checked against an empty map of selected values, and the cast means
            // restore needs an Activity as its context or it throws ClassCastException.
            boolean validRule = ActionFilter.evaluateBusinessRule(((Activity) context), new HashMap<String, ArrayList<String>>(), model.optInt("FILTER_BUSINESS_ID"));
            if (!validRule) {
                continue;
            }
            // Template ids 1 to 5 each pick a fragment type; any other id, including a missing
            // TEMPLATE_ID which optInt reads as 0, adds no card. For example TEMPLATE_ID 4 builds
            // DashboardFragment2.create(model).
            switch (model.optInt("TEMPLATE_ID")) {
                case 1:
                    cards.add(ImageFragment.newInstance(model));
                    break;
                case 2:
                    cards.add(DashboardFragment.newInstance(model));
                    break;
                case 3:
                    cards.add(DashboardFragment3.newInstance(model));
                    break;
                case 4:
                    cards.add(DashboardFragment2.create(model));
                    break;
                case 5:
                    cards.add(DashboardFragment4.newInstance(model));
                    break;
            }
        }
        // The banner list is set even when it is empty, so the view is told of zero banners rather
        // than left unchanged.
        view.setBannerFragments(cards);
    }

    @Override
    public void put(String key, String json) {
        // A null key does nothing at all, so the view keeps whatever it showed before.
        if (key != null) {
            ArrayList<JSONObject> rowActionArray = new ArrayList<>();
            int templateId = 0;
            try {
                // From here on any JSONException is caught at the end, logged, and nothing is
                // passed to showList.
                JSONObject model = DbMiddleware.getComponentConfig("LISTVIEW", key, activity);
                // The definition's rule groups are registered before the per-row rule check
                // further down is made.
                Utils.addBusinessRules(model.optJSONArray("BUS_VALIDATION_GRP_DFN"));
                String moduleName = model.optString("OBJECT_TYPE");
                String pkFilter = model.optString("PRIMARY_KEY_1");
                // getListData chooses the data source from the definition; an absent source yields
                // an empty array, which ends in the no-records message.
                JSONArray dataArray = getListData(model);
                templateId = model.optInt("LV_TEMPLATE_ID");
                String viewPath = model.optString("LV_OBJECT_ARRAY_PATH");
                // This DISABLE_COPY value is what showList receives as its configKey argument.
                String countryCode = model.optString("DISABLE_COPY");
                // opt returns null when DO_LV_ACTION_DFN is absent, so the list then has no row
                // actions. The value may be an array of row actions, or one object whose
                // DO_LV_ACTION_DFN_ROW is the single action.
                if (model.opt("DO_LV_ACTION_DFN") instanceof JSONArray) {
                    JSONArray tempArray = model.getJSONArray("DO_LV_ACTION_DFN");
                    for (int i = 0; i < tempArray.length(); i++) {
                        rowActionArray.add(tempArray.getJSONObject(i));
                    }
                } else if (model.opt("DO_LV_ACTION_DFN") instanceof JSONObject) {
                    rowActionArray.add(model.optJSONObject("DO_LV_ACTION_DFN").optJSONObject("DO_LV_ACTION_DFN_ROW"));
                }
                String filterKey = model.optString("SEARCH_MSG_ID");
                // The header text is localized from HEADER and HEADER_LANGUAGES, and the
                // SEARCH_MSG_ID key is resolved through CopManager as the header's second text.
                String heading = Utils.getLocalizedValue(model.optString("HEADER"), model.opt("HEADER_LANGUAGES"));
                view.setHeader(heading, CopManager.getMessage(filterKey, activity));
                // A missing LV_CARD_DFN gives an empty mapping.
                JSONArray mappingArray = model.optJSONArray("LV_CARD_DFN") != null ? model.optJSONArray("LV_CARD_DFN") : new JSONArray();
                JSONArray finalArray = new JSONArray();
                // A positive FILTER_BUSINESS_ID keeps only rows whose rule passes for that row
                // index; zero or a missing id keeps dataArray as it is. Kept rows get
                // ARRAY_POSITION set to their index in the unfiltered array, so if rows 0, 1 and 2
                // exist and only row 2 passes, the result holds one row with ARRAY_POSITION 2.
                if (model.optInt("FILTER_BUSINESS_ID") > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // The cast means row filtering needs the view to be a FormView; the
                        // presenter's selected values feed the rule.
                        if (ActionFilter.evaluateBusinessRuleForItem((activity), ((FormView) view).getPresenter().getSelectedValues(), model.optInt("FILTER_BUSINESS_ID"), i)) {
                            JSONObject dummyObject = (JSONObject) dataArray.get(i);
                            // The row object from dataArray is changed in place, so ARRAY_POSITION
                            // stays on the source object too.
                            dummyObject.put("ARRAY_POSITION", i);
                            finalArray.put(dummyObject);
                        }
                    }
                } else {
                    finalArray = dataArray;
                }
                // showList receives the filtered rows together with the row actions, card mapping
                // and definition settings gathered above.
                showList(finalArray, rowActionArray, mappingArray, templateId, moduleName, pkFilter, viewPath, countryCode);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void clear() {
        // One try covers the whole method, so any exception is logged and the footers are then not
        // set at all.
        try {
            JSONArray array = DbMiddleware.queryComponentConfigs("CARD", activity);
            // The sorted order is the order cards are grouped in, and so the order of cards within
            // each tab.
            array = Utils.sortJsonArray(array);
            ArrayList<DashboardRecycler> dashboardRecyclerArrayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject componentConfig = array.optJSONObject(i);
                // Each card's rule groups are registered before the rule check on that card in the
                // grouping loop below.
                Utils.addBusinessRules(componentConfig.optJSONArray("BUS_VALIDATION_GRP_DFN"));
                DashboardRecycler recycler = new DashboardRecycler();
                recycler.setCardGroup(componentConfig.optString("CARD_GROUP_NAME"));
                recycler.setCardSequence(componentConfig.optString("CARD_SEQUENCE"));
                recycler.setCardTemplateId(componentConfig.optString("CARD_TEMPLATE_ID"));
                recycler.setContext(componentConfig.optString("CONTEXT"));
                recycler.setCardTableName(componentConfig.optString("CARD_VIEW_TABLE_NAME"));
                recycler.setSearchCriteria(componentConfig.optString("SEARCH_CRITERIA"));
                recycler.setActionType(componentConfig.optString("ACTION_TYPE"));
                recycler.setListViewDefnId(componentConfig.optString("LV_DFN_ID"));
                recycler.setFormId(componentConfig.optString("FORM_ID"));
                recycler.setCardHeader(componentConfig.optString("HEADER"), componentConfig.opt("HEADER_LANGUAGES"));
                recycler.setCardDetail(componentConfig.optString("DETAIL_TEXT"), componentConfig.opt("DETAIL_TEXT_LANGUAGES"));
                recycler.setCardGroupNameLanguages(componentConfig.optString("CARD_GROUP_NAME_LANGUAGES"));
                recycler.setMapEnable(componentConfig.optString("MAP_VIEW_ENABLE"));
                // If reading the id as an int throws, the string form is parsed instead; a blank
                // string leaves the id unset.
                try {
                    recycler.setFilter_business_id(componentConfig.optInt("FILTER_BUSINESS_ID"));
                } catch (Exception e) {
                    String id = componentConfig.optString("FILTER_BUSINESS_ID");
                    if (!AppUtils2.isBlankValue(id))
                        recycler.setFilter_business_id(Integer.parseInt(id));
                }
                recycler.setActionGrpTaskDfn(componentConfig.optString("ACTION_GRP_TASK_DFN"));
                dashboardRecyclerArrayList.add(recycler);
            }
            // LinkedHashMap keeps tabs in order of first appearance. Cards with a blank group
            // name, or whose rule fails, are left out; for group names A, B, A the tabs are A with
            // two cards and B with one.
            LinkedHashMap<String, ArrayList<DashboardRecycler>> tabGroups = new LinkedHashMap<>();
            for (int k = 0; k < dashboardRecyclerArrayList.size(); k++) {
                if (!AppUtils2.isBlankValue(dashboardRecyclerArrayList.get(k).cardGroupName)) {
                    if (ActionFilter.evaluateBusinessRule((activity), new HashMap<String, ArrayList<String>>(), dashboardRecyclerArrayList.get(k).filter_business_id)) {
                        ArrayList<DashboardRecycler> tabGroup = tabGroups.get(dashboardRecyclerArrayList.get(k).cardGroupName);
                        if (tabGroup == null) {
                            ArrayList<DashboardRecycler> templateGroup = new ArrayList<>();
                            templateGroup.add(dashboardRecyclerArrayList.get(k));
                            String cardGroupName = "" + dashboardRecyclerArrayList.get(k).cardGroupName;
                            tabGroups.put(cardGroupName, templateGroup);
                        } else {
                            tabGroup.add(dashboardRecyclerArrayList.get(k));
                            tabGroups.put(dashboardRecyclerArrayList.get(k).cardGroupName, tabGroup);
                        }
                    }
                }
            }
            ArrayList<DashBoardFooterDetail> footerDetails = new ArrayList<>();
            for (Map.Entry<String, ArrayList<DashboardRecycler>> stringArrayListEntry : tabGroups.entrySet()) {
                // Each tab's cards are further filtered by their context; a tab whose cards are
                // all inactive still gets a footer entry, built from an empty list.
                ArrayList<DashboardRecycler> shadowList = filterActiveCards(stringArrayListEntry.getValue());
                // Footer text comes from the first active card with group-language text, or is
                // null when there is none.
                String footerText = getFooterText(shadowList);
                DashBoardFooterDetail footerDetail = new DashBoardFooterDetail(CardUtils.extractIds(shadowList), stringArrayListEntry.getKey().toString(), footerText);
                footerDetails.add(footerDetail);
            }
            // The footer details are handed to the view only after every tab has been built.
            view.setFooterFragments(footerDetails);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Collects the current object of every dashboard configuration record.
     *
     * @return The JSONArray for the configuration
     */
    public final JSONArray getDashboardArray() {
        // Each DASHBOARD record wraps its content under CURRENT_OBJECT, and the records keep the
        // order the query returned them in.
        JSONArray results = DbMiddleware.queryComponentConfigs("DASHBOARD", activity);
        JSONArray others = new JSONArray();
        for (int i = 0; i < results.length(); i++) {
            JSONObject dashboardWithMeta = results.optJSONObject(i);
            others.put(dashboardWithMeta.optJSONObject("CURRENT_OBJECT"));
        }
        return others;
    }


    /**
     * Fetches the first non-empty or non-null footer text from the given array list
     *
     * @param dashboardList The list of dashboard cards belonging to the footer
     * @return The first non-empty or non-null footer text
     */
    public final String getFooterText(ArrayList<DashboardRecycler> dashboardList) {
        // Returns at the first card with non-empty group-language text; an empty list, or one with
        // no such text, gives null.
        for (int j = 0; j < dashboardList.size(); j++) {
            String footerText = dashboardList.get(j).getCardGroupLanguages();
            if (!AppUtils2.isNullOrEmptyValue(footerText)) {
                return footerText;
            }
        }
        return null;
    }

    /**
     * @param jsonArray     json array passed
     * @param actionGroupId integer value passed
     * @return list of filtered json objects
     */
    public final ArrayList<JSONObject> filterActionGroup(JSONArray jsonArray, int actionGroupId) {
        // The result always has exactly one element, even when no task matched, because
        // extractActions always returns an object.
        ArrayList<JSONObject> filteredObjects = new ArrayList<>();
        JSONObject filteredJsonObject = extractActions(jsonArray, actionGroupId);
        filteredObjects.add(filteredJsonObject);
        return filteredObjects;
    }

    /**
     * Initializes the app-specific configurations from
     * app definition configuration
     */
    @Override
    public void init(Context context) {
        // The outer try only catches what escapes the inner ones, chiefly the APP_DEFN_FORM lookup
        // further down.
        try {
            try {
                //loading plusActions DFN
                JSONArray actionDfnArray = DbMiddleware.queryComponentConfigs("PLUS_ACTIONS_DFN", context);
                // setButtonMaster is called once per PLUS_ACTIONS_DFN record, each time with that
                // record's CURRENT_OBJECT array.
                for (int i = 0; i < actionDfnArray.length(); i++) {
                    JSONObject actionDfnObject = actionDfnArray.optJSONObject(i);
                    CopManager.INSTANCE.setButtonMaster(actionDfnObject.optJSONArray("CURRENT_OBJECT"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                /** Populating Aadhaar master list on app init**/
                JSONArray jsonArray = DbMiddleware.queryComponentConfigs("AADHAAR_PROPERTIES", context);
                // Only the first AADHAAR_PROPERTIES record is read; if there is none, the
                // resulting NullPointerException is caught and logged below.
                JSONObject aadhaarPropertyList = jsonArray.optJSONObject(0);
                JSONArray aadhaarPropertyArray = aadhaarPropertyList.optJSONArray("CURRENT_OBJECT");
                for (int i = 0; i < aadhaarPropertyArray.length(); i++) {
                    JSONObject aadhaarPropertyObject = aadhaarPropertyArray.optJSONObject(i);
                    CopManager.INSTANCE.setAadhaarPropertyList(aadhaarPropertyObject, context);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                // loading CopManager with ID generation Rules
                JSONArray array = DbMiddleware.queryComponentConfigs("ID_GENERATION", context);
                // As with the other masters, the setter is called once per record with that
                // record's CURRENT_OBJECT array.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    CopManager.setIdGenerationRules(object.optJSONArray("CURRENT_OBJECT"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }


            try {
                // loading CopManager with Naviagtion Drawer master data
                JSONArray array = DbMiddleware.queryComponentConfigs("HAMBURGER_DRAWER", context);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    CopManager.setNavigationDrawerMaster(object.optJSONArray("CURRENT_OBJECT"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                // loading Entity Definitions
                JSONArray array = DbMiddleware.queryComponentConfigs("ENTITY_RELATIONSHIP", context);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    CopManager.setEntityDfn(object.optJSONArray("CURRENT_OBJECT"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                // loading CopManager with Sticky menu
                JSONArray array = DbMiddleware.queryComponentConfigs("STICKY_MENU", context);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    CopManager.setStickyMenuMaster(object.optJSONArray("CURRENT_OBJECT"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // This one APP_DEFN_FORM config drives every remaining step; it is fetched outside the
            // inner tries, so if it throws, all later steps are skipped.
            JSONObject concreteComponent = DbMiddleware.getComponentConfigByType("APP_DEFN_FORM", context);
            try {
                // initializing loginIdentifier
                DebugLogger.setLoginId(SessionPrefs.buildLoginId(context));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                // The logger flag is on only for Y in either case; any other value, or a missing
                // key which optString reads as empty, turns it off.
                DebugLogger.setObjectEnabled(concreteComponent.optString("ENABLE_OBJECT_LOGGER").equalsIgnoreCase("Y"));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                DebugLogger.setErrorEnabled(concreteComponent.optString("ENABLE_EXCEPTION_LOGGER").equalsIgnoreCase("Y"));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                // A blank value leaves the setting alone; a non-numeric value throws
                // NumberFormatException, which is caught and logged, leaving DebugLogger
                // unchanged.
                String cacheSize = concreteComponent.optString("LOGGER_MAX_RECORD_COUNT");
                if (!AppUtils2.isNullOrEmptyValue(cacheSize)) {
                    DebugLogger.setInterval(Integer.parseInt(cacheSize));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                String maxCellLimit = concreteComponent.optString("LOGGER_MAX_CELL_LIMIT");
                if (!AppUtils2.isNullOrEmptyValue(maxCellLimit)) {
                    DebugLogger.setMaxLength(Integer.parseInt(maxCellLimit));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading business rules
                Utils.addBusinessRules(concreteComponent.optJSONArray("BUS_VALIDATION_GRP_DFN"));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading message master
                AppUtils2.loadMessageMaster(context);
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading network action
                CopManager.setNetworkActions(filterActionGroup(concreteComponent.optJSONArray("ACTION_GRP_TASK_DFN"), concreteComponent.optInt("NETWORK_LISTENER_ACTION_ID")));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading dashboard create actions
                CopManager.setDashboardCreateActions(filterActionGroup(concreteComponent.optJSONArray("ACTION_GRP_TASK_DFN"), concreteComponent.optInt("DASHBOARD_CREATE_ACTION_ID")));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading in app messaging image actions
                CopManager.setInAppMsgImageClickActions(filterActionGroup(concreteComponent.optJSONArray("ACTION_GRP_TASK_DFN"), concreteComponent.optInt("IN_APP_MSG_IMAGE_CLICK_ACTIONS")));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading in app messaging button actions
                CopManager.setInAppMsgButtonClickActions(filterActionGroup(concreteComponent.optJSONArray("ACTION_GRP_TASK_DFN"), concreteComponent.optInt("IN_APP_MSG_BUTTON_CLICK_ACTIONS")));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading in app messaging indicator
                CopManager.setEnableInAppMessaging(Utils.optBooleanValue(concreteComponent, "ENABLE_IN_APP_MESSAGING", false));
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                // loading stepper objects
                JSONArray array = DbMiddleware.queryComponentConfigs("STEPPER", context);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    CopManager.setStepperMaster(object.optJSONArray("CURRENT_OBJECT"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //loading language master
                JSONArray array = DbMiddleware.queryComponentConfigs("LANGUAGE_MANAGER", context);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // The CURRENT_OBJECT array is turned back into text so Gson can parse it into
                    // LanguageModel objects, using a TypeToken to keep the generic list type.
                    String languageJsonArray = object.optJSONArray("CURRENT_OBJECT").toString();
                    Type type = new TypeToken<ArrayList<LanguageModel>>() {
                    }.getType();
                    CopManager.setLanguageManager((List<LanguageModel>) new Gson().fromJson(languageJsonArray, type));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //settting debug flag for providing a red debug icon for developer testing
                String debug = concreteComponent.optString("DEBUG");
                concreteComponent.optString("APP_DISPLAY_NAME");
                // These static fields are overwritten on every init, with an empty string when the
                // keys are absent.
                AppConstants.PARENT_ENTITY_ID = concreteComponent.optString("PARENT_ENTITY_ID");
                AppConstants.ENABLE_SCREEN_TRACKING = concreteComponent.optString("ENABLE_SCREEN_TRACKING");
                // An empty or missing DEBUG falls back to the build-time value, Y forces the icon
                // on, and any other value leaves the current setting untouched.
                if (AppUtils2.isNullOrEmptyValue(debug)) {
                    CopManager.setShowFromDebugIcon(BuildConfig.SHOW_FROM_DEBUG_ICON);
                } else if (debug.equals("Y")) {
                    CopManager.setShowFromDebugIcon(true);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                //shows version number on drawer header text
                CopManager.setShowVersionOnDrawer(concreteComponent.optString("SHOW_VERSION_ON_DRAWER").equals("Y"));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passes each of the given actions to the presenter for the dashboard.
     *
     * @param presenter     The form presenter that shows the actions
     * @param copiedActions The actions to show
     */
    @Override
    public void load(FormViewPresenter presenter, ArrayList<JSONObject> copiedActions) {
        // Every action is passed with the same fixed arguments, so they differ only by the action
        // object.
        for (int i = 0; i < copiedActions.size(); i++) {
            presenter.showOptionsWithFlag(0, copiedActions.get(i), null, null, "DASHBOARD", "", false);
        }
    }

    /**
     * Collects the action group task definitions that belong to the given action group
     *
     * @param actionGrpTaskDfnArray JSONArray
     * @param actionGroupId         Integer
     */
    public final JSONObject extractActions(JSONArray actionGrpTaskDfnArray, int actionGroupId) {
        JSONObject actionGroupMaster = new JSONObject();
        JSONArray actionGrpTaskDfnList = new JSONArray();
        try {
            // A null array or a non-object entry throws here; the exception is caught and logged,
            // and the returned object then lacks ACTION_GRP_TASK_DFN.
            for (int i = 0; i < actionGrpTaskDfnArray.length(); i++) {
                JSONObject actionGrpTaskDefn = actionGrpTaskDfnArray.getJSONObject(i);
                // A task without ACTION_GROUP_ID reads as 0 and so matches group id 0.
                if (actionGroupId == actionGrpTaskDefn.optInt("ACTION_GROUP_ID")) {
                    actionGrpTaskDfnList.put(actionGrpTaskDefn);
                }
            }
            actionGroupMaster.put("ACTION_GRP_TASK_DFN", actionGrpTaskDfnList);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return actionGroupMaster;
    }

    /**
     * Keeps the cards without a context and those whose context matches the current date,
     * time of day, part of the week and part of the month.
     */
    public final ArrayList<DashboardRecycler> filterActiveCards(ArrayList<DashboardRecycler> dashboardArrayList) {
        ArrayList<DashboardRecycler> cardArrayList = new ArrayList<>();
        for (int x = 0; x < dashboardArrayList.size(); x++) {
            DashboardRecycler cardNode = dashboardArrayList.get(x);
            // Cards with no context are always kept; the others must pass every check below.
            if (cardNode.context != null) {
                String start = cardNode.context.contextRow.getValidFrom();
                String end = cardNode.context.contextRow.getValidTo();
                String timeOfDay = dashboardArrayList.get(x).context.contextRow.getTimeOfDay();
                String partOfWeek = dashboardArrayList.get(x).context.contextRow.getPartOfWeek();
                String partOfMonth = dashboardArrayList.get(x).context.contextRow.getPartOfMonth();
                // The validity window is half-open, from validFrom included to validTo excluded,
                // so a card is dropped at the exact moment validTo is reached.
                if (DateUtils.parseToMillis(start) <= AppUtils2.getCurrentTimeMillis() && AppUtils2.getCurrentTimeMillis() < DateUtils.parseToMillis(end)) {
                    // Time of day, part of week and part of month must each equal the current
                    // value, ignoring case, or be ALL.
                    if (timeOfDay.equalsIgnoreCase(AppUtils2.getTimeOfDay()) || timeOfDay.equalsIgnoreCase("ALL")) {
                        if (partOfWeek.equalsIgnoreCase(AppUtils2.getDayType()) || partOfWeek.equalsIgnoreCase("ALL"))
                            if (partOfMonth.equalsIgnoreCase(AppUtils2.getDayOfMonthPart()) || partOfMonth.equalsIgnoreCase("ALL")) {
                                cardArrayList.add(dashboardArrayList.get(x));
                            }
                    }
                }
            } else {
                cardArrayList.add(dashboardArrayList.get(x));
            }
            // The temporary detail is copied for every input card, kept or not, so the caller's
            // list is changed as well.
            dashboardArrayList.get(x).setTempCardDetail(dashboardArrayList.get(x).getDetail());
        }
        return cardArrayList;
    }

    public final void showList(JSONArray finalArray, ArrayList<JSONObject> rowActionArray, JSONArray mappingArray, int templateId,
                          String moduleName, String pkFilter, String viewPath, String configKey) {
        // A null or empty array shows the no-records message looked up through a string resource
        // id; otherwise every argument is passed through to the list view.
        if (finalArray == null || finalArray.length() <= 0) {
            view.showNoRecord(View.GONE, CopManager.getMessage(activity.getString(R.string.noRecordsFoundMsgId), activity));
        } else {
            view.showListView(0, rowActionArray, mappingArray, finalArray, templateId, moduleName, pkFilter, viewPath, configKey);
        }
    }

    /**
     * Sources are tried in order: a view name query, then a stored list at the object path, and
     * otherwise an empty array.
     */
    public final JSONArray getListData(JSONObject configObject) {
        String viewName = configObject.optString("LV_DATA_VW_NAME");
        String viewPath = configObject.optString("LV_OBJECT_ARRAY_PATH");
        String processId = configObject.optString("PROCESS_ID");
        if (!AppUtils2.isBlankValue(viewName)) {
            return Utils.queryDashboardRecords(viewName, activity, configObject);
        } else if (!AppUtils2.isBlankValue(viewPath)) {
            // The stored value must be a list of strings; each one is parsed as a JSON object, and
            // any that fail to parse are skipped after their stack trace is printed.
            List<String> list = (List<String>) DbMiddleware.readValue(viewPath, activity);
            JSONArray array = new JSONArray();
            for (String item : list) {
                try {
                    array.put(new JSONObject(item));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return array;
        } else if (!AppUtils2.isBlankValue(processId)) {
            return new JSONArray();
        } else {
            return new JSONArray();
        }
    }
}

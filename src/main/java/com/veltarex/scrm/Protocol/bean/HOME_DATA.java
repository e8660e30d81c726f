/*
 * Parses the home-page payload into four lists, an optional pop-up ad and a weather string, and
 * writes the same shape back out. Each list is cleared and then rebuilt from its JSON array by the
 * element class's own fromJson, so a reused instance mirrors only the latest payload. toJson emits
 * every list even when it is empty, and emits the ad only when one is present.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The home data of the current store (no=30). */
public class HOME_DATA {
    /**
     * fromJson refills these lists in place rather than assigning new ones, so a reference taken
     * earlier sees the new contents.
     */
    public ArrayList<BANNER> banners = new ArrayList<BANNER>();
    public ArrayList<STATISTICS> statistics = new ArrayList<STATISTICS>();
    public ArrayList<HOME_MENU> home_menus = new ArrayList<HOME_MENU>();
    public ArrayList<USERCENTER_MENU> usercenter_menus = new ArrayList<USERCENTER_MENU>();
    public POPUP_AD popup_ad;
    public String weather;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        JSONArray subItemArray = jsonObject.optJSONArray("banners");
        banners.clear();
        // The null test sits in the loop condition, so a missing banners key just leaves the list
        // empty; a non-object element makes getJSONObject throw and stops the whole parse, with
        // the lists already handled left refilled.
        for (int i = 0; null != subItemArray && i < subItemArray.length(); i++) {
            BANNER subItem = new BANNER();
            subItem.fromJson(subItemArray.getJSONObject(i));
            banners.add(subItem);
        }
        subItemArray = jsonObject.optJSONArray("statistics");
        statistics.clear();
        for (int i = 0; null != subItemArray && i < subItemArray.length(); i++) {
            STATISTICS subItem = new STATISTICS();
            subItem.fromJson(subItemArray.getJSONObject(i));
            statistics.add(subItem);
        }
        subItemArray = jsonObject.optJSONArray("home_menus");
        home_menus.clear();
        for (int i = 0; null != subItemArray && i < subItemArray.length(); i++) {
            HOME_MENU subItem = new HOME_MENU();
            subItem.fromJson(subItemArray.getJSONObject(i));
            home_menus.add(subItem);
        }
        subItemArray = jsonObject.optJSONArray("usercenter_menus");
        usercenter_menus.clear();
        for (int i = 0; null != subItemArray && i < subItemArray.length(); i++) {
            USERCENTER_MENU subItem = new USERCENTER_MENU();
            subItem.fromJson(subItemArray.getJSONObject(i));
            usercenter_menus.add(subItem);
        }
        JSONObject ad = jsonObject.optJSONObject("popup_ad");
        // Reset before reading, unlike the lists, which are only cleared: a payload without
        // popup_ad removes the ad left from the previous load instead of keeping it.
        popup_ad = null;
        if (null != ad) {
            popup_ad = new POPUP_AD();
            popup_ad.fromJson(ad);
        }
        // An absent weather key reads as an empty string, not null.
        this.weather = jsonObject.optString("weather");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        JSONArray itemJSONArray = new JSONArray();
        for (BANNER item : banners) {
            itemJSONArray.put(item.toJson());
        }
        localItemObject.put("banners", itemJSONArray);
        itemJSONArray = new JSONArray();
        for (STATISTICS item : statistics) {
            itemJSONArray.put(item.toJson());
        }
        localItemObject.put("statistics", itemJSONArray);
        itemJSONArray = new JSONArray();
        for (HOME_MENU item : home_menus) {
            itemJSONArray.put(item.toJson());
        }
        localItemObject.put("home_menus", itemJSONArray);
        itemJSONArray = new JSONArray();
        for (USERCENTER_MENU item : usercenter_menus) {
            itemJSONArray.put(item.toJson());
        }
        localItemObject.put("usercenter_menus", itemJSONArray);
        // Leaving the key out when there is no ad keeps the output readable by fromJson, which
        // then sets popup_ad back to null.
        if (null != popup_ad) {
            localItemObject.put("popup_ad", popup_ad.toJson());
        }
        localItemObject.put("weather", weather);
        return localItemObject;
    }
}

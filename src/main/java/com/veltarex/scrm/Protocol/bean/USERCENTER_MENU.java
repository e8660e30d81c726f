/*
 * A profile menu entry that may nest further entries of its own type, parsed recursively from JSON
 * and written back the same way.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A profile menu group (group, sortno, menus) or one of its rows (the HOME_MENU fields).
 * isTop / isBottom mark the first and last row of a group; they are set by the screen.
 */
public class USERCENTER_MENU extends HOME_MENU {
    public int group;
    public int sortno;
    public ArrayList<USERCENTER_MENU> menus;
    public int isTop;
    public int isBottom;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        // The check is needed here as well as in HOME_MENU, because the optInt calls below would
        // otherwise run on null.
        if (null == jsonObject) {
            return;
        }
        // Fills the inherited fields first, including the h5 list, before the group fields are
        // added.
        super.fromJson(jsonObject);
        this.group = jsonObject.optInt("group");
        this.sortno = jsonObject.optInt("sortno");
        this.isTop = jsonObject.optInt("isTop");
        this.isBottom = jsonObject.optInt("isBottom");
        JSONArray subItemArray = jsonObject.optJSONArray("menus");
        if (null != subItemArray) {
            // menus is created only when the key is present, so a row without children keeps null
            // or the list from an earlier parse, and callers must test it for null.
            menus = new ArrayList<USERCENTER_MENU>();
            for (int i = 0; i < subItemArray.length(); i++) {
                USERCENTER_MENU subItem = new USERCENTER_MENU();
                subItem.fromJson(subItemArray.getJSONObject(i));
                menus.add(subItem);
            }
        }
    }

    /** Also readable by HOME_MENU.fromJson, so a row can be handed to WebViewActivity as "menu". */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = super.toJson();
        localItemObject.put("group", group);
        localItemObject.put("sortno", sortno);
        localItemObject.put("isTop", isTop);
        localItemObject.put("isBottom", isBottom);
        // Matches fromJson: a null menus writes no key, while an empty list writes an empty array.
        if (null != menus) {
            JSONArray itemJSONArray = new JSONArray();
            for (USERCENTER_MENU item : menus) {
                itemJSONArray.put(item.toJson());
            }
            localItemObject.put("menus", itemJSONArray);
        }
        return localItemObject;
    }
}

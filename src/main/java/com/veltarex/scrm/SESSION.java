/*
 * Lazily creates one shared SESSION on the first getInstance call; uid and token start as empty
 * strings rather than null.
 */
package com.veltarex.scrm;

/** The signed-in user's id and token for this run; UserModel fills it from "user_info". */
public class SESSION {
    private static SESSION instance;

    public String uid = "";
    public String token = "";

    public static SESSION getInstance() {
        if (instance == null) {
            instance = new SESSION();
        }
        return instance;
    }
}

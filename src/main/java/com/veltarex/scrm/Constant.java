/*
 * Shared constants for the app. Source-only annotation types group related string values, the
 * integer codes tag activity and permission requests, and sortTypeList fixes the order in which
 * sort keys are offered.
 */
package com.veltarex.scrm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Constant {

    public static final String SUFFIX_ZIP = ".zip";

    /**
     * SOURCE retention keeps these annotations out of class files; their string members are
     * ordinary compile-time constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CateType {

        String NEW = "new";
        String HOT = "hot";
        String OVER = "over";
        String REPUTATION = "reputation";

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Gender {

        String MALE = "male";
        String FEMALE = "female";

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Distillate {

        String ALL = "";
        String DISTILLATE = "true";

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {

        String DEFAULT = "updated";
        String CREATED = "created";
        String HELPFUL = "helpful";
        String COMMENT_COUNT = "comment-count";

    }
    public static  final  int REQUEST_CODE_VIN_PAI=1001;
    public static  final  int REQUEST_CODE_VIN=1002;
    public static  final  int REQUEST_CODE_PAI=1003;
    public static  final  int REQUEST_CODE_LOGIN=1004;
    public static  final  int REQUEST_CODE_QR=1005;
    public static  final  int REQUEST_CODE_PLATE=1006;

    /**
     * These reuse the REQUEST_CODE numbers; Android delivers activity results and permission
     * results to separate callbacks.
     */
    public static  final  int REQUEST_PERMISSION_CODE_VIN_PAI=1001;
    public static  final  int REQUEST_PERMISSION_CODE_VIN=1002;
    public static  final  int REQUEST_PERMISSION_CODE_PAI=1003;
    public static  final  int REQUEST_PERMISSION_CODE_LOGIN=1004;
    public static  final  int REQUEST_PERMISSION_CODE_QR=1005;
    public static  final  int REQUEST_PERMISSION_CODE_PLATE=1006;
    /**
     * This uses an anonymous ArrayList subclass initializer. Its order (updated, created,
     * comment-count, helpful) differs from the declaration order, and list indices follow this
     * order.
     */
    public static List<String> sortTypeList = new ArrayList<String>() {
        {
            add(SortType.DEFAULT);
            add(SortType.CREATED);
            add(SortType.COMMENT_COUNT);
            add(SortType.HELPFUL);
        }
    };

}

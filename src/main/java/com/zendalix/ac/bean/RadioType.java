/*
 * Three int constants, 0 to 2, for a left, centre or right choice; @IntDef with source retention
 * lets lint check annotated ints.
 */
package com.zendalix.ac.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({RadioType.StatisticsType_Left, RadioType.StatisticsType_Center, RadioType.StatisticsType_Right})
@Retention(RetentionPolicy.SOURCE)
public @interface RadioType {
    int StatisticsType_Left = 0;
    int StatisticsType_Center = 1;
    int StatisticsType_Right = 2;
}

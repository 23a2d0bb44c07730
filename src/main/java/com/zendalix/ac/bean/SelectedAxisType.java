/*
 * Axis selection as bit flags that can be combined with bitwise OR; @IntDef checks annotated ints
 * at source level only.
 */
package com.zendalix.ac.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({SelectedAxisType.SelectedAxisType_None, SelectedAxisType.SelectedAxisType_X, SelectedAxisType.SelectedAxisType_Y, SelectedAxisType.SelectedAxisType_Z, SelectedAxisType.SelectedAxisType_XYZ})
@Retention(RetentionPolicy.SOURCE)
public @interface SelectedAxisType {
    int SelectedAxisType_None = 0x00;
    int SelectedAxisType_X =    0x01;
    int SelectedAxisType_Y =    0x02;
    int SelectedAxisType_Z =    0x04;
    // XYZ is X|Y|Z: 0x01|0x02|0x04 = 0x07.
    int SelectedAxisType_XYZ =  0x07;
}

/*
 * Keeps one shared ParamsStatic and one H5RoleInfo in a lazily created singleton, so every caller
 * of getInstance sees what the last setter stored. Both fields stay null until set, and PramsUtils
 * returns an empty map while ParamsStatic is still unset.
 */
package com.norbenix.unih5link.utils;

import com.norbenix.unih5link.bean.H5RoleInfo;
import com.norbenix.unih5link.bean.ParamsStatic;

public class BeanUtils {
    private static BeanUtils beanUtils = null;

    private ParamsStatic paramsStatic;
    private H5RoleInfo h5RoleInfo;

    private BeanUtils() {
    }

    public static BeanUtils getInstance() {
        if (beanUtils == null) {
            synchronized (BeanUtils.class) {
                // The second check, made under the class lock, stops a thread that was waiting on
                // the lock from creating another instance.
                if (beanUtils == null) {
                    beanUtils = new BeanUtils();
                }
            }
        }
        return beanUtils;
    }

    public ParamsStatic getParamsStatic() {
        return paramsStatic;
    }

    public void setParamsStatic(ParamsStatic paramsStatic) {
        this.paramsStatic = paramsStatic;
    }

    public H5RoleInfo getH5RoleInfo() {
        return h5RoleInfo;
    }

    public void setH5RoleInfo(H5RoleInfo h5RoleInfo) {
        this.h5RoleInfo = h5RoleInfo;
    }
}

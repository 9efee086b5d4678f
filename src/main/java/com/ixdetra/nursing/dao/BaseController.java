/*
 * Base for the data-access controllers: the constructor casts the application context to
 * AppContext and keeps its DbUtils handle, so every subclass queries through the shared db field.
 */
package com.ixdetra.nursing.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

public class BaseController {
    public Context context;
    public AppContext appContext;
    public DbUtils db;
   public Gson gson = GsonBuilderUtil.create();
    public BaseController(Context context) {
        this.context = context;
        appContext = (AppContext) context.getApplicationContext();
        db = appContext.getDbUtils();
    }
}

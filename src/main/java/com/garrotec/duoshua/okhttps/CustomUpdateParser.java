/*
 * Turns the update-check response into the update library's UpdateEntity. Gson reads the JSON into
 * a CustomResult, and an entity is built only when the server's version code is above the
 * installed app's. The update type then picks between a normal, non-ignorable update and a forced
 * one.
 */
package com.garrotec.duoshua.okhttps;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrotec.duoshua.entity.CustomResult;
import com.sharedlibrary.custom.log.Log;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.lang.reflect.Type;

public class CustomUpdateParser implements IUpdateParser {
    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        //这里解析json返回UpdateEntity实体
        Log.e("UpdateEntity", json);
        Gson gson = new Gson();
        Type type = new TypeToken<CustomResult>() {
        }.getType();

        // Gson builds the CustomResult from the raw text, and a null result, as Gson gives for
        // empty input, skips straight to returning null.
        CustomResult result = gson.fromJson(json, type);
        // Example: a server versionCode of 12 against an installed 11 yields an entity, while 11
        // or lower returns null.
        if (result != null && result.getVersionCode() > UpdateUtils.getVersionCode(XUpdate.getContext())) {
            UpdateEntity updateEntity = new UpdateEntity();

            // Only the exact strings "solicit" and "forcibly" fill the entity; any other type
            // returns the new entity with none of its fields set.
            if (result.getUpdateType().equals("solicit")) {
                updateEntity.setHasUpdate(true)
                        .setIsIgnorable(false)
                        .setVersionCode(result.getVersionCode())
                        .setVersionName(result.getVersionName())
                        .setUpdateContent(result.getVersionInfo())
                        .setSize(45)
                        .setDownloadUrl(result.getDownloadUrl());
            } else if (result.getUpdateType().equals("forcibly")) {
                // The forced branch sets the force flag and, unlike the solicit branch, sets no
                // size.
                updateEntity.setForce(true);
                updateEntity.setHasUpdate(true)
                        .setIsIgnorable(false)
                        .setVersionCode(result.getVersionCode())
                        .setVersionName(result.getVersionName())
                        .setUpdateContent(result.getVersionInfo())
                        .setDownloadUrl(result.getDownloadUrl());


            }
            return updateEntity;
        }
        return null;
    }
}

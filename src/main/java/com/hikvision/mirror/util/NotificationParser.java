/*
 * Turns a JSON notification string into a NotificationModel: type and param are copied as strings,
 * and each object in the listing array is mapped to a FileModel. Parse errors are printed, and the
 * partly filled model is still returned.
 */
package com.hikvision.mirror.util;

import com.hikvision.mirror.bean.FileModel;
import com.hikvision.mirror.bean.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {

    public static NotificationModel parseNotification(String notification) {
        NotificationModel model = new NotificationModel();
        try {
            JSONObject jsonObject = new JSONObject(notification);
            String type = jsonObject.optString("type");
            String param = jsonObject.optString("param");

            model.setType(type);
            model.setParam(param);

            // listing holds JSON text as a string; if it is absent, optString yields an empty
            // string, the constructor throws, and only type and param get set.
            JSONArray jsonArray = new JSONArray(jsonObject.optString("listing"));
            List<FileModel> fileModelList = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject fileJSON = jsonArray.optJSONObject(i);
                    if (fileJSON != null) {
                        FileModel fileModel = new FileModel();
                        fileModel.setFilePath(fileJSON.optString("name"));
                        fileModel.setThumbPath(fileJSON.optString("thumbnail"));
                        fileModel.setGPSPath(fileJSON.optString("gps"));
                        fileModel.setStartTime(fileJSON.optString("startTime"));
                        fileModel.setDuration(fileJSON.optInt("duration"));
                        fileModel.setFileSize(fileJSON.optInt("fileSize"));
                        // Only a locked value of exactly 1 counts as locked; a missing value gives
                        // 0.
                        fileModel.setLocked(fileJSON.optInt("locked") == 1);
                        fileModel.setCategory(fileJSON.optInt("category"));
                        fileModelList.add(fileModel);
                    }
                    // Called on every element with the same growing list, so an empty listing
                    // array leaves the file list unset.
                    model.setFileList(fileModelList);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return model;
    }
}

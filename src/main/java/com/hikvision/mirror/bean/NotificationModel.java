/*
 * Holds a notification's type, param text and file list, and serialises them into one JSON string
 * with a fixed msgId. In the snapshot path, instances come from NotificationParser, and
 * SnapCallbackAdapter reads the first file's path from them.
 */
package com.hikvision.mirror.bean;

import com.hikvision.mirror.constant.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将服务器调用的json字符串获取到，并得文件列表
 */
public class NotificationModel extends BaseModel{

    private List<FileModel> fileList;

    private String param;
    private String type;

    //获取列表
    public List<FileModel> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileModel> fileList) {
        this.fileList = fileList;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * 将字段解析成json
     * @return
     */
    public String toJSONString(){
        JSONObject jsonObject=new JSONObject();
        try {
            // The msgId is always 601 whatever the type, so every string built here carries that
            // id.
            jsonObject.put(Constants.MSG_ID_KEY, 601);
            jsonObject.put("type", getType());
            jsonObject.put("param", getParam());
            // With a null list the listing key is left out entirely; an empty list yields an empty
            // listing array.
            if(fileList != null){
                JSONArray jsonArray = new JSONArray();
                for(int i =0;i < fileList.size();i++){
                    JSONObject item = new JSONObject();
                    item.put("name",fileList.get(i).getFilePath());
                    item.put("thumbnail",fileList.get(i).getThumbPath());
                    item.put("gps",fileList.get(i).getGPSPath());
                    item.put("startTime",fileList.get(i).getStartTime());
                    item.put("duration",fileList.get(i).getDuration());
                    item.put("fileSize",fileList.get(i).getFileSize());
                    // locked is written as the string "1" or "0", unlike the integer flags in the
                    // parameter models.
                    item.put("locked",fileList.get(i).isLocked() ? "1" : "0");
                    jsonArray.put(i,item);
                }
                jsonObject.put("listing", jsonArray);
            }
            return jsonObject.toString();
        }catch (JSONException e){
            // On a JSONException the caller gets an empty string instead of partial JSON.
            return "";
        }
    }
}

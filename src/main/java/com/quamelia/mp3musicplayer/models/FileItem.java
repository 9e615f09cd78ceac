/*
 * A mutable record for one stored file row. Its one method turns the extraData text back into a
 * JSON object.
 */
package com.quamelia.mp3musicplayer.models;

import org.json.JSONObject;

public class FileItem {
    public int id;
    public String guid;
    public Integer typeId;
    public String path;
    public String name;
    public String mimeType;
    public long size;
    public long insertDate;
    public Integer downloadedSize;
    public String extraData;
    public Integer downloadStatusId;

    /**
     * Returns a new JSONObject parsed from extraData. For missing or malformed text it returns an
     * empty object instead of throwing, so callers can always query keys on the result.
     */
    public JSONObject parseExtraData(){
        JSONObject dataJsonObj;
        try {
            dataJsonObj = new JSONObject(extraData);
        }catch (Exception e){
            e.printStackTrace();
            dataJsonObj = new JSONObject();
        }
        return dataJsonObj;
    }
}

// Stand-in for the app's album web API (GET .../circle_album_pic1/{album id}/{count}/{page}, page from 1, on the
// album hosts the code calls): one page of the album's CircleAlbumPic rows, in the album's pic_sort order (pictures
// not in pic_sort after them, oldest first), answered in the process from the backend stand-in as
// {"data":[{objectId, img, description, width, height}]}.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AlbumPicApi {
    private static final String PATH = "/circle_album_pic1/";

    private AlbumPicApi() {
    }

    /** The answer body for a request to this API, or null when the URL is not one of its requests. */
    public static String answer(String url) {
        int at = url.indexOf(PATH);
        if (at < 0) {
            return null;
        }
        String[] parts = url.substring(at + PATH.length()).split("/");
        if (parts.length < 3) {
            return null;
        }
        String albumId = parts[0];
        int count = Integer.parseInt(parts[1]);
        int page = Integer.parseInt(parts[2]);
        synchronized (AVStore.class) {
            AVQuery<AVObject> query = new AVQuery<>("CircleAlbumPic");
            query.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", albumId));
            query.orderByAscending("createdAt");
            List<AVObject> pics = query.find();
            List<AVObject> ordered = new ArrayList<>();
            Map<String, Object> album = AVStore.row("CircleAlbumClass", albumId);
            Object sort = album == null ? null : album.get("pic_sort");
            if (sort instanceof List) {
                for (Object id : (List<?>) sort) {
                    for (AVObject pic : pics) {
                        if (pic.getObjectId().equals(id) && !ordered.contains(pic)) {
                            ordered.add(pic);
                        }
                    }
                }
            }
            for (AVObject pic : pics) {
                if (!ordered.contains(pic)) {
                    ordered.add(pic);
                }
            }
            JSONArray data = new JSONArray();
            int from = Math.min(Math.max(page - 1, 0) * count, ordered.size());
            int to = Math.min(from + count, ordered.size());
            try {
                for (AVObject pic : ordered.subList(from, to)) {
                    data.put(new JSONObject().put("objectId", pic.getObjectId()).put("img", pic.getString("img"))
                            .put("description", pic.getString("description"))
                            .put("width", pic.getInt("width")).put("height", pic.getInt("height")));
                }
                return new JSONObject().put("data", data).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

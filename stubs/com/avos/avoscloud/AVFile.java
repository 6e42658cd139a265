// Stand-in for LeanCloud's AVFile (com.avos.avoscloud): saving writes the bytes under the app's
// cache folder (avfiles/<objectId>/<name>) and records a _File row; the url is a file:// URL.
package com.avos.avoscloud;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class AVFile {
    private static final int CHUNK = 64 * 1024;

    private final String name;
    private String url;
    private String objectId;
    private byte[] bytes;
    private final Map<String, Object> metaData = new HashMap<>();
    private volatile boolean cancelled;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.bytes = data;
    }

    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
        if (metaData != null) {
            this.metaData.putAll(metaData);
        }
    }

    public static AVFile withAbsoluteLocalPath(String name, String absolutePath) throws FileNotFoundException {
        File file = new File(absolutePath);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < data.length) {
                int read = in.read(data, n, data.length - n);
                if (read < 0) {
                    break;
                }
                n += read;
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(absolutePath + ": " + e.getMessage());
        }
        return new AVFile(name, data);
    }

    AVFile copy() {
        AVFile file = new AVFile(name, url, metaData);
        file.objectId = objectId;
        return file;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getObjectId() {
        return objectId;
    }

    public Object getMetaData(String key) {
        return metaData.get(key);
    }

    Map<String, Object> getMetaData() {
        return metaData;
    }

    public void addMetaData(String key, Object value) {
        metaData.put(key, value);
    }

    public void save() throws AVException {
        save(null);
    }

    private void save(ProgressCallback progress) throws AVException {
        if (objectId != null) {
            return;
        }
        synchronized (AVStore.class) {
            Map<String, Object> row = AVStore.write("_File", null, new HashMap<String, Object>(), new HashMap<String, Number>());
            String id = (String) row.get("objectId");
            if (bytes != null) {
                if (AVOSCloud.applicationContext == null) {
                    throw new IllegalStateException("AVOSCloud.initialize has not been called");
                }
                File dir = new File(AVOSCloud.applicationContext.getCacheDir(), "avfiles/" + id);
                File file = new File(dir, name.replace('/', '_'));
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    try (OutputStream out = new FileOutputStream(file)) {
                        pump(new ByteArrayInputStream(bytes), out, bytes.length, progress);
                    }
                } catch (IOException e) {
                    AVStore.table("_File").remove(id);
                    throw new AVException("Saving " + name + " failed", e);
                }
                url = Uri.fromFile(file).toString();
                bytes = null;
            }
            row.put("name", name);
            row.put("url", url);
            row.put("metaData", AVStore.copy(metaData));
            objectId = id;
        }
    }

    public void saveInBackground(SaveCallback callback) {
        saveInBackground(callback, null);
    }

    /**
     * The file is saved synchronously on the calling thread and only the callback is posted,
     * unlike the SDK, where the InBackground save runs off the calling thread.
     */
    public void saveInBackground(SaveCallback callback, ProgressCallback progress) {
        AVException error = null;
        try {
            save(progress);
        } catch (AVException e) {
            error = e;
        }
        AVCallback.deliver(callback, null, error);
    }

    /** Copies in chunks, reporting whole percents as they change; false when cancelled. */
    private boolean pump(InputStream in, OutputStream out, int total, ProgressCallback progress) throws IOException {
        byte[] buffer = new byte[CHUNK];
        long done = 0;
        int percent = -1;
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (cancelled) {
                return false;
            }
            out.write(buffer, 0, n);
            done += n;
            int now = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
            if (now != percent) {
                percent = now;
                AVCallback.deliver(progress, now, null);
            }
        }
        if (percent != 100) {
            AVCallback.deliver(progress, 100, null);
        }
        return true;
    }

    /**
     * Reads the bytes back from the url. Local (file:) urls are read in the call; others on a
     * worker thread. Results and progress come on the main thread; a cancelled read reports nothing.
     */
    public void getDataInBackground(final GetDataCallback callback, final ProgressCallback progress) {
        cancelled = false;
        if (url == null) {
            AVCallback.deliver(callback, bytes, bytes == null ? new AVException(AVException.OBJECT_NOT_FOUND, "no data") : null);
            return;
        }
        Runnable read = new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        if (!pump(in, out, connection.getContentLength(), progress)) {
                            return;
                        }
                    }
                    AVCallback.deliver(callback, out.toByteArray(), null);
                } catch (IOException e) {
                    AVCallback.deliver(callback, null, new AVException(AVException.CONNECTION_FAILED, e.getMessage()));
                }
            }
        };
        if (url.startsWith("file:")) {
            read.run();
        } else {
            new Thread(read, "AVFile-download").start();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}

package com.calmenia.biblevip.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// Download callback: writes a successful response to filePath.
class HttpConnect$2 implements Callback {
    public HttpCallDownFile callback;
    public String filePath;
    public HttpConnect connect;

    /**
     * Transport failures reach the listener as the exception message.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The file is written on OkHttp's callback thread, and only when response.isSuccessful() is true.
        if (response.isSuccessful()) {
            HttpConnect.saveDownloadFile(connect, response, filePath, callback);
        } else {
            int code = response.code();
            response.close();
            callback.onFailure("HTTP " + code);
        }
    }
}

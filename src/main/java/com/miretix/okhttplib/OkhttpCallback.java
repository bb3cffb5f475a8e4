/*
 * Groups two listener types: Callback returns a JSON string or an error with its Call, and
 * DownloadResult adds byte progress and returns a File.
 */
package com.miretix.okhttplib;

import java.io.File;

import okhttp3.Call;

public interface OkhttpCallback {

    interface Callback {
        void onSuccess(String jsonStr, String message);

        void onError(Call call, Exception e);
    }


    interface DownloadResult {
        void onProgress(long total, long progress);//下载中...

        void onSuccess(File fileResult, String message);

        void onError(Call call, Exception e);//下载出错
    }
}

/*
 * Declares the operations a request implementation offers: a request chosen by an HttpMethod code
 * plus GET and POST shortcuts, each also in a Sync form, and a download to a save path reporting
 * through DownloadResult.
 */
package com.miretix.okhttplib;

interface OkhttpMethodManager {
    void request(@HttpMethod int method, OkhttpParam param, OkhttpCallback.Callback callback);//请求

    void requestSync(@HttpMethod int method, OkhttpParam param, OkhttpCallback.Callback callback);//请求

    void get(OkhttpParam param, OkhttpCallback.Callback callback);//GET

    void getSync(OkhttpParam param, OkhttpCallback.Callback callback);//GET

    void post(OkhttpParam param, OkhttpCallback.Callback callback);//POST

    void postSync(OkhttpParam param, OkhttpCallback.Callback callback);//POST

    void downloadFile(OkhttpParam param, final String savePath, OkhttpCallback.DownloadResult loadResult);//下载
}

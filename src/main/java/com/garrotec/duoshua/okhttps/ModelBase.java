/*
 * Sends the app's HTTP requests through EasyOk and routes each outcome back to a NetWorkListener,
 * keyed by the builder's command. GET, POST, upload and download take URL, tag, headers,
 * parameters and options from a ParamsBuilder. GET, POST and upload share one flow: an optional
 * shared LoadingDialog around the call, transport errors sent as NetFailBean or a toast, and
 * bodies parsed into ResponModel so that code 0 delivers getData() through EasyOk's delivery
 * poster. POST alone encrypts the request body and decrypts the reply with keys read from
 * AppSettings.
 */
package com.garrotec.duoshua.okhttps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garrotec.duoshua.app.App;
import com.garrotec.duoshua.okhttps.builder.ErrorBean;
import com.garrotec.duoshua.okhttps.builder.NetFailBean;
import com.garrotec.duoshua.okhttps.builder.ParamsBuilder;
import com.garrotec.duoshua.okhttps.builder.ResponModel;
import com.garrotec.duoshua.okhttps.okcallback.OnDownloadListener;
import com.garrotec.duoshua.okhttps.okcallback.ResultCall;
import com.garrotec.duoshua.utils.AESUtils;
import com.garrotec.duoshua.utils.CheckUtils;
import com.garrotec.duoshua.utils.GsonUtil;
import com.garrotec.duoshua.utils.LogUtils;
import com.garrotec.duoshua.utils.RSAUtils;
import com.garrotec.duoshua.utils.ToastUtils;
import com.sharedlibrary.custom.log.Log;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil;

import org.json.JSONObject;

/**
 * Declared abstract but has no abstract methods; subclasses inherit these helpers and pass in
 * whichever object implements NetWorkListener.
 */
public abstract class ModelBase {

    /**
     *  Get请求
     * @param paramsBuilder  请求建造者
     * @param netWorkListener  回调监听
     */
    public void sendOkHttpGet(final ParamsBuilder paramsBuilder, final NetWorkListener netWorkListener) {
        // The dialog context is the listener itself when it is an activity, the host activity when
        // it is a fragment (null if the fragment is detached), and otherwise the builder's
        // context; it is only checked for null when a dialog is shown.
        final Context callbackContext = netWorkListener instanceof AppCompatActivity ?
                (AppCompatActivity) netWorkListener : netWorkListener instanceof Fragment ?
                ((Fragment) netWorkListener).getActivity() : paramsBuilder.getContext();

        String tag = paramsBuilder.getTag();
        if (TextUtils.isEmpty(tag)) {
            // With no builder tag, the tag becomes the listener's class string, so all requests
            // from one listener class share a tag.
            tag = netWorkListener.getClass().toString();
        }
        // Only the GET builder passes the offline and online cache times; the POST and upload
        // builders below do not.
        EasyOk.get()
                .url(paramsBuilder.getUrl())
                .tag(tag)
                .headers(paramsBuilder.getHeads())
                .params(paramsBuilder.getParams())
                .cacheOfflineTime(paramsBuilder.getCacheOfflineTime())
                .cacheOnlineTime(paramsBuilder.getCacheOnlineTime())
                .onlyOneNet(paramsBuilder.isOnlyOneNet())
                .tryAgainCount(paramsBuilder.getTryAgainCount())
                .build()
                .enqueue(new ResultCall() {
                    @Override
                    public void onBefore() {
                        // Objects.requireNonNull throws with "context is null" here rather than
                        // handing the dialog a null context.
                        if (paramsBuilder.isShowDialog()) {
                            //dialog的展示可以增加一个参数是否显示，当然，也可以按照自己的意愿更改其他网络框架
                            Objects.requireNonNull(callbackContext, "context is null");
                            LoadingDialog.getInstance().show(callbackContext, paramsBuilder.getLoadMessage());
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Only a request that showed the shared dialog dismisses it.
                        if (paramsBuilder.isShowDialog()) {
                            LoadingDialog.getInstance().dismiss();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // With isOverrideError the listener gets a NetFailBean for the command and
                        // can handle the failure itself; otherwise the error text is only toasted
                        // and the listener is not called.
                        if(paramsBuilder.isOverrideError()){
                            NetFailBean result = new NetFailBean(error);
                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(), result);
                        }else {
                            ToastUtils.showToast(error);
                        }
                    }

                    @Override
                    public void onSuccess(final String response) {
                        // A null type means the caller wants the raw body, which is posted
                        // unchanged to the listener through the delivery handler.
                        Type responseType = paramsBuilder.getType();
                        if (responseType == null) {
                            EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                @Override
                                public void run() {
                                    netWorkListener.onNetCallBack(paramsBuilder.getCommand(), response);
                                }
                            });
                        } else {
                            final Object responseBean;
                            // A parse failure is only logged and the method returns, so the
                            // listener hears nothing for this request.
                            try {
                                //只对code的解析返回
                                responseBean = GsonUtil.deser(response, responseType);
                            } catch (Exception e) {
                                LogUtils.i("网络请求", "解析出错了 ==> 参数类型可能有误");
                                return;
                            }
                            // The builder's type must deserialize to a ResponModel or this cast
                            // throws; code 0 is success, and only the getData() payload, not the
                            // wrapper, reaches the listener.
                            if (((ResponModel) responseBean).getCode() == 0) {
                                EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        netWorkListener.onNetCallBack(paramsBuilder.getCommand(), ((ResponModel) responseBean).getData());
                                    }
                                });
                            }else{
                                // For a nonzero code, isSuccessErrorOverrid decides whether the
                                // server message reaches the listener wrapped in an ErrorBean or
                                // is only toasted.
                                if(paramsBuilder.isSuccessErrorOverrid()){
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ErrorBean bean=new ErrorBean(((ResponModel) responseBean).getMessage());
                                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(),bean);
                                        }
                                    });
                                }else{
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(((ResponModel) responseBean).getMessage());
                                        }
                                    });
                                }
                            }
                        }

                    }

                    @Override
                    public void inProgress(float progress) {

                    }
                });
    }

    /**
     *  Post请求
     * @param paramsBuilder
     * @param netWorkListener
     */
    public void sendOkHttpPost(final ParamsBuilder paramsBuilder, final NetWorkListener netWorkListener) {
        // The outer try also covers key lookup and encryption; if those throw, the only effect is
        // the dismiss call at the end, and the listener is not told.
        try {
            final Context callbackContext = netWorkListener instanceof AppCompatActivity ?
                    (AppCompatActivity) netWorkListener : netWorkListener instanceof  Fragment ?
                    ((Fragment) netWorkListener).getActivity() : paramsBuilder.getContext();
            String tag = paramsBuilder.getTag();
            if (TextUtils.isEmpty(tag)) {
                tag = netWorkListener.getClass().toString();
            }

            // Keys are read from AppSettings on every call, so a changed value takes effect for
            // the next request.
            String publicKey = com.garrotec.duoshua.utils.AppSettings.get("rsa_public_key");
            String aesKey = com.garrotec.duoshua.utils.AppSettings.get("aes_key");
            // 先用RSA公钥加密，再去掉换行后做AES加密
            String encrypt = AESUtils.encrypt(RSAUtils.encryptByPublicKey(paramsBuilder.getJson(), publicKey).replace("\n", ""), aesKey);

            // The request body is a JSON object carrying the payload in an "encrypt" field, in
            // place of the builder's plain JSON.
            JSONObject jsObj = new JSONObject();
            jsObj.put("encrypt", encrypt);
            // These task URLs and the real-name URL add "latest":"source" to the body; matching
            // uses contains, so any URL holding one of these paths qualifies.
            if (paramsBuilder.getUrl().contains("/zodiac/api/task/taskreceive") ||
                    paramsBuilder.getUrl().contains("/zodiac/api/task/tasklist") ||
                    paramsBuilder.getUrl().contains("/zodiac/api/task/newfishlist") ||
                    paramsBuilder.getUrl().contains("/zodiac/api/task/clickfinsh")) {
                jsObj.put("latest", "source");
            }else if(paramsBuilder.getUrl().contains("/zodiac/api/member/modifyrealnames")){
                jsObj.put("latest", "source");
            }
            // Unlike GET, no cache times are passed, and the builder's headers and params travel
            // alongside the JSON body.
            EasyOk.post()
                    .url(paramsBuilder.getUrl())
                    .tag(tag)
                    .headers(paramsBuilder.getHeads())
                    .params(paramsBuilder.getParams())
                    .json(jsObj.toString())
                    .onlyOneNet(paramsBuilder.isOnlyOneNet())
                    .tryAgainCount(paramsBuilder.getTryAgainCount())
                    .build()
                    .enqueue(new ResultCall() {
                        @Override
                        public void onBefore() {
                            if (paramsBuilder.isShowDialog()) {
                                //dialog的展示可以增加一个参数是否显示，当然，也可以按照自己的意愿更改其他网络框架
                                Objects.requireNonNull(callbackContext, "context is null");
                                // POST shows the dialog without the builder's load message.
                                LoadingDialog.getInstance().show(callbackContext);
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Here dismissal is tied to isShowDialog(), as in GET.
                            if (paramsBuilder.isShowDialog()) {
                                LoadingDialog.getInstance().dismiss();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // Unlike GET, onError here dismisses the dialog itself, in addition to
                            // the dismiss in onAfter.
                            if (paramsBuilder.isShowDialog()) {
                                LoadingDialog.getInstance().dismiss();
                            }
                            if(paramsBuilder.isOverrideError()){
                                NetFailBean result = new NetFailBean(error);
                                // The NetFailBean is handed over directly inside onError, not
                                // posted through the delivery handler used for successes.
                                netWorkListener.onNetCallBack(paramsBuilder.getCommand(), result);
                            }else {
                                ToastUtils.showToast(error);
                            }
                        }

                        @Override
                        public void onSuccess(final String response) {

                            try {
                                // The reply is undone in reverse order: the "encrypt" field (empty
                                // if absent) is AES-decrypted with the stored key and IV, then
                                // RSA-decrypted with the stored private key, giving the plain JSON
                                // text.
                                JSONObject jsObj = new JSONObject(response);
                                String message = AESUtils.AESdecrypt(jsObj.optString("encrypt"), "UTF-8", com.garrotec.duoshua.utils.AppSettings.get("aes_key"), com.garrotec.duoshua.utils.AppSettings.get("aes_iv"));
                                String responseNew = RSAUtils.decryptByPrivateKey(message, com.garrotec.duoshua.utils.AppSettings.get("rsa_private_key"));

                                // Both the plain request JSON and the decrypted response are
                                // logged together with the URL.
                                Log.i(paramsBuilder.getUrl() + "-----接口请求成功参数----" + paramsBuilder.getJson());
                                Log.i(paramsBuilder.getUrl() + "-----接口请求成功----" + responseNew);
                                try {
                                    JSONObject childJsonObject = new JSONObject(responseNew);


                                    // These three codes are checked before the general nonzero
                                    // case, so they toast the server message and log out instead
                                    // of only toasting; for example code -10010 takes this branch,
                                    // while code 5 takes the next one.
                                    if (childJsonObject.has("code") && (childJsonObject.optInt("code") == -10009 ||
                                            childJsonObject.optInt("code") == -100009 || childJsonObject.optInt("code") == -10010)) {
                                        String message1 = childJsonObject.optString("message");
                                        EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(message1);
                                                // 登录失效，提示后退出登录
                                                CacheUtil.setquitLogin(App.mContext);
                                            }
                                        });
                                        return;
                                    }
                                    // Any other nonzero code is toasted and ends here, so the
                                    // parsing below only sees a body whose code reads as 0 or that
                                    // has no code field.
                                    if (childJsonObject.has("code") && childJsonObject.optInt("code") != 0) {
                                        EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(childJsonObject.optString("message"));
                                            }
                                        });
                                        return;
                                    }
                                    // As in GET, a null type posts the decrypted text to the
                                    // listener unparsed.
                                    Type responseType = paramsBuilder.getType();

                                    ResponModel responseBean = null;
                                    if (responseType == null) {
                                        EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                netWorkListener.onNetCallBack(paramsBuilder.getCommand(), responseNew);
                                            }
                                        });
                                    } else {

                                        // When this string check fails, responseBean stays null
                                        // and the branch below is skipped, so nothing is
                                        // delivered.
                                        if (CheckUtils.checkStringNoNull(responseNew)) {
                                            responseBean = (ResponModel) GsonUtil.deser(responseNew, responseType);
                                        }


                                        if (responseBean != null) {
                                            // A nonzero code here is always toasted; the
                                            // isSuccessErrorOverrid option honoured by GET and
                                            // upload is not consulted.
                                            if (responseBean.getCode() == 0) {
                                                // The copy into a final local lets the anonymous
                                                // Runnable capture the bean, since responseBean is
                                                // reassigned after its declaration.
                                                ResponModel finalResponseBean = responseBean;
                                                EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        netWorkListener.onNetCallBack(paramsBuilder.getCommand(), finalResponseBean.getData());
                                                    }
                                                });
                                            } else {
                                                ResponModel finalResponseBean = responseBean;
                                                EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToast(finalResponseBean.getMessage());
                                                    }
                                                });

                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    // Failures while reading the decrypted JSON or deserializing
                                    // it dismiss any dialog and post a generic "请求错误" toast; the
                                    // listener is not called.
                                    if (paramsBuilder.isShowDialog()) {
                                        LoadingDialog.getInstance().dismiss();
                                    }
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("请求错误");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // This outer catch handles a reply that is not JSON or that fails
                                // decryption, with the same dismiss and toast.
                                if (paramsBuilder.isShowDialog()) {
                                    LoadingDialog.getInstance().dismiss();
                                }
                                EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast("请求错误");
                                    }
                                });
                            }

                        }

                        @Override
                        public void inProgress(float progress) {

                        }
                    });
        } catch (Exception e) {
            // Failures while preparing the request only dismiss the dialog: no toast is shown and
            // the listener is not told.
            if (paramsBuilder.isShowDialog()) {
                LoadingDialog.getInstance().dismiss();
            }
        }


    }

    /**
     * Every file is paired with the same form key, so N files become N parts under one name before
     * going to the varargs overload.
     */
    public void sendOkHttpUpload(ParamsBuilder paramsBuilder, NetWorkListener netWorkListener, String key, ArrayList<File> filelist) {
        Pair[] pairs = new Pair[filelist.size()];
        for (int i = 0; i < filelist.size(); i++) {
            pairs[i] = new Pair<>(key, filelist.get(i));
        }

        sendOkHttpUpload(paramsBuilder, netWorkListener, pairs);
    }

    /**
     *  文件上传
     * @param paramsBuilder
     * @param netWorkListener
     * @param files
     */
    public void sendOkHttpUpload(final ParamsBuilder paramsBuilder, final NetWorkListener netWorkListener, Pair<String, File>... files) {
        final Context callbackContext = netWorkListener instanceof AppCompatActivity ?
                (AppCompatActivity) netWorkListener : netWorkListener instanceof Fragment ?
                ((Fragment) netWorkListener).getActivity() : paramsBuilder.getContext();

        String tag = paramsBuilder.getTag();
        if (TextUtils.isEmpty(tag)) {
            tag = netWorkListener.getClass().toString();
        }
        // Upload sends no headers or JSON; the request holds only the file pairs and the builder
        // params.
        EasyOk.upload()
                .url(paramsBuilder.getUrl())
                .tag(tag)
                .files(files)
                .params(paramsBuilder.getParams())
                .onlyOneNet(paramsBuilder.isOnlyOneNet())
                .tryAgainCount(paramsBuilder.getTryAgainCount())
                .build()
                .enqueue(new ResultCall() {
                    @Override
                    public void onBefore() {
                        if (paramsBuilder.isShowDialog()) {
                            Objects.requireNonNull(callbackContext, "context is null");
                            // The URL is stored with the starting text so the shared dialog
                            // remembers which upload owns it; inProgress compares against it
                            // before updating.
                            LoadingDialog.getInstance().show(callbackContext, "已上传0%", paramsBuilder.getUrl());
                        }
                    }

                    @Override
                    public void onAfter() {
                        if (paramsBuilder.isShowDialog()) {
                            LoadingDialog.getInstance().dismiss();
                        }
                    }

                    @Override
                    public void onError(String error) {

                        if(paramsBuilder.isOverrideError()){
                            NetFailBean result = new NetFailBean(error);
                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(), result);
                        }else {
                            ToastUtils.showToast(error);
                        }
                    }

                    @Override
                    public void inProgress(float progress) {
                        // Progress updates the dialog only when its stored URL equals this
                        // request's URL, so a dialog taken over by another request is not
                        // overwritten; for example progress 0.375 shows "已上传37%" because the int
                        // cast truncates 37.5.
                        if (!TextUtils.isEmpty(LoadingDialog.getInstance().getTagUrl())) {
                            if (LoadingDialog.getInstance().getTagUrl().equals(paramsBuilder.getUrl())) {
                                if (paramsBuilder.isShowDialog()) {
                                    LoadingDialog.getInstance().setProgress("已上传" + (int) (progress * 100) + "%");
                                }
                            }
                        }

                    }

                    @Override
                    public void onSuccess(final String response) {
                        // Success handling matches GET: raw text when no type is set, otherwise
                        // the code-0 data, an ErrorBean or a toast.
                        Type responseType = paramsBuilder.getType();
                        if (responseType == null) {
                            EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                @Override
                                public void run() {
                                    netWorkListener.onNetCallBack(paramsBuilder.getCommand(), response);
                                }
                            });
                        } else {
                            final Object responseBean;
                            try {
                                responseBean = GsonUtil.deser(response, responseType);
                            } catch (Exception e) {
                                LogUtils.i("网络请求", "解析出错了 ==> 参数类型可能有误");
                                return;
                            }

                            if (((ResponModel) responseBean).getCode() == 0) {
                                EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        netWorkListener.onNetCallBack(paramsBuilder.getCommand(), ((ResponModel) responseBean).getData());
                                    }
                                });
                            } else {
                                if (paramsBuilder.isSuccessErrorOverrid()) {
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ErrorBean bean=new ErrorBean(((ResponModel) responseBean).getMessage());
                                            netWorkListener.onNetCallBack(paramsBuilder.getCommand(), bean);

                                        }
                                    });

                                } else {
                                    EasyOk.getInstance().getmDelivery().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(((ResponModel) responseBean).getMessage());
                                        }
                                    });

                                }
                            }
                        }
                    }
                });


    }

    /**
     *  文件下载
     * @param paramsBuilder
     * @param onDownloadListener
     */
    public void sendOkHttpDownload(ParamsBuilder paramsBuilder, OnDownloadListener onDownloadListener) {
        // Download uses only the URL, tag, target path, file name and resume flag; the
        // OnDownloadListener gets EasyOk's callbacks directly, with no dialog or response parsing.
        String tag = paramsBuilder.getTag();
        if (TextUtils.isEmpty(tag)) {
            tag = onDownloadListener.getClass().toString();
        }
        EasyOk.download().url(paramsBuilder.getUrl())
                .tag(tag)
                .path(paramsBuilder.getPath())
                .fileName(paramsBuilder.getFileName())
                .resume(paramsBuilder.isResume())
                .build()
                .enqueue(onDownloadListener);
    }

}

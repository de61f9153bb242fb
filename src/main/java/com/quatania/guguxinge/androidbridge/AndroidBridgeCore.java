/*
 * Routes URLs from a web view to native handlers. A URL starting with "cbsapp" is parsed: its host
 * is the action, and its data and tag query parameters are read. The handler registered for that
 * action then gets a Callback wrapping the view, data, tag and URL. A URL starting with "tel"
 * opens the phone dialer. The boolean result tells the caller whether the URL was consumed here;
 * the public methods simply forward to private ones.
 */
package com.quatania.guguxinge.androidbridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AndroidBridgeCore {

    /**
     * Holds one handler per action name; a later registration for the same name replaces the
     * earlier one.
     */
    private Map<String,JsRequestHandler> requestHandlers = new HashMap<>();
    /**
     * Held through a WeakReference, so the core does not keep the interceptor alive.
     */
    private WeakReference<Interceptor> interceptor;

    public void setInterceptor(Interceptor interceptor){
        this._setInterceptor(interceptor);
    }
    public void addListener(String action,JsRequestHandler handler){
        this._addListener(action,handler);
    }

    public boolean handleRequest(WebView view, String url){
        return this._handleRequest(view,url);
    }

    public void removeListener(String action){
        this._removeListener(action);
    }
    public void removeAllListener(){
        this._removeAllListener();
    }

    private void _setInterceptor(Interceptor interceptor){
        this.interceptor = new WeakReference<>(interceptor);
    }


    private void _addListener(String action,JsRequestHandler handler){
        // The old entry is dropped before the new one is stored, so the last handler registered
        // for an action wins.
        if(requestHandlers.containsKey(action)){
            try {
                requestHandlers.remove(action);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try {
            requestHandlers.put(action, handler);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private boolean _handleRequest(WebView view, String url){
        // A null or empty URL is reported as not handled.
        if(TextUtils.isEmpty(url)){
            return false;
        }else{
            return _parsing(view,url);
        }
    }


    private boolean _parsing(WebView view,String url){
        if(url.startsWith("cbsapp")){
            Uri uri = Uri.parse(url);
            String action = uri.getHost();
            String data = uri.getQueryParameter("data");
            String tag = uri.getQueryParameter("tag");
            if(requestHandlers.containsKey(action)){
                JsRequestHandler handler = requestHandlers.get(action);
                if(null != handler){
                    try {
                        // Exceptions thrown by a handler are logged and swallowed, so one bad
                        // handler does not break page loading.
                        handler.onRequest(new Callback(view,data,tag,url));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else{
                // For an unregistered action the page gets a reply only if it sent a tag: code -99
                // with an empty message. Without a tag the request is dropped silently.
                if(!TextUtils.isEmpty(tag)){
                    new Callback(view,data,tag,url).reply(BridgeUtils.getJSONObject(new JSONObject(),-99,""));
                }
            }
            // Every cbsapp URL counts as handled, whether or not any handler ran.
            return true;
        }else if(url.startsWith("tel")){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_DIAL,uri);
            // NEW_TASK lets the dial screen start even when the web view's context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        }else{
            return false;
        }
    }


    private void _removeListener(String action){
        if(requestHandlers.containsKey(action)){
            try {
                requestHandlers.remove(action);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes all action handlers at once.
     */
    private void _removeAllListener(){
        requestHandlers.clear();
    }

}

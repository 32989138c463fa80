/*
 * Binds a client to EyeSaverService and hands the running service to a listener.
 * boundToEyeSaverService asks the context to bind with BIND_AUTO_CREATE. When Android connects,
 * onServiceConnected casts the binder to EyeServiceBinder, fetches the service instance and calls
 * onConnected. unBoundFromEyeSaverService calls onUnbound before unbinding, and isBounded tracks
 * the state between these callbacks.
 */
package com.allavex.eyesavernightmode.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class EyeSaverServiceConnection implements ServiceConnection {

    public static final String TAG = EyeSaverServiceConnection.class.getSimpleName();
    private Context mContext;

    //Interface for Callback
    private EyeSaverServiceConnectionListener callback;

    private EyeSaverService.EyeServiceBinder mBinder;
    private EyeSaverService mEyeSaverService;

    private boolean isBounded;

    public EyeSaverServiceConnection(Context c,EyeSaverServiceConnectionListener callback)
    {
        mContext = c;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because EyeSaverService's onBind returns its EyeServiceBinder, which
        // gives the service object directly within the same process.
        mBinder = (EyeSaverService.EyeServiceBinder)service;
        mEyeSaverService = mBinder.getInstance();
        if (callback != null)
            callback.onConnected(mEyeSaverService);
        // Set after the callback, so isServiceConnectionBounded still returns false while
        // onConnected runs.
        isBounded = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (callback != null)
            callback.onDisconnected();
        // Android calls this when the service's process dies, not on a normal unbind;
        // unBoundFromEyeSaverService clears isBounded itself.
        isBounded = false;
    }

    public interface EyeSaverServiceConnectionListener {
        void onConnected(EyeSaverService service);
        void onDisconnected();
        void onUnbound();
    }

    public boolean isServiceConnectionBounded()
    {
        return isBounded;
    }

    /**
     * This Method is used to bind ourself with Eye Saver Service
     */
    public void boundToEyeSaverService()
    {
        try {
            if(mContext != null) {
                Intent mEyeSaverIntent = new Intent(mContext, EyeSaverService.class);
                // Binding is asynchronous: the service is only available once onServiceConnected
                // runs later on the main thread.
                mContext.bindService(mEyeSaverIntent, this, Context.BIND_AUTO_CREATE);
            }
            else
                Log.d(TAG,"Context is not Available");
        }
        catch (Exception e)
        {
            Log.e(TAG,"BoundToEyeSaverService :"+e);
        }
    }

    /**
     * This Method is used to unbind ourself with Eye Saver Service
     */
    public void unBoundFromEyeSaverService()
    {
        try {
            // onUnbound fires before unbindService and still fires if unbinding then throws, for
            // example when this connection was never bound.
            if (callback != null) {
                callback.onUnbound();
            }
            if(mContext != null) {
                mContext.unbindService(this);
                isBounded = false;
            }
            else
                Log.d(TAG,"Context is not Available");
        }
        catch (Exception e)
        {
            Log.e(TAG,"UnBoundToEyeSaverService :"+e);
        }
    }
}

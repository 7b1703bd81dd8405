/*
 * Base for activities that use RadioService. onStart either starts and binds the service, or, if
 * it is already bound, registers listeners directly; both paths end in the subclass hook
 * onBackendConnected. Whatever RadioChangeListener or InitServiceRadioCallback the subclass
 * implements is handed to the service while bound, and onStop clears it and unbinds. The flags
 * RadioServiceBound and registeredListeners are shared by the connection callbacks and the
 * lifecycle methods, so listeners are set at most once per start.
 */
package com.quavilix.radiosapp.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.view.WindowManager;

import com.quavilix.radiosapp.R;
import com.quavilix.radiosapp.callback.InitServiceRadioCallback;
import com.quavilix.radiosapp.service.RadioService;
import com.mosteknoloji.radiostreams.core.radio.Radio;

public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Set by onServiceConnected and cleared on disconnect and in onStop. mRadioService is never
     * reset to null here, so this flag, not a null check, tells whether the binding is live.
     */
    public boolean RadioServiceBound = false;
    public RadioService mRadioService;
    protected boolean registeredListeners = false;

    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to RadioService, cast the IBinder and get
            // the RadioService instance
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            mRadioService = binder.getService();
            RadioServiceBound = true;

            // The bind completes asynchronously and may arrive after the activity started
            // finishing, so registration is skipped then. onBackendConnected still runs.
            if (!registeredListeners && shouldRegisterListeners()) {
                registerListeners();
                registeredListeners = true;
            }
            onBackendConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            RadioServiceBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        changeStatusBarColor();

        // When not bound, the bind is asynchronous, so listeners and onBackendConnected wait for
        // onServiceConnected. When already bound, both happen here at once.
        if (!RadioServiceBound) {
            connectToBackend();
        } else {
            if (!registeredListeners) {
                registerListeners();
                registeredListeners = true;
            }
            onBackendConnected();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // unregisterListeners dereferences mRadioService, so listeners are only cleared while the
        // binding is live.
        if (RadioServiceBound) {
            if (registeredListeners) {
                unregisterListeners();
                registeredListeners = false;
            }
        }
        // A bind still pending is undone too, so its connection never reaches the stopped activity.
        unbindService(mConnection);
        // Cleared so the next onStart binds again instead of reusing the old reference.
        RadioServiceBound = false;
    }

    /**
     * Runs each time the service becomes available to this activity, from onServiceConnected or
     * directly from onStart; mRadioService is set when it runs.
     */
    abstract void onBackendConnected();

    protected void registerListeners() {
        // What gets registered depends on the interfaces the concrete subclass implements; a
        // subclass implementing neither registers nothing.
        if (this instanceof Radio.RadioChangeListener) {
            mRadioService.setRadioListener((Radio.RadioChangeListener) this);
        }
        if (this instanceof InitServiceRadioCallback) {
            mRadioService.setListener((InitServiceRadioCallback) this);
        }
    }

    /**
     * Both listeners are cleared whichever ones were registered.
     */
    protected void unregisterListeners() {
        mRadioService.setRadioListener(null);
        mRadioService.setListener(null);
    }


    public void connectToBackend() {
        Intent intent = new Intent(BaseActivity.this, RadioService.class);
        intent.setAction("ui");
        // Starting as well as binding means the unbind in onStop does not by itself destroy the
        // service.
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean shouldRegisterListeners() {
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isDestroyed() && !isFinishing();
        } else {
            return !isFinishing();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    protected void changeStatusBarColor() {
        // setStatusBarColor needs API 21. This check uses LOLLIPOP_MR1 (22) to match the annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.myPrimaryDarkColor));
        }
    }
}

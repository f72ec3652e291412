package br.com.mellanor.passenger.taximachine.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import br.com.mellanor.passenger.taximachine.CustomApplication;
import br.com.mellanor.passenger.taximachine.obj.GCM.SolicitacaoPollingService;

/**
 * Static helpers that wrap calls to newer platform APIs, so callers can use them behind their own
 * SDK-version checks.
 */
public final class Util$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static Object m(CustomApplication customApplication, Class cls) {
        return customApplication.getSystemService(cls);
    }

    public static void m(NestedScrollView nestedScrollView, View.OnScrollChangeListener onScrollChangeListener) {
        nestedScrollView.setOnScrollChangeListener(onScrollChangeListener);
    }

    /**
     * The overload that takes a foreground service type; it needs Android Q (API 29) or later.
     */
    public static void m(SolicitacaoPollingService solicitacaoPollingService, int i, Notification notification, int i2) {
        solicitacaoPollingService.startForeground(i, notification, i2);
    }
}

/*
 * Static wrappers that each forward one call to the platform: building a NotificationChannel,
 * looking up a system service by class, setting a View scroll listener on a NestedScrollView, and
 * starting a foreground service with a service type.
 */
package br.com.mellanor.passenger.taximachine.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import br.com.mellanor.passenger.taximachine.CustomApplication;
import br.com.mellanor.passenger.taximachine.obj.GCM.SolicitacaoPollingService;

public final class NewerApiUtil {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The service comes back as Object through a raw Class, so callers must cast it to the type
     * they asked for.
     */
    public static Object getSystemService(CustomApplication customApplication, Class serviceClass) {
        return customApplication.getSystemService(serviceClass);
    }

    public static void setOnScrollChangeListener(NestedScrollView nestedScrollView, View.OnScrollChangeListener onScrollChangeListener) {
        nestedScrollView.setOnScrollChangeListener(onScrollChangeListener);
    }

    /**
     * The foreground service type goes to the service unchanged, alongside the notification id.
     */
    public static void startForeground(SolicitacaoPollingService solicitacaoPollingService, int id, Notification notification, int foregroundServiceType) {
        solicitacaoPollingService.startForeground(id, notification, foregroundServiceType);
    }
}

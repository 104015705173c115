package com.lorrorio.gminy.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import standin.backend.BackendStandIn;

/**
 * The host's part of a run under Robolectric: the backend stand-in on loopback, the background
 * work that JobIntentService.enqueueWork hands to JobScheduler (which Robolectric records but never
 * runs). Shared by the tests and the README's start example.
 */
public final class Host {
    private static BackendStandIn backend;

    private Host() {
    }

    /**
     * The backend stand-in on port 8642 (url_base), started once per JVM and reset to its seed.
     * While another run holds the port, it waits for it up to two minutes.
     */
    public static synchronized BackendStandIn backend() {
        for (int tries = 0; backend == null; tries++) {
            try {
                BackendStandIn b = new BackendStandIn();
                b.start(8642);
                backend = b;
            } catch (java.io.IOException e) {
                if (tries == 120) throw new IllegalStateException(e);
                LockSupport.parkNanos(1_000_000_000L);
            }
        }
        backend.reset();
        Jobs.WORK.clear();
        return backend;
    }

    /** Stops the stand-in and forgets it, so that the next backend() starts a new one. */
    public static synchronized void stopBackend() {
        backend.stop();
        backend = null;
    }

    /**
     * Runs every enqueued work item, oldest first, through a new instance of its real service
     * (onCreate, onHandleWork, onDestroy), idling the main looper after each, until none is left.
     */
    public static void runBackgroundWork() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!Jobs.WORK.isEmpty()) {
            Intent intent = Jobs.WORK.remove(0);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
                Method onHandleWork = cls.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(controller.get(), intent);
                controller.destroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * JobScheduler shadow that keeps each enqueued work item (its intent names the service, as
     * JobIntentService sets it) for runBackgroundWork. Registered in robolectric.properties.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> WORK = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(new Intent(work.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, work);
        }
    }
}

package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Base class for one pending image load. It holds the request, cache key, memory and network
 * policies and error fallback, and keeps its target only weakly.
 */
abstract class Action<T> {
    final boolean noFade;
    final String key;
    final Picasso picasso;
    final Request request;
    final Object tag;
    boolean cancelled;
    final int errorResId;
    final Drawable errorDrawable;

    Action(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy, int errorResId,
            Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        // The target is wrapped weakly and registered with picasso.referenceQueue so it can be
        // collected. The wrapper points back to this action, so whatever drains the queue can tell
        // which action lost its target.
        this.target = target == null ? null : new O000000o_2<T>(this, target, picasso.referenceQueue);
        this.memoryPolicy = memoryPolicy;
        this.networkPolicy = networkPolicy;
        this.noFade = noFade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // The tag defaults to the action itself, so getTag never returns null.
        this.tag = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, Picasso.LoadedFrom from);

    abstract void error(Exception e);

    /**
     * Only sets the flag. Code that checks isCancelled decides what to skip.
     */
    void cancel() {
        this.cancelled = true;
    }

    T getTarget() {
        // Returns null if no target was given or the target has already been collected.
        return this.target == null ? null : this.target.get();
    }

    Request getRequest() {
        return this.request;
    }

    Picasso getPicasso() {
        return this.picasso;
    }

    Picasso.Priority getPriority() {
        return this.request.priority;
    }

    int getNetworkPolicy() {
        return this.networkPolicy;
    }

    int getMemoryPolicy() {
        return this.memoryPolicy;
    }

    boolean isCancelled() {
        return this.cancelled;
    }

    String getKey() {
        return this.key;
    }

    Object getTag() {
        return this.tag;
    }

    boolean O00000Oo_3() {
        return this.O00000Oo;
    }

    final int memoryPolicy;
    final int networkPolicy;
    final WeakReference<T> target;
    boolean O00000Oo;

    /**
     * A weak reference that also remembers the action that owns it.
     */
    static class O000000o_2<M>
            extends WeakReference<M> {
        final Action action;

        O000000o_2(Action action, M target, ReferenceQueue<? super M> queue) {
            super(target, queue);
            this.action = action;
        }
    }
}

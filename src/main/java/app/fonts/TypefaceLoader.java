/*
 * Loads typefaces for font requests through FontProvider, keeps them in a shared in-memory cache
 * keyed by request identifier and style, and merges concurrent asynchronous loads of the same key.
 * loadTypeface does the actual work: cache lookup, provider query, status check through
 * resultCodeFor, then building and caching the typeface. loadTypefaceAsync registers the caller
 * under its key in pendingCallbacks while holding lock. It starts one background load per key and
 * fans the result out to every callback registered meanwhile. loadTypefaceSync runs loadTypeface
 * either on the calling thread or on the pool with a timeout. Results travel as LoadResult, which
 * holds a typeface or a non-zero status code.
 */
package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.fonts.FontContract.FontEntry;
import app.fonts.FontContract.FontFamilyResult;

import callback.ResultCallback;

import util.MemoryCache;
import util.SmallMap;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

class TypefaceLoader {
    /**
     * Filled only by loadTypeface, and only with a successfully built typeface.
     */
    static final MemoryCache<String, Typeface> typefaceCache = new MemoryCache<>(16);
    /**
     * A one-thread pool at priority 10, idle threads ending after 10000 ms. It is used when
     * loadTypefaceAsync gets no executor, and by every timed load in loadTypefaceSync.
     */
    private static final ExecutorService executor = ExecutorHelper.createThreadPool("fonts-androidx", 10, 10000);
    static final Object lock = new Object();
    /**
     * A key present here means a load for it is in flight. Its list holds every callback still
     * waiting for that load; the map is read and written only while holding lock.
     */
    static final SmallMap<String, ArrayList<ResultCallback<LoadResult>>> pendingCallbacks = new SmallMap<>();

    private static String fontKey(FontRequest fontRequest, int style) {
        // For example identifier "abc" with style 2 gives "abc-2".
        return fontRequest.getIdentifier() + "-" + style;
    }

    @SuppressLint({"WrongConstant"})
    private static int resultCodeFor(FontFamilyResult fontFamilyResult) {
        if (fontFamilyResult.getStatusCode() != 0) {
            // Status 1 maps to -2 and any other non-zero status to -3; for example status 2 gives
            // -3.
            return fontFamilyResult.getStatusCode() == 1 ? -2 : -3;
        }
        FontEntry[] fonts = fontFamilyResult.getFonts();
        if (fonts == null || fonts.length == 0) {
            return 1;
        }
        // The first font with a non-zero code decides: negative codes become -3, positive ones
        // pass through. For example codes {0, 3, -1} give 3.
        for (FontEntry fontEntry : fonts) {
            int resultCode = fontEntry.getResultCode();
            if (resultCode != 0) {
                return resultCode < 0 ? -3 : resultCode;
            }
        }
        return 0;
    }

    /**
     * The key is taken from the caller rather than built here, so callers build it with fontKey
     * for entries to be shared across paths. Returns -1 when the provider package is not found,
     * the non-zero resultCodeFor code, or -3 when no typeface is built.
     */
    static LoadResult loadTypeface(String key, Context context, FontRequest fontRequest, int style) {
        FontFamilyResult query;
        MemoryCache<String, Typeface> cache = typefaceCache;
        Typeface cached = cache.get(key);
        if (cached != null) {
            return new LoadResult(cached);
        }
        try {
            query = FontProvider.query(context, fontRequest, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new LoadResult(-1);
        }
        int resultCode = resultCodeFor(query);
        if (resultCode != 0) {
            return new LoadResult(resultCode);
        }
        Typeface typeface = androidx.core.graphics.e_2.b(context, null, query.getFonts(), style);
        // Only non-null typefaces are cached, so a failed build is retried on the next call.
        if (typeface != null) {
            cache.put(key, typeface);
            return new LoadResult(typeface);
        }
        return new LoadResult(-3);
    }

    /**
     * Returns a typeface only on a cache hit, after calling loadCallback on the current thread;
     * otherwise returns null and loadCallback runs later on the handler thread.
     */
    static Typeface loadTypefaceAsync(Context context, FontRequest fontRequest, int style, Executor executor2, LoadCallback loadCallback) {
        final String fontKey = fontKey(fontRequest, style);
        Typeface cached = typefaceCache.get(fontKey);
        if (cached != null) {
            loadCallback.onLoaded(new LoadResult(cached));
            return cached;
        }
        ResultCallback<LoadResult> deliverCallback = new ResultCallback<LoadResult>() {
            @Override
            public void onResult(LoadResult loadResult) {
                // A null result is reported as status -3.
                if (loadResult == null) {
                    loadResult = new LoadResult(-3);
                }
                loadCallback.onLoaded(loadResult);
            }
        };
        // The check and the insert happen under one lock, so two callers with the same key cannot
        // both start a load.
        synchronized (lock) {
            SmallMap<String, ArrayList<ResultCallback<LoadResult>>> pending = pendingCallbacks;
            ArrayList<ResultCallback<LoadResult>> arrayList = pending.get(fontKey);
            // a load for this key is already running; wait for its result
            if (arrayList != null) {
                arrayList.add(deliverCallback);
                return null;
            }
            ArrayList<ResultCallback<LoadResult>> arrayList2 = new ArrayList<>();
            arrayList2.add(deliverCallback);
            pending.put(fontKey, arrayList2);
        }
        final Context context2 = context;
        final FontRequest fontRequest2 = fontRequest;
        final int style2 = style;
        // Runs on the handler thread when the load ends. The key is removed under the lock first,
        // so a request arriving afterwards starts a new load instead of joining a list that is no
        // longer read.
        ResultCallback<LoadResult> replyCallback = new ResultCallback<LoadResult>() {
            @Override
            public void onResult(LoadResult loadResult) {
                ArrayList<ResultCallback<LoadResult>> callbacks;
                synchronized (lock) {
                    SmallMap<String, ArrayList<ResultCallback<LoadResult>>> pending2 = pendingCallbacks;
                    callbacks = pending2.get(fontKey);
                    if (callbacks == null) {
                        return;
                    }
                    pending2.remove(fontKey);
                }
                // Callbacks run outside the lock in registration order, starting with the caller
                // that began the load.
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onResult(loadResult);
                }
            }
        };
        Callable<LoadResult> loadTask = new Callable<LoadResult>() {
            @Override
            public LoadResult call() {
                try {
                    return TypefaceLoader.loadTypeface(fontKey, context2, fontRequest2, style2);
                } catch (Throwable th) {
                    return new LoadResult(-3);
                }
            }
        };
        if (executor2 == null) {
            executor2 = executor;
        }
        ExecutorHelper.executeWithCallback(executor2, loadTask, replyCallback);
        return null;
    }

    /**
     * With timeoutMillis -1 the load runs on the calling thread with no limit; any other value
     * runs it on the shared pool and waits that long. On success, cache hit or timeout,
     * loadCallback is called before returning.
     */
    static Typeface loadTypefaceSync(Context context, FontRequest fontRequest, LoadCallback loadCallback, int style, int timeoutMillis) {
        final String fontKey = fontKey(fontRequest, style);
        Typeface cached = typefaceCache.get(fontKey);
        if (cached != null) {
            loadCallback.onLoaded(new LoadResult(cached));
            return cached;
        } else if (timeoutMillis == -1) {
            LoadResult loadResult = loadTypeface(fontKey, context, fontRequest, style);
            loadCallback.onLoaded(loadResult);
            return loadResult.typeface;
        } else {
            final Context context2 = context;
            final FontRequest fontRequest2 = fontRequest;
            final int style2 = style;
            Callable<LoadResult> loadTask = new Callable<LoadResult>() {
                @Override
                public LoadResult call() {
                    return TypefaceLoader.loadTypeface(fontKey, context2, fontRequest2, style2);
                }
            };
            try {
                // executeBlocking throws InterruptedException without declaring it
                if (false) {
                    throw (InterruptedException) null;
                }
                // A failure inside loadTypeface arrives as a RuntimeException that is not caught
                // here, so loadCallback is then skipped.
                LoadResult result = ExecutorHelper.executeBlocking(executor, loadTask, timeoutMillis);
                loadCallback.onLoaded(result);
                return result.typeface;
            } catch (InterruptedException e) {
                // A timed-out load keeps running on the pool and may still fill the cache, but
                // this caller gets -3.
                loadCallback.onLoaded(new LoadResult(-3));
                return null;
            }
        }
    }

    /**
     * A status of 0 means success. The typeface constructor always sets 0, and the int constructor
     * leaves typeface null.
     */
    static final class LoadResult {
        final Typeface typeface;
        final int statusCode;

        LoadResult(int i) {
            this.typeface = null;
            this.statusCode = i;
        }

        @SuppressLint({"WrongConstant"})
        boolean isSuccess() {
            return this.statusCode == 0;
        }

        @SuppressLint({"WrongConstant"})
        LoadResult(Typeface typeface) {
            this.typeface = typeface;
            this.statusCode = 0;
        }
    }
}

// Stand-in for the missing parts of the app's own copy of xUtils 3 (com.solsarel.aj.org.xutils):
// the callback types of x.http() and of the HttpManager/ImageManager interfaces.
package com.solsarel.aj.org.xutils.common;

public interface Callback {

    /** Called on the main thread: onSuccess, onError or onCancelled, then always onFinished. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** A CommonCallback handed to HttpManager.requestSync; it is called on the calling thread. */
    interface TypedCallback<ResultType> extends CommonCallback<ResultType> {
    }

    /** The callback type of ImageManager.loadFile. */
    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}

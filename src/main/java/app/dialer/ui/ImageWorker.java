/*
 * Loads contact thumbnails off the UI thread and sets them into ImageViews, putting results in a
 * shared, retained memory cache. An ImageView is tied to its current task through a WorkerDrawable
 * that holds a weak reference to the task, and a task delivers its bitmap only if the view's
 * drawable still points to that task. A shared lock and a pause flag let scrolling hold back
 * background loads, which wait on the lock until setPauseWork(false) or a cancellation wakes them.
 * setupImageCache must run first for results to be cached.
 */
package app.dialer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.selsafen.ui2.ContactsListFragment;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

public abstract class ImageWorker {

    public boolean fadeIn = true;

    public ImageCache imageCache;

    public Resources resources;

    public Bitmap loadingBitmap;

    public int imageSize;

    /**
     * Guarded by pauseWorkLock, and tasks block in doInBackground while it is true.
     */
    public boolean pauseWork = false;

    public final Object pauseWorkLock = new Object();

    public class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

        public Object data;// in order to know which image key we're processing

        /**
         * Weak, so a pending task does not keep a discarded view alive.
         */
        public final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {

            imageViewReference = new WeakReference<ImageView>(imageView);

        }

        @Override public Bitmap doInBackground(Object... params) {

            // params[0] is the image key; it is also cast to String for the loader below, so it
            // must be a String.
            data = params[0];

            final String dataString = String.valueOf(data);

            Bitmap bitmap = null;

            // The loop rechecks both conditions after every wake, so an early or spurious notify
            // does not resume work while still paused.
            synchronized (pauseWorkLock) {

                while (pauseWork && !isCancelled()) {

                    try {

                       // Interruption is swallowed, and the loop simply re-checks the pause and
                       // cancel state.
                       pauseWorkLock.wait();

                    } catch (InterruptedException e) { }

                }

            }

            // Skips loading if the task was cancelled or the view has since been bound to a
            // different task.
            if (!isCancelled() && getAttachedImageView() != null) {

               // The cast assumes this worker is a ContactsImageWorker; any other subclass throws
               // ClassCastException here.
               ContactsImageWorker worker = (ContactsImageWorker) ImageWorker.this;

               bitmap = ContactsListFragment.loadContactPhotoThumbnail(worker.fragment, (String) params[0], worker.imageSize);

            }

            if (bitmap != null && imageCache != null) { // cache

               imageCache.addBitmapToCache(dataString, bitmap);

            }

            return bitmap;

        }

        @Override public void onPostExecute(Bitmap bitmap) {

            // A task cancelled after its load finished still drops its result here.
            if (isCancelled()) bitmap = null;

            ImageView imageView = getAttachedImageView();

            if (bitmap != null && imageView != null) {

                if(fadeIn) {

                  final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(resources, bitmap) });

                  // The old drawable moves to the background so it shows through the transparent
                  // first layer while the fade runs.
                  imageView.setBackgroundDrawable(imageView.getDrawable());

                  imageView.setImageDrawable(td);

                  // Cross-fades from transparent to the bitmap over 200 ms.
                  td.startTransition(200);

                }
                else imageView.setImageBitmap(bitmap);

            }

        }

        /**
         * Wakes every waiter so that any task blocked in the pause loop re-checks its own cancel
         * flag.
         */
        @Override public void onCancelled(Bitmap bitmap) {

            super.onCancelled(bitmap);

            synchronized (pauseWorkLock) {

                pauseWorkLock.notifyAll();

            }

        }

        /**
         * Returns the view only if it still exists and its WorkerDrawable points to this task;
         * otherwise returns null, for example after the view was reused for another key.
         */
        public final ImageView getAttachedImageView() {

            ImageView imageView = imageViewReference.get();

            BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) return imageView;

            return null;

        }

    }

    public ImageWorker(Context context, int imageSize) {

        resources = context.getResources();

        this.imageSize = imageSize;

    }

    /**
     * Finds or adds the retained fragment under the tag ImageCache and reuses its cache, so a
     * recreated activity keeps cached bitmaps; a new cache is built only when the fragment holds
     * none.
     */
    public void setupImageCache(android.support.v4.app.FragmentManager fragmentManager, float memCachePercent) {

        ImageCache.ImageCacheFragment fragment = (ImageCache.ImageCacheFragment)fragmentManager.findFragmentByTag("ImageCache");

        if(fragment == null) {

          fragment = new ImageCache.ImageCacheFragment();

          // Add the cache fragment under its tag and commit the transaction
          fragmentManager.beginTransaction().add(fragment, "ImageCache").commit();

        }

        imageCache = (ImageCache) fragment.cache;

        if(imageCache == null) {

          imageCache = new ImageCache(memCachePercent);

          fragment.cache = imageCache;

        }

    }

    /**
     * Setting true only raises the flag, while setting false also wakes every waiting task.
     */
    public void setPauseWork(boolean pauseWork) {

        synchronized (pauseWorkLock) {

            this.pauseWork = pauseWork;

            if (!this.pauseWork) pauseWorkLock.notifyAll();

        }

    }

    /**
     * Placeholder drawable that links a view to its loading task, holding the task weakly so that
     * a finished task can be collected.
     */
    public static class WorkerDrawable extends BitmapDrawable {

        public final WeakReference<BitmapWorkerTask> taskReference;

        public WorkerDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {

            super(res, bitmap);

            taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);

        }

    }

    /**
     * Null when the view is null, shows another drawable type, or its task has been collected.
     */
    public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {

        if (imageView != null) {

            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof WorkerDrawable) {

                final WorkerDrawable workerDrawable = (WorkerDrawable) drawable;

                return workerDrawable.taskReference.get();

            }

        }

        return null;

    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, and the second decodes with a
     * sample size chosen to land near the requested size.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(final FileDescriptor fd, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        final int height = options.outHeight;

        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Example: a 1000x800 image and a 100x100 request give a height ratio of 8 and a width
            // ratio of 10, so the smaller, 8, is taken; 800000/64 = 12500 is within the 20000 cap,
            // so 8 stays.
            inSampleSize = Math.round((float)height / (float)reqHeight);

            final int inSampleSizeWidth = Math.round((float) width / (float) reqWidth);

            inSampleSize = inSampleSize < inSampleSizeWidth ? inSampleSize : inSampleSizeWidth;

            final float totalPixels = width * height; // Raise the sample size until the decoded pixel count is at most twice the requested area.

            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Example: a 4000x100 strip against a 100x100 request starts at 1, and the loop climbs
            // to 5, since 400000/25 = 16000 <= 20000.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {

                inSampleSize++;

            }

        }

        // BitmapFactory rounds a sample size down to a power of two.
        options.inSampleSize = inSampleSize;

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFileDescriptor(fd, null, options);

    }

}

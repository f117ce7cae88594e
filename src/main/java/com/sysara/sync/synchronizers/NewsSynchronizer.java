/*
 * Checks news sources for items published since the last recorded sync and posts Android
 * notifications for them. `sync` posts the start of a background task to the main looper. The task
 * reads the last sync date from `Preferences`, skips sources whose latest change is not newer,
 * keeps items published after that date and sorts them newest first. If the "NEWS" notification
 * setting is on, it then notifies. More than one item yields one grouped notification per item
 * plus a summary, while a single item yields one ungrouped notification. Notification ids come
 * from the `hashCode` of a title string, carried by the `SysaraNotification` wrapper.
 */
package com.sysara.sync.synchronizers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.news.News;
import com.sysara.news.NewsItem;
import com.sysara.news.NewsSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewsSynchronizer {

    private static final String LOG_TAG = NewsSynchronizer.class.getCanonicalName();

    /**
     * Used for preferences, system services, string resources and the intents built for
     * notifications; held for as long as any task started by `sync` runs.
     */
    private Context mContext;

    public NewsSynchronizer(Context context) {
        this.mContext = context;
    }

    /**
     * The language is handed to the task as its only parameter and used there as the locale for
     * `News.getSources`.
     */
    public void sync(final String language) {
        Log.i(LOG_TAG, "Start news sync");

        // `AsyncTask.execute` is meant to be called on the main thread, so posting to the main
        // looper lets `sync` itself be called from any thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SysaraNewsLoadTask taskNews = new SysaraNewsLoadTask();
                taskNews.execute(language);
            }
        });
    }

    /**
     * Fetching runs in `doInBackground`, and notifications are posted from that background thread
     * too; the Boolean result is not read by anything in `sync`.
     */
    public class SysaraNewsLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Only the first parameter is read, so `execute` must receive at least one argument or
            // this index throws.
            String locale = params[0];

            Preferences preferences = new Preferences(mContext);
            // Items count as new only when published strictly after this date, which is the device
            // time stored at the end of the previous run.
            Date sincePublished = preferences.getLastNewsSync();

            // get news sources
            NewsSource[] newsSources = News.getSources(locale);

            // check which ones have changed since last check
            ArrayList<NewsItem> newNews = new ArrayList<>();
            for (int i = 0; i < newsSources.length; i++) {
                NewsSource newsSource = newsSources[i];
                Date latestChange = newsSource.getLatestChange();

                // A source is only fetched when its latest change is known and newer; for example,
                // with a last sync of 10:00 a source last changed at 09:30 is skipped without
                // calling `getAll`.
                if ((latestChange != null) && (latestChange.after(sincePublished))) {
                    // get news items since last check
                    List<NewsItem> newsItems = newsSource.getAll();

                    for (NewsItem ni : newsItems) {
                        // Strict comparison: an item published exactly at `sincePublished` is not
                        // treated as new.
                        if (ni.getPublished().after(sincePublished)) {
                            newNews.add(ni);
                        }
                    }
                }
            }

            // Nothing is sorted or notified when no item qualifies, but the sync date below is
            // still moved forward.
            if (newNews.size() > 0) {
                // sort all news items (descending)
                Collections.sort(newNews, new Comparator<NewsItem>() {
                    @Override
                    public int compare(NewsItem o1, NewsItem o2) {
                        // Arguments are reversed to sort descending, so an item from 12:00 comes
                        // before one from 11:00 and child notifications are built newest first.
                        return o2.getPublished().compareTo(o1.getPublished());
                    }
                });

                // notify for new blog items
                if (preferences.getNotificationState("NEWS")) {
                    notifyNewNewsItems(newNews);
                }
            }

            // save last published date
            preferences.setLastNewsSync(new Date());
            // The stored date is the device's current time at this point, not the newest item's
            // publish date, and it becomes `sincePublished` on the next run.
            return true; //todo what if some fetches fail?
        }

        /**
         * Precondition: `newNews` is not empty, otherwise the single-item branch's `get(0)`
         * throws; `doInBackground` only calls this after checking the size.
         */
        private void notifyNewNewsItems(ArrayList<NewsItem> newNews) {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O onward; creating a channel with an
            // id that already exists does not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                "",
                                "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            ArrayList<SysaraNotification> notifications = new ArrayList<>();

            // With two or more items, every child shares `groupKey` so the system can bundle them
            // under the summary.
            if (newNews.size() > 1) {
                // build one grouped notification per news item
                String groupKey = "com.sysara.NewsNotifications";
                for (NewsItem ni : newNews) {
                    notifications.add(newNewsItemNotification(ni, groupKey));
                }

                // add a summary notification on top
                notifications.add(newsSummaryNotification(newNews, groupKey));

                // notify for new items
                for (SysaraNotification notification : notifications) {
                    // The summary is added last to the list, so it is posted after all of its
                    // children; its id is the hash of "SUMMARY".
                    notificationManager.notify(notification.getId(), notification.getNotification());
                }
            } else {
                // A single item is posted without a group key and without a summary.
                SysaraNotification notification = newNewsItemNotification(newNews.get(0));
                notificationManager.notify(notification.getId(), notification.getNotification());
            }
        }

        /**
         * Builds the group summary, which opens `MainActivity` without a `blog_url` extra.
         */
        private SysaraNotification newsSummaryNotification(ArrayList<NewsItem> newNews, String groupKey) {
            // when the user views the notification he has to visit the notification panel
            Intent viewIntent = new Intent(mContext, MainActivity.class);
            viewIntent.putExtra("type", "new_blog");
            viewIntent.putExtra("locale", Locale.getDefault().getLanguage());

            // Request code 0 is shared by every summary intent, so repeated summaries reuse one
            // `PendingIntent` for the same activity.
            PendingIntent viewPendingIntent =
                    PendingIntent.getActivity(mContext, 0, viewIntent, PendingIntent.FLAG_IMMUTABLE);

            // The count is formatted into the title string resource; three new items pass 3.
            String title = mContext.getString(R.string.new_notifications, newNews.size());

            // Counts items per "name (type)" key; for example two items from source A of type blog
            // give the entry "A (blog)" → 2.
            HashMap<String, Integer> newsPerSource = new HashMap<>();
            for (NewsItem newsItem : newNews) {
                String key = newsItem.getSource().getName() + " (" +
                        newsItem.getSource().getType() + ")";
                if (newsPerSource.containsKey(key)) {
                    newsPerSource.put(key, newsPerSource.get(key) + 1);
                } else {
                    newsPerSource.put(key, 1);
                }
            }

            String content = "";
            // One line per key, joined with CRLF, e.g. "2x A (blog)" then "1x B (podcast)";
            // `HashMap` iteration means the line order is not fixed.
            for (String key : newsPerSource.keySet()) {
                if (!content.isEmpty()) {
                    content += "\r\n";
                }
                content += (newsPerSource.get(key) + "x " +  key);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "")
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.logo_colour)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(Uri.parse("android.resource://" +
                            mContext.getPackageName() + "/" + R.raw.new_item))
                    .setVibrate(new long[] { 200, 1500 })
                    .setContentIntent(viewPendingIntent);

            // Marking this as group summary for the same key makes it the parent shown when the
            // children are collapsed.
            builder.setGroup(groupKey);
            builder.setGroupSummary(true);

            return new SysaraNotification("SUMMARY", builder.build());
        }

        /**
         * The grouped and ungrouped overloads differ only in the `setGroup` call; both take their
         * id from the item title.
         */
        private SysaraNotification newNewsItemNotification(NewsItem ni, String groupKey) {
            NotificationCompat.Builder builder = prebuildNotification(ni);
            builder.setGroup(groupKey);
            return new SysaraNotification(ni.getTitle(), builder.build());
        }

        private SysaraNotification newNewsItemNotification(NewsItem ni) {
            NotificationCompat.Builder builder = prebuildNotification(ni);
            return new SysaraNotification(ni.getTitle(), builder.build());
        }

        /**
         * Shared builder for per-item notifications; tapping one opens `MainActivity` with the
         * item's URL in `blog_url`.
         */
        private NotificationCompat.Builder prebuildNotification(NewsItem newsItem) {
            // when the user views the notification he has to visit the notification panel
            Intent viewIntent = new Intent(mContext, MainActivity.class);
            viewIntent.putExtra("type", "new_blog");
            viewIntent.putExtra("locale", Locale.getDefault().getLanguage());
            viewIntent.putExtra("blog_url", newsItem.getUrl());

            String content = mContext.getString(R.string.published_new,
                    newsItem.getSource().getName(),
                    newsItem.getSource().getType());
            // The title hash is used as the request code so items with different titles get
            // distinct `PendingIntent`s; extras alone do not make intents distinct for
            // `PendingIntent` matching.
            int id = newsItem.getTitle().hashCode();

            PendingIntent viewPendingIntent =
                    PendingIntent.getActivity(mContext, id, viewIntent, PendingIntent.FLAG_IMMUTABLE);

            // build the notification
            return new NotificationCompat.Builder(mContext, "")
                    .setContentTitle(newsItem.getTitle())
                    .setSmallIcon(R.drawable.logo_colour)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(Uri.parse("android.resource://" +
                            mContext.getPackageName() + "/" + R.raw.new_item))
                    .setVibrate(new long[] { 200, 1500 })
                    .setContentIntent(viewPendingIntent);
        }

        /**
         * Builds a standalone notification with a share action and a view action, and posts it
         * under the fixed id 0.
         */
        private void notifyNewNewsItem(String title) {
            // when the user shares the notification...
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.alarm_notification));

            // `FLAG_UPDATE_CURRENT` refreshes any existing share intent with request code 0
            // instead of reusing its old extras.
            PendingIntent sharePendingIntent = PendingIntent.getActivity(mContext, 0, sendIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // when the user views the notification he has to visit the notification panel
            Intent viewIntent = new Intent(mContext, MainActivity.class);
            viewIntent.putExtra("type", "new_blog");
            viewIntent.putExtra("locale", Locale.getDefault().getLanguage());

            // `FLAG_ONE_SHOT` lets this view intent be sent only once.
            PendingIntent viewPendingIntent =
                    PendingIntent.getActivity(mContext, 0, viewIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // build the notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "")
                    .setContentTitle(mContext.getString(R.string.news_alarm_notification))
                    .setSmallIcon(R.drawable.logo_colour)
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setSound(Uri.parse("android.resource://" +
                            mContext.getPackageName() + "/" + R.raw.new_item))
                    .setVibrate(new long[] { 200, 1500 })
                    .addAction(R.drawable.ic_share, "Deli", sharePendingIntent)
                    .setContentIntent(viewPendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                "",
                                "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // With the fixed id 0, each call replaces the notification posted by the previous call
            // of this method.
            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Pairs a built notification with an id derived from a title; the wrapped `notification`, not
     * this object, is what gets posted.
     */
    private class SysaraNotification extends Notification {
        private int id;
        private Notification notification;

        public SysaraNotification(String title, Notification notification) {
            super();

            // Equal titles give equal ids, so a later notification with the same title replaces an
            // earlier one in the tray.
            this.id = title.hashCode();
            this.notification = notification;
        }

        public int getId() {
            return id;
        }

        public Notification getNotification() {
            return notification;
        }
    }
}

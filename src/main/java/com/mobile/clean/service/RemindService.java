/*
 * Job that fires when watched content URIs change and logs which authorities and URIs triggered
 * it. It does this only on Android N and later, where content-trigger data exists. Each run
 * schedules the same job again through AppUtils.scheduleRemindJob, which keeps the watch going.
 */
package com.mobile.clean.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;
import android.os.Build;

import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.Logger;

public class RemindService extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        // Gathers the trigger details into one log line: authorities separated by commas, then
        // each URI on its own line.
        StringBuilder builder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Null authorities means the job ran for a reason other than a content change, which
            // is logged as "(No content)".
            if (params.getTriggeredContentAuthorities() != null) {
                builder.append("Authorities: ");
                boolean first = true;
                for (String authority : params.getTriggeredContentAuthorities()) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(", ");
                    }
                    builder.append(authority);
                }
                if (params.getTriggeredContentUris() != null) {
                    for (Uri uri : params.getTriggeredContentUris()) {
                        builder.append("\n");
                        builder.append(uri);
                    }
                }
            } else {
                builder.append("(No content)");
            }

            Logger.log("onStartJob:"+builder.toString());
            // A content-trigger job fires once and must be scheduled again to keep watching, so
            // each run does that here.
            AppUtils.scheduleRemindJob();
            if(AppUtils.isRecentlyInstalled()){
                Logger.log("RemindSchedul start:");
            }
        }
        // No work to do
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells JobScheduler not to reschedule a job that is stopped early.
        return false;
    }
}

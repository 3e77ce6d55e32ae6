/*
 * JobService that renews the login session in the background: when started, it logs in again
 * through SessionService if at least 19 minutes have passed since LoxaBeautyApp.loginTimeStamp.
 * Username and password come from PreferencesService as JSON maps of ciphertext and IV bytes that
 * DeCryptor decrypts per alias. The login callback records the new timestamp, or 0 on error, and
 * calls jobFinished, so onStartJob returns true only while that callback is pending. onStopJob
 * sets jobCancelled, which doBackgroundWork checks just before logging in.
 */
package com.jaldalix.stylist.service;

import app.util.TextHelper;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.security.DeCryptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import java.security.cert.CertificateException;

public class JobSchedulerService extends JobService {
    public static final String TAG = "JobSchedulerService";
    public boolean jobCancelled = false;

    /**
     * Reads the JSON map stored for alias and passes the byte arrays under alias + "_encrypt" and
     * alias + "_iv" (for example "ALIAS_USERNAME_iv") to DeCryptor. Returns "" when nothing is
     * stored for the alias or when one of the caught exceptions occurs.
     */
    private String decryptText(String alias) {

        String decryptedText = "";

        try {
            DeCryptor deCryptor = new DeCryptor();
            String jsonString = PreferencesService.getInstance().getDecryptTxt(alias);

            if (jsonString != null) {
                Type mapType = new TypeToken<HashMap<String, byte[]>>() {
                }.getType();
                Gson gson = new Gson();
                HashMap<String, byte[]> alises = gson.fromJson(jsonString, mapType);

                decryptedText = deCryptor.decryptData(alias, alises.get(alias + "_encrypt"), alises.get(alias + "_iv"));
            }

        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException | NoSuchPaddingException | InvalidKeyException e) {
            GeneralSecurityException decryptException = e;
            Log.e(TAG, TextHelper.newBuilderWith("decryptData() called with: ").append(decryptException.getMessage()).toString(), decryptException);
        }

        return decryptedText;

    }

   private boolean doBackgroundWork(final JobParameters jobParameters) {
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionName "2.3" with versionCode 41 gives "2.3.41"; without package
            // info a string resource is sent instead.
            version = pInfo.versionName+"."+pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            version = getString(R.string.version_not_available);
        }

        String username = decryptText("ALIAS_USERNAME");
        String password = decryptText("ALIAS_PASSWORD");

        // Both values must decrypt to non-empty text; otherwise no login starts and false tells
        // JobScheduler the job is done.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // Checked once here; a stop that arrives after the login call does not cancel the
                // request.
                if (jobCancelled) {
                    return false;
                }

                SessionService.getInstance().login(username, password, version, new Response<LoginDto>() {
                    @Override
                    public void onSuccess(LoginDto loginDto) {
                        // onStartJob measures the 19-minute window from this value, so a
                        // successful login restarts it.
                        LoxaBeautyApp.loginTimeStamp = System.currentTimeMillis();
                        jobFinished(jobParameters, false);
                    }

                    @Override
                    public void onError(String error) {
                        // Zero makes the next onStartJob attempt a login at once, since the
                        // current time is always far past 19 minutes after the epoch.
                        LoxaBeautyApp.loginTimeStamp = 0L;
                        jobFinished(jobParameters, false);
                    }
                });
                return true;
        }
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        long jobStartTime = LoxaBeautyApp.loginTimeStamp;
        long currentTimeStamp = System.currentTimeMillis();
        long lastLoginTimeStamp = LoxaBeautyApp.loginTimeStamp;
        long nineteenMinsInMillis = TimeUnit.MINUTES.toMillis(19);
        long currentTime = System.currentTimeMillis();
        long timeElapsedSinceLastJob =  LoxaBeautyApp.loginTimeStamp;

        boolean loginStarted = false;
        /*
         * Logs in again once at least 19 minutes have passed
         * since the last login timestamp.
         */
        if(currentTime >=TimeUnit.MINUTES.toMillis(19)+ timeElapsedSinceLastJob) {
            loginStarted = doBackgroundWork(jobParameters);
        }

        // Returning true tells JobScheduler that the login is still in progress; its reply calls
        // jobFinished. With no login started the job is done.
        return loginStarted;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // doBackgroundWork reads this flag before starting the login.
        jobCancelled = true;
        // Returning true asks JobScheduler to reschedule the interrupted job.
        return true;
    }
}

package com.meldavo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings. The build's values (font style, push ARN, OAuth callback scheme, branch and
 * environment) come from the resources in values/core.xml.
 */
public class ApplicationManager {
    private static ApplicationManager instance = null;

    private Context context;

    private ApplicationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ApplicationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationManager(context);
        }
        return instance;
    }

    public static SharedPreferences getAppSharedPreferences(Context context) {
        return context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Suffix of the font-dependent resource names, e.g. "Default" for "xsmallDefault".
     */
    public String getFontStyle() {
        return context.getString(R.string.font_style);
    }

    public String getAmazonSnsArn() {
        return context.getString(R.string.amazon_sns_arn);
    }

    public String getApplicationScheme() {
        return context.getString(R.string.application_scheme);
    }

    public String getApplicationBranch() {
        return context.getString(R.string.application_branch);
    }

    public String getEnvironment() {
        return context.getString(R.string.environment);
    }
}

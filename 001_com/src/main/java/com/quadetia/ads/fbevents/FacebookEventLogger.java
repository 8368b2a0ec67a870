package com.quadetia.ads.fbevents;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

/**
 * Standard events and e-commerce parameters defined in Facebook
 */
public class FacebookEventLogger {
    /** Click*/
    public static final String CLICK = "click";

    /**
     * Only init sets these. The logging methods depend on logger being set whenever initialized is
     * true.
     */
    private static boolean initialized = false;
    private static AppEventsLogger logger = null;

    /////////////////////////////////////////
    //////////  STANDARD EVENTS  ////////////
    /////////////////////////////////////////

    //behavior tracking

    /** Activate App*/
    public static final String EVENT_ACTIVATE_APP = "fb_mobile_activate_app";

    /** Level achieved*/
    public static final String EVENT_LEVEL_ACHIEVED = "fb_mobile_level_achieved";

    /** Click*/
    public static final String EVENT_CLICK = "click";

    /**
     * E-commerce
     */
    /** Add payment info*/
    public static final String EVENT_ADD_PAYMENT_INFO = "fb_mobile_add_payment_info";

    /** Add to cart*/
    public static final String EVENT_ADD_TO_CART = "fb_mobile_add_to_cart";

    /** Add to wish list*/
    public static final String EVENT_ADD_TO_WISHLIST = "fb_mobile_add_to_wishlist";

    /** Complete registration*/
    public static final String EVENT_COMPLETE_REGISTRATION = "fb_mobile_complete_registration";

    /** Tutorial completion*/
    public static final String EVENT_TUTORIAL_COMPLETION = "fb_mobile_tutorial_completion";

    /** Initial checkout*/
    public static final String EVENT_INITIATED_CHECKOUT = "fb_mobile_initiated_checkout";

    public static final String EVENT_PURCHASE = "fb_mobile_purchase";
    public static final String EVENT_RATE = "fb_mobile_rate";

    /** Search results*/
    public static final String EVENT_SEARCH = "fb_mobile_search";

    /** Use credits*/
    public static final String EVENT_SPENT_CREDITS = "fb_mobile_spent_credits";

    /**
     * games event
     */
    /** Achievement unlocked*/
    public static final String EVENT_ACHIEVEMENT_UNLOCKED = "fb_mobile_achievement_unlocked";

    /** View content*/
    public static final String EVENT_CONTENT_VIEW = "fb_mobile_content_view";



    /////////////////////////////////////////
    //////////  STANDARD EVENTS PARAMS  ////
    /////////////////////////////////////////

    /**
     * description string
     */
    public static final String PARAM_DESCRIPTION = "fb_description";

    /** content id, an Id which is standard encoding (UPC, etc.) */
    public static final String PARAM_CONTENT_ID = "fb_content_id";

    /**
     * content type, e.g. "product"
     */
    public static final String PARAM_CONTENT_TYPE = "fb_content_type";

    /** Payment info available*/
    public static final String PARAM_PAYMENT_INFO_AVAILABLE = "fb_payment_info_available";

    /** Registration method, e.g. Facebook, eMail, Linked In. */
    public static final String PARAM_REGISTRATION_METHOD = "fb_registration_method";

    /**
     * currency, ISO-4217 codes, e.g. USD, EUR and GBP.
     */
    public static final String PARAM_CURRENCY = "fb_currency";

    /** number of items in purchase, e.g. 1 if first one purchased, 2 if buying two, etc.*/
    public static final String PARAM_NUM_ITEMS = "fb_num_items";

    /** achieved level*/
    public static final String PARAM_LEVEL = "fb_level";

    /** a search query, in the search event type*/
    public static final String PARAM_SEARCH_STRING = "fb_search_string";

    /** indicates whether submitted registration was successful*/
    public static final String PARAM_SUCCESS = "fb_success";

    /** max rating value*/
    public static final String PARAM_MAX_RATING_VALUE = "fb_max_rating_value";


    /**
     * Init the facebook service.
     * Will trigger initial event logging.
     * @param context context.
     * @param fbAppId facebook app id. "null" to load from metadata.
     */
    public static void init(Application context, String fbAppId) {
        // load fb id from metadata
        try {
            // A NameNotFoundException here is ignored, and fbAppId stays as passed.
            ApplicationInfo ai = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // Metadata is read only when fbAppId is null, so an explicit id always takes
            // precedence.
            if (ai != null && ai.metaData != null && fbAppId == null) {
                String fbAppId_ = ai.metaData.getString("com.facebook.sdk.ApplicationId");
                // A leading "fb" in any case is stripped, e.g. "FB123" becomes "123". Locale.ROOT
                // makes the case folding independent of the device locale.
                if (fbAppId_ != null && fbAppId_.toLowerCase(Locale.ROOT).startsWith("fb"))
                    fbAppId = fbAppId_.substring(2);
                else
                    fbAppId = fbAppId_;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        // The steps run in order: set the id, initialize the SDK, log activation, create the
        // logger. initialized becomes true only if all of them return normally.
        if (fbAppId != null) {
            FacebookSdk.setApplicationId(fbAppId);
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            // log activate app event.
            AppEventsLogger.activateApp(context);

            logger = AppEventsLogger.newLogger(context.getApplicationContext());

            initialized = true;
        } else {
            // A later init that finds no id clears the flag, so logging throws again even after an
            // earlier successful init.
            initialized = false;
        }
    }

    /**
     * Throws RuntimeException until init has found an app id.
     */
    public static void logEvent(String event) {
        if (!initialized)
            throw new RuntimeException("not init");

        logger.logEvent(event);
    }

    /**
     * Has the same precondition as logEvent. parameters is handed to the SDK unchanged.
     */
    public static void logEventWithParams(String event, Bundle parameters) {
        if (!initialized)
            throw new RuntimeException("not init");

        logger.logEvent(event, parameters);
    }
}

package com.alrania.trustmateapp.activity;

/**
 * The SMS screen (layout activity_sms): like calls, it is not there yet, so it shows CallActivity's
 * notice.
 */
public class SmsActivity extends CallActivity {
}

/*
 * String keys for stored license, session and user values. Stored entries are found by the string
 * value, so editing a value, not the constant name, leaves data saved under the old key
 * unreachable.
 */
package lt.renbevan.budget.constants;

public class PreferenceKeys {
    public static final String LICENSE_REMEBER_SET = "license_remember_set";
    public static final String LICENSE_USERNAME = "license_username";
    public static final String LICENSE_PASSWORD = "license_password";
    public static final String LICENSE_ISSUED_TO = "license_issued_to";
    public static final String LICENSE_ISSUED_STATUS = "license_issued_status";
    public static final String LICENSE_APP_NAME = "license_app_name";
    public static final String LICENSE_TYPE = "license_type";
    public static final String LICENSE_APP_SETTINGS_WS_URL = "license_app_settings_ws_url";
    /**
     * One validity key per licensed module; this value says 'product_info', the others just the
     * module word.
     */
    public static final String LICENSE_MODULES_INFO_VALIDITY = "license_modules_product_info_validity";
    public static final String LICENSE_MODULES_INVENTORY_VALIDITY = "license_modules_inventory_validity";
    public static final String LICENSE_MODULES_RECEIVE_VALIDITY = "license_modules_receive_validity";
    public static final String LICENSE_MODULES_ORDER_VALIDITY = "license_modules_order_validity";
    public static final String LICENSE_MODULES_PRODUCTION_VALIDITY = "license_modules_production_validity";
    public static final String LICENSE_MODULES_RELOCATE_VALIDITY = "license_modules_relocate_validity";
    public static final String LICENSE_MODULES_CORE_VALIDITY = "license_modules_core_validity";
    public static final String AUTH_TOKEN = "auth_token";
    /**
     * Value is 'login_set', shorter than the constant name.
     */
    public static final String LOGIN_REMEMBER_SET = "login_set";
    public static final String USER_NAME = "user_name";
    public static final String USER_SURNAME = "user_surname";
    public static final String USER_DATA = "user_data";
    /**
     * Separate from AUTH_TOKEN: value 'saved_auth_token', so the two tokens are stored apart.
     */
    public static final String REMEMBERED_AUTH_TOKEN = "saved_auth_token";
}

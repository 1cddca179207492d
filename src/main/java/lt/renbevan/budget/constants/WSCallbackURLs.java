/*
 * Web service endpoints: one absolute licensing URL, then budget server paths starting with a
 * slash, which need a host prepended before a request.
 */
package lt.renbevan.budget.constants;

public class WSCallbackURLs {

    //Licensing server paths
    public static final String GET_LICENSE = "http://apps.licensing.example/WS/AppsApiService/appsApiService.svc/get_license";

    //Budget server paths
    public static final String AUTH = "/Core/dgsAuth.svc/auth";
    /**
     * Paths under /Core serve authentication, profile and files; those under /Modules serve budget
     * data and purchase documents.
     */
    public static final String GET_USER_PROFILE = "/Core/dgsAuth.svc/get_user_profile";
    public static final String GET_ALL_DATA = "/Modules/dgsBudget.svc/get_all_data";
    public static final String GET_IMAGE = "/Core/dgsFiles.svc/get_image_content";
    public static final String GET_PURCHASE_DOCUMENTS = "/Modules/dgsBudget.svc/get_budget_usage_documents";
    public static final String ADD_IMAGE = "/Core/dgsFiles.svc/add_file_content";
    public static final String UPDATE_IMAGE = "/Core/dgsFiles.svc/update_file_content";
    public static final String REGISTER_PURCHASE_DOCUMENT = "/Modules/dgsBudget.svc/register_budget_usage_document";
}
